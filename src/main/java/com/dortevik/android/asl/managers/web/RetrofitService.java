/*
 * Declares the Retrofit calls this client makes to the Kazoo-style web API: accounts, users,
 * devices, calling mode, extensions, call logs, parked calls, phone numbers, cellular
 * verification, and the messaging and media endpoints. Paths are relative strings whose {name}
 * placeholders are filled by @Path arguments named by the constants at the top. Extra filters are
 * sent as @Query parameters. Each method returns a Retrofit Call, so nothing is sent until the
 * caller executes or enqueues it. Calls typed with a model are converted by the configured
 * converter, while ResponseBody calls hand the raw body to the caller to parse.
 */
package com.dortevik.android.asl.managers.web;

import com.dortevik.android.asl.models.webapi.AccountSettingsModel;
import com.dortevik.android.asl.models.webapi.CallLogsModel;
import com.dortevik.android.asl.models.webapi.CallflowsParkModel;
import com.dortevik.android.asl.models.webapi.CallingModeModel;
import com.dortevik.android.asl.models.webapi.CellularCallingModeModel;
import com.dortevik.android.asl.models.webapi.CellularVerificationCodeModel;
import com.dortevik.android.asl.models.webapi.ExtensionPreferencesModel;
import com.dortevik.android.asl.models.webapi.ExtensionsModel;
import com.dortevik.android.asl.models.webapi.KazooAccountModel;
import com.dortevik.android.asl.models.webapi.KazooAccountVoicemailConfigModel;
import com.dortevik.android.asl.models.webapi.KazooAllDevicesModel;
import com.dortevik.android.asl.models.webapi.KazooChannels;
import com.dortevik.android.asl.models.webapi.KazooDeviceWithSip;
import com.dortevik.android.asl.models.webapi.KazooDownloadMediaData;
import com.dortevik.android.asl.models.webapi.KazooMediaData;
import com.dortevik.android.asl.models.webapi.KazooUploadMediaModel;
import com.dortevik.android.asl.models.webapi.KazooUserWebModel;
import com.dortevik.android.asl.models.webapi.MessageContainer;
import com.dortevik.android.asl.models.webapi.OomaPhoneNumbersSpnModel;
import com.dortevik.android.asl.models.webapi.ParkedSlot;
import com.dortevik.android.asl.models.webapi.UnreadMessagesModel;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitService {
    String ACCOUNT_ID = "account_id";
    String OWNER_ID = "owner_id";
    String DEVICE_ID = "device_id";
    String CELL_NUMBER_ID = "cell_number";
    String VERIFICATION_TYPE = "type";
    String TIMESTAMP = "timestamp";
    String START_KEY = "start_key";
    String PAGE_SIZE = "page_size";
    String UNREAD_COUNT_ONLY = "unreadCountOnly";
    String LOCAL_NUMBER = "localNumber";
    String REMOTE_NUMBER = "remoteNumber";
    String FROM = "from";
    String ID = "id";
    String THREADS_ONLY = "threadsOnly";
    String FILTER_HW_ID = "filter_hw_id";
    String FILTER_OWNER_ID = "filter_owner_id";
    String BOX_ID = "box_id";
    String MEDIA_ID = "media_id";
    String APP_ID = "app_id";
    String EXTENSION = "extension";

    String KAZOO_CHANNELS = "accounts/{account_id}/channels";
    String KAZOO_ACCOUNT = "accounts/{account_id}";
    String KAZOO_OWNER = "accounts/{account_id}/users/{owner_id}";
    String OOMA_MOBILE_FEATURES = "accounts/{account_id}/users/{owner_id}/oomamobilefeatures";

    String KAZOO_ACCOUNT_VOICEMAIL_CONFIG = "accounts/{account_id}/configs/voicemail";
    String CELL_PHONE = "accounts/{account_id}/ooma_cellular/outgoing";
    String KAZOO_GET_CALL_PARK_PREFIX = "accounts/{account_id}/callflows?filter_featurecode.name=park_and_retrieve";
    String GET_PARKED_CALLS = "accounts/{account_id}/parked_calls";

    /**
     * This is kept as a String constant so it can be joined into KAZOO_GET_CALL_LOGS, which must
     * itself be a compile-time constant to be used inside an annotation.
     */
    String CALL_LOGS_PAGE_SIZE = "30";

    /**
     * Every call-log request asks for pages of 30. getCallLogs adds start_key, giving for example
     * accounts/A/users/U/ooma_cdrs/interaction?page_size=30&start_key=K.
     */
    String KAZOO_GET_CALL_LOGS = "accounts/{account_id}/users/{owner_id}/ooma_cdrs/interaction?page_size=" + CALL_LOGS_PAGE_SIZE;
    String START_KEY_ID = "start_key";

    String KAZOO_GET_CALL_MODE = "accounts/{account_id}/devices/{device_id}/calling_mode";
    String KAZOO_EXT_LIST = "accounts/{account_id}/extensions";
    String KAZOO_GET_PREFERENCES = "accounts/{account_id}/extensions/{extension}";

    String CELLULAR_VERIFICATION_CODE = "accounts/{account_id}/ooma_verification";
    String KAZOO_GET_PHONE_NUMBERS = "accounts/{account_id}/ooma_phone_numbers";

    String KAZOO_ALL_DEVICES_FOR_USER = "accounts/{account_id}/users/{owner_id}/devices";
    String KAZOO_CONCRETE_DEVICE = "accounts/{account_id}/devices/{device_id}";
    String KAZOO_FILTERED_DEVICE = "accounts/{account_id}/devices";
    String KAZOO_CREATE_DEVICE = "accounts/{account_id}/devices";

    String KAZOO_PREFERENCES = "/extensions/{extension}";

    /**
     * Mailbox listing always sends localNumber=all. SMS_BOXES_UPDATE addresses a single box by
     * {box_id}.
     */
    String SMS_BOXES = "accounts/{account_id}/oomasmsboxes?localNumber=all";
    String SMS_BOXES_UPDATE = "accounts/{account_id}/oomasmsboxes/{box_id}";
    /**
     * The messaging paths carry no account or owner segment. They are scoped only by query
     * parameters such as localNumber, or by the request body.
     */
    String MESSAGING = "messaging";
    String DIDS = "messaging/dids";
    String MARK_AS_READ = "messaging/read";
    String MARK_AS_UNREAD = "messaging/unread";
    String MARK_AS_DELIVERED = "messaging/delivered";
    String UPLOAD_MEDIA_TO_KAZOO = "messaging/s3_media";
    String GET_MEDIA_FROM_KAZOO = "messaging/s3_media/{media_id}";
    String S3_MEDIA = "messaging/s3_media";

    @GET(KAZOO_CHANNELS)
    Call<KazooChannels> getKazooChannels(@Path(ACCOUNT_ID) String accountId);

    @GET(KAZOO_ACCOUNT)
    Call<KazooAccountModel> getKazooAccount(@Path(ACCOUNT_ID) String accountId);

    @GET(KAZOO_OWNER)
    Call<KazooUserWebModel> getUser(@Path(ACCOUNT_ID) String accountId,
                                    @Path(OWNER_ID) String ownerId);

    @GET(OOMA_MOBILE_FEATURES)
    Call<AccountSettingsModel> getOomaMobileFeatures(@Path(ACCOUNT_ID) String accountId,
                                                     @Path(OWNER_ID) String ownerId);

    /**
     * The PATCH response body is returned raw, so any parsing of the updated user is left to the
     * caller.
     */
    @PATCH(KAZOO_OWNER)
    Call<ResponseBody> updateUser(@Path(ACCOUNT_ID) String accountId,
                             @Path(OWNER_ID) String ownerId,
                             @Body KazooUserWebModel user);

    @PATCH(KAZOO_CONCRETE_DEVICE)
    Call<KazooDeviceWithSip> updateKazooDevice(@Path(ACCOUNT_ID) String accountId,
                                               @Path(DEVICE_ID) String deviceId,
                                               @Body KazooDeviceWithSip kazooDeviceWithSip);

    @DELETE(KAZOO_CONCRETE_DEVICE)
    Call<KazooDeviceWithSip> deleteKazooDevice(@Path(ACCOUNT_ID) String accountId,
                                               @Path(DEVICE_ID) String deviceId);

    @GET(KAZOO_CONCRETE_DEVICE)
    Call<KazooDeviceWithSip> getConcreteKazooDevice(@Path(ACCOUNT_ID) String accountId,
                                                    @Path(DEVICE_ID) String deviceId);

    @GET(KAZOO_ACCOUNT_VOICEMAIL_CONFIG)
    Call<KazooAccountVoicemailConfigModel> getKazooAccountVoicemailConfig(@Path(ACCOUNT_ID) String accountId);

    /**
     * This overload sends no type parameter. The next one adds it, and both share the same
     * endpoint and response model.
     */
    @GET(CELLULAR_VERIFICATION_CODE)
    Call<CellularVerificationCodeModel> getCellularVerificationCode(@Path(ACCOUNT_ID) String accountId,
                                                                    @Query(DEVICE_ID) String deviceId,
                                                                    @Query(CELL_NUMBER_ID) String cellNumber);

    @GET(CELLULAR_VERIFICATION_CODE)
    Call<CellularVerificationCodeModel> getCellularVerificationCode(@Path(ACCOUNT_ID) String accountId,
                                                                    @Query(DEVICE_ID) String deviceId,
                                                                    @Query(CELL_NUMBER_ID) String cellNumber,
                                                                    @Query(VERIFICATION_TYPE)String type);

    /**
     * The park_and_retrieve filter comes from the fixed query in KAZOO_GET_CALL_PARK_PREFIX. Only
     * the account id varies.
     */
    @GET(KAZOO_GET_CALL_PARK_PREFIX)
    Call<CallflowsParkModel> getCallParkPrefix(@Path(ACCOUNT_ID) String accountId);

    /**
     * The response is expected to be a JSON array, which the converter maps to a List of
     * ParkedSlot.
     */
    @GET(GET_PARKED_CALLS)
    Call<List<ParkedSlot>> getParkedSlots(@Path(ACCOUNT_ID) String accountId);

    @GET(KAZOO_GET_CALL_LOGS)
    Call<CallLogsModel> getCallLogs(@Path(ACCOUNT_ID) String accountId, @Path(OWNER_ID) String ownerId, @Query(START_KEY_ID) String startKey);

    @GET(KAZOO_GET_CALL_MODE)
    Call<CallingModeModel> getCallingMode(@Path(ACCOUNT_ID) String accountId,
                                          @Path(DEVICE_ID) String deviceId);

    /**
     * The calling mode is read from the calling_mode sub-path but written by POSTing the whole
     * device model to the device URL.
     */
    @POST(KAZOO_CONCRETE_DEVICE)
    Call<ResponseBody> setCallingMode(@Path(ACCOUNT_ID) String accountId,
                                          @Path(DEVICE_ID) String deviceId,
                                          @Body KazooDeviceWithSip kazooDeviceWithSip);

    @PUT(CELL_PHONE)
    Call<ResponseBody> invokeCellularCall(@Path(ACCOUNT_ID) String accountId,
                                          @Body CellularCallingModeModel cellularCallingModeModel);

    @GET(KAZOO_EXT_LIST)
    Call<ExtensionsModel> getExtensions(@Path(ACCOUNT_ID) String accountId);

    /**
     * The argument named preferences fills the {extension} placeholder. setPreferences below POSTs
     * to that same URL.
     */
    @GET(KAZOO_GET_PREFERENCES)
    Call<ExtensionPreferencesModel> getPreferences(@Path(ACCOUNT_ID) String accountId,
                                                   @Path(EXTENSION) String preferences);

    @POST(KAZOO_GET_PREFERENCES)
    Call<ResponseBody> setPreferences(@Path(ACCOUNT_ID) String accountId,
                                           @Path(EXTENSION) String preferences,
                                           @Body ExtensionPreferencesModel extensionPreferencesModel);

    @GET(KAZOO_GET_PHONE_NUMBERS)
    Call<OomaPhoneNumbersSpnModel> getNumbers(@Path(ACCOUNT_ID) String accountId);

    @GET(KAZOO_ALL_DEVICES_FOR_USER)
    Call<KazooAllDevicesModel> getAllKazooDevicesForUser(@Path(ACCOUNT_ID) String accountId,
                                                         @Path(OWNER_ID) String ownerId);

    /**
     * Both filters are optional in the same way: a null owner or hardware id is dropped from the
     * query, which widens the device list returned for the account.
     */
    @GET(KAZOO_FILTERED_DEVICE)
    Call<KazooAllDevicesModel> getFilteredKazooDevice(@Path(ACCOUNT_ID) String accountId,
                                                      @Query(FILTER_OWNER_ID) String ownerId,
                                                      @Query(FILTER_HW_ID) String hwId);

    /**
     * Setting Accept-Encoding to identity asks the server for an uncompressed body. OkHttp adds
     * its own gzip handling only when the request has no Accept-Encoding header.
     */
    @GET(MESSAGING)
    @Headers({"Accept-Encoding:identity"})
    Call<UnreadMessagesModel> getUnreadMessagesCount(@Query(LOCAL_NUMBER) String localNumber,
                                                     @Query(UNREAD_COUNT_ONLY) boolean unreadCountOnly);

    /**
     * This overload fetches the first page of threads. The next overload adds start_key to
     * continue from a key returned by an earlier page.
     */
    @GET(MESSAGING)
    @Headers({"Accept-Encoding:identity"})
    Call<ResponseBody> getThreads(@Query(LOCAL_NUMBER) String localNumber,
                                          @Query(THREADS_ONLY) boolean threadsOnly,
                                          @Query(PAGE_SIZE) int pageSize);

    @GET(MESSAGING)
    @Headers({"Accept-Encoding:identity"})
    Call<ResponseBody> getThreads(@Query(LOCAL_NUMBER) String localNumber,
                                          @Query(THREADS_ONLY) boolean threadsOnly,
                                          @Query(START_KEY) String startKey,
                                          @Query(PAGE_SIZE) int pageSize);

    /**
     * timeStamp goes out as a plain long query value, so its unit must match what the server
     * expects.
     */
    @GET(MESSAGING)
    @Headers({"Accept-Encoding:identity"})
    Call<ResponseBody> getMessages(@Query(LOCAL_NUMBER) String localNumber,
                                           @Query(TIMESTAMP) long timeStamp);

    /**
     * encoded=true means Retrofit does not percent-encode remoteNumber. The caller must pass it
     * already encoded; for example, a leading "+" has to be sent as "%2B" so it is not read as a
     * space.
     */
    @GET(MESSAGING)
    @Headers({"Accept-Encoding:identity"})
    Call<ResponseBody> getMessagesForRemoteNumbers(@Query(LOCAL_NUMBER) String localNumber,
                                                           @Query(value = REMOTE_NUMBER, encoded = true) String remoteNumber,
                                                           @Query(PAGE_SIZE) int pageSize);

    /**
     * This is the same query as above plus start_key for fetching further pages of one
     * conversation.
     */
    @GET(MESSAGING)
    @Headers({"Accept-Encoding:identity"})
    Call<ResponseBody> getMessagesForRemoteNumbers(@Query(LOCAL_NUMBER) String localNumber,
                                                           @Query(value = REMOTE_NUMBER, encoded = true) String remoteNumber,
                                                           @Query(PAGE_SIZE) int pageSize,
                                                           @Query(START_KEY) String startKey);

    @POST(MESSAGING)
    @Headers({"Accept-Encoding:identity"})
    Call<ResponseBody> sendMessage(@Body MessageContainer messageContainer);

    @HTTP(method = "DELETE", path = MESSAGING, hasBody = true)
    @Headers({"Accept-Encoding:identity"})
    Call<ResponseBody> deleteMessage(@Body MessageContainer messageContainer);

    /**
     * The read, unread and delivered calls each POST the same MessageContainer shape to their own
     * sub-path. Only the path decides the new state.
     */
    @POST(MARK_AS_READ)
    @Headers({"Accept-Encoding:identity"})
    Call<ResponseBody> markAsRead(@Body MessageContainer messageContainer);

    @POST(MARK_AS_UNREAD)
    @Headers({"Accept-Encoding:identity"})
    Call<ResponseBody> markAsUnread(@Body MessageContainer messageContainer);

    @POST(MARK_AS_DELIVERED)
    @Headers({"Accept-Encoding:identity"})
    Call<ResponseBody> markAsDelivered(@Body MessageContainer messageContainer);

    /**
     * The upload answers with KazooMediaData. The media id from it is what later goes into
     * {media_id} for the download and delete calls.
     */
    @POST(UPLOAD_MEDIA_TO_KAZOO)
    @Headers({"Accept-Encoding:identity"})
    Call<KazooMediaData> uploadMediaToKazoo(@Body KazooUploadMediaModel uploadModel);

    /**
     * The download and the delete below use the same URL. They differ only in HTTP method, and
     * both scope the media by localNumber.
     */
    @GET(GET_MEDIA_FROM_KAZOO)
    @Headers({"Accept-Encoding:identity"})
    Call<KazooDownloadMediaData> getMediaFromKazoo(@Path(MEDIA_ID) String mediaId,
                                           @Query(LOCAL_NUMBER) String localNumber);

    @DELETE(GET_MEDIA_FROM_KAZOO)
    @Headers({"Accept-Encoding:identity"})
    Call<ResponseBody> deleteMedia(@Path(MEDIA_ID) String mediaId,
                                         @Query(LOCAL_NUMBER) String localNumber);

    /**
     * A device is created with a PUT to the collection URL. The returned KazooDeviceWithSip
     * carries the server's view of the new device, which the PATCH, GET and DELETE calls above
     * address by {device_id}.
     */
    @PUT(KAZOO_CREATE_DEVICE)
    Call<KazooDeviceWithSip> createMobileDevice(@Path(ACCOUNT_ID) String accountId,
                                               @Body KazooDeviceWithSip kazooDeviceWithSip);
}
