package com.zoho.livechat.android.modules.common.data.remote.responses

import com.google.gson.annotations.SerializedName

/**
 * The chat server's answer: {"data": ..., "more_data_available": ...}.
 */
data class SalesIQRestResponse<T>(
    val data: T?,
    @SerializedName("more_data_available") val moreDataAvailable: Boolean?
)
