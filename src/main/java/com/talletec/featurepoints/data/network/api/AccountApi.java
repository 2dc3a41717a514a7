/*
 * Declares the Retrofit endpoints for authentication, the two payload fetches, logout and saving a
 * Firebase token. Each method returns a Call that does nothing until it is executed or enqueued.
 */
package com.talletec.featurepoints.data.network.api;

import com.talletec.featurepoints.data.network.responses.ApiResponse;
import com.talletec.featurepoints.data.network.responses.AuthResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AccountApi {
    /**
     * encoded = true puts _json into the URL exactly as given, so the caller must already have
     * URL-encoded it; signature is encoded normally.
     */
    @GET("account/authenticate")
    Call<AuthResponse> authenticateUser(@Query(
            encoded = true,
            value = "_json"
    ) final String objJson, @Query("signature") final String signature);

    @GET("app_payload")
    Call<Object> appPayload();

    @GET("waterfall_payload")
    Call<Object> waterfallPayload();

    @GET("account/logout")
    Call<ApiResponse> logout(@Query("api_key") final String apiKey);

    /**
     * Sends the three values as a form-encoded request body rather than as query parameters.
     */
    @POST("cashback/account/firebase/save")
    @FormUrlEncoded
    Call<AuthResponse> firebaseSave(@Field("api_key") final String apiKey, @Field("fcm_token") final String fcmToken, @Field("device_type") final String deviceType);
}
