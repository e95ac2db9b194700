package com.dortevik.android.asl.managers.web;

import com.dortevik.android.asl.models.webapi.KazooAuthUserResponseModel;
import com.dortevik.android.asl.repository.login.models.KazooAuthUserByNameModel;
import com.dortevik.android.asl.repository.login.models.KazooAuthUserByNumberModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;

/**
 * User authentication on the main mobile API. The answer carries the auth token and the account
 * and owner ids. No token is sent with it, so the service is built without interceptors.
 */
public interface AuthRetrofitService {
    String USER_AUTH = "user_auth";

    /**
     * Credentials plus the account name.
     */
    @PUT(USER_AUTH)
    Call<KazooAuthUserResponseModel> authUser(@Body KazooAuthUserByNameModel model);

    /**
     * Credentials plus the phone number of the account.
     */
    @PUT(USER_AUTH)
    Call<KazooAuthUserResponseModel> authUser(@Body KazooAuthUserByNumberModel model);
}
