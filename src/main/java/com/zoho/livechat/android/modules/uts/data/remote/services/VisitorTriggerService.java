/*
 * Retrofit service that POSTs a visitor trigger to a path built from screenName and uvid, handing
 * the HTTP Response to a coroutine Continuation.
 */
package com.zoho.livechat.android.modules.uts.data.remote.services;

import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.Path;
import retrofit2.http.POST;

public interface VisitorTriggerService {
    @POST("/visitor/v2/{screen_name}/visitors/{uvid}/trigger")
    Object triggerVisitor(@Path("screen_name") String screenName, @Path("uvid") String uvid, Continuation<? super Response<SalesIQRestResponse<Object>>> continuation);
}
