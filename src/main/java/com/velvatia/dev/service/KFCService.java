/*
 * Retrofit endpoints for the backend. One form-encoded POST sends push tokens with a device
 * identifier and access token and ignores the response. The other POSTs a UserData object as the
 * request body and returns the raw response.
 */
package com.velvatia.dev.service;

import com.velvatia.dev.models.UserData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface KFCService {

    @FormUrlEncoded
    @POST("api/AppDeviceToken")
    Call<Void> updateDeviceToken(
            @Field("apn_token") String apnToken,
            @Field("gcm_token") String gcmToken,
            @Field("UDID") String udid,
            @Field("access_token") String accessToken);

    @POST("api/saveappuser")
    Call<ResponseBody> saveAppUser(@Body UserData userData);

}
