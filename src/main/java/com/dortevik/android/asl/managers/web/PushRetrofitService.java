/*
 * Declares the Retrofit calls for push notifications: registering a push token for one device,
 * removing it at account level, and asking the server to send a verification push. The
 * {account_id} and {device_id} placeholders are filled from the ACCOUNT_ID and DEVICE_ID constants
 * through @Path.
 */
package com.dortevik.android.asl.managers.web;

import com.dortevik.android.asl.models.PushTokenModel;
import com.dortevik.android.asl.models.webapi.PushVerificationModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PushRetrofitService {
    String ACCOUNT_ID = "account_id";
    String DEVICE_ID = "device_id";

    String PUSH_TOKEN_REGISTRATION = "accounts/{account_id}/devices/{device_id}/ooma_push/register";
    String PUSH_TOKEN_UNREGISTRATION = "accounts/{account_id}/ooma_push/register";
    String PUSH_TEST = "accounts/{account_id}/ooma_push/send";

    @POST(PUSH_TOKEN_REGISTRATION)
    Call<ResponseBody> registerPushToken(@Body PushTokenModel body,
                                         @Path(ACCOUNT_ID) String accountId,
                                         @Path(DEVICE_ID) String deviceId);

    @HTTP(method = "DELETE", path = PUSH_TOKEN_UNREGISTRATION, hasBody = true)
    Call<ResponseBody> unregisterPushToken(@Body PushTokenModel body,
                                         @Path(ACCOUNT_ID) String accountId);

    @POST(PUSH_TEST)
    Call<ResponseBody> verifyPushNotifications(@Body PushVerificationModel body,
                                         @Path(ACCOUNT_ID) String accountId);
}
