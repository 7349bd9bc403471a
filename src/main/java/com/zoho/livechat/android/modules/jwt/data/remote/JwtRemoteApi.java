package com.zoho.livechat.android.modules.jwt.data.remote;

import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse;

import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * Both calls put the screen name in the path and send a raw RequestBody. They suspend through the
 * Continuation and return the full Response, so the HTTP status is readable alongside the
 * SalesIQRestResponse body.
 */
public interface JwtRemoteApi {
    @POST("/visitor/v2/{screen_name}/jwtauthentication")
    @com.zoho.livechat.android.modules.common.data.remote.annotations.ApiEndpoint
    Object authenticate(@Path("screen_name") String screenName, @Body RequestBody body, Continuation<? super Response<SalesIQRestResponse<Object>>> continuation);

    @PUT("/visitor/v2/{screen_name}/jwtauthentication/logout")
    @com.zoho.livechat.android.modules.common.data.remote.annotations.ApiEndpoint
    Object logout(@Path("screen_name") String screenName, @Body RequestBody body, Continuation<? super Response<SalesIQRestResponse<Object>>> continuation);
}
