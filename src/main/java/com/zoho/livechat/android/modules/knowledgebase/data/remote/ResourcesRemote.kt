/*
 * Makes blocking HttpURLConnection calls for knowledge-base resources and turns each reply into an
 * Answer. article and action build a URL from the server URL, the screen name, the lowercased
 * resource type and the URL-encoded id. Both then share request, which adds the common headers,
 * writes form parameters for a POST and parses the JSON data object only on HTTP 200. Any
 * exception is logged and reported as status -1.
 */
package com.zoho.livechat.android.modules.knowledgebase.data.remote

import com.zoho.livechat.android.constants.ServerUrls
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ktx.readAsString
import com.zoho.salesiqembed.ktx.writeParams
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The knowledge base's server paths: a resource, and an action on it (opened, liked, disliked),
 * which answers with the resource as it stands after the action. Run them off the main thread.
 */
internal object ResourcesRemote {

    /** The server's answer: its HTTP status (-1 when it could not be reached) and the article it sent. */
    data class Answer(val status: Int, val data: SalesIQResource.Data?)

    fun article(id: String?): Answer = request("GET", url(id), null)

    fun action(type: ZohoSalesIQ.ResourceType, id: String?, action: String): Answer =
        request("POST", url(id, type) + "/actions", mapOf("action" to action))

    /**
     * A null id becomes an empty path segment. type defaults to Articles, so article always asks
     * for an article.
     */
    private fun url(id: String?, type: ZohoSalesIQ.ResourceType = ZohoSalesIQ.ResourceType.Articles) =
        ServerUrls.getServerUrl() + "/visitor/v2/" + LiveChatUtil.getScreenName() + "/resources/" +
            type.name.lowercase() + "/" + URLEncoder.encode(id.orEmpty(), "UTF-8")

    private fun request(method: String, url: String, params: Map<String, String>?): Answer = try {
        val connection = LiveChatUtil.getCommonHeaders(URL(url).openConnection() as HttpURLConnection)
        /**
         * Connect and read each time out after 30 seconds, and a timeout lands in the catch below.
         */
        connection.connectTimeout = 30000
        connection.readTimeout = 30000
        connection.requestMethod = method
        if (params != null) {
            connection.doOutput = true
            writeParams(connection.outputStream, params)
        }
        val status = connection.responseCode
        /**
         * Any other status gives null data, so a caller tells 404 apart by its status. A 200 whose
         * body lacks a data object throws here and becomes -1.
         */
        Answer(status, if (status == HttpURLConnection.HTTP_OK) parse(JSONObject(readAsString(connection.inputStream)).getJSONObject("data")) else null)
    } catch (e: Exception) {
        LiveChatUtil.log(e)
        Answer(-1, null)
    }

    /**
     * The opt getters turn absent fields into an empty string, false or 0. stats stays null when
     * that object is missing.
     */
    private fun parse(json: JSONObject): SalesIQResource.Data {
        val stats = json.optJSONObject("stats")
        return SalesIQResource.Data(
            json.optString("id"), json.optString("title"), json.optString("content"), json.optBoolean("enabled"),
            stats?.let { SalesIQResource.Stats(it.optInt("viewed"), it.optInt("liked"), it.optInt("disliked")) }
        )
    }
}
