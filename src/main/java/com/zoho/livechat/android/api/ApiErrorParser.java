/*
 * Pulls the nested "error" object out of a JSON response body and reads its "code" and "message"
 * fields. When a field is absent, null or of another type, the getters return -1 or an empty
 * string instead of failing, but malformed JSON still throws JSONException to the caller.
 */
package com.zoho.livechat.android.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiErrorParser {

    public static final ApiErrorParser INSTANCE = new ApiErrorParser();

    public static final int getErrorCode(String response) throws JSONException {

        JSONObject errorObject = INSTANCE.parseErrorObject(response);

        return errorObject != null &&
                errorObject.has("code") &&
                !errorObject.isNull("code") &&
                errorObject.get("code") instanceof Integer
                ? errorObject.getInt("code")
                : -1;

    }

    public static final String getErrorMessage(String response) throws JSONException {

        JSONObject errorObject = INSTANCE.parseErrorObject(response);

        return errorObject != null &&
                errorObject.has("message") &&
                !errorObject.isNull("message") &&
                errorObject.get("message") instanceof String
                ? errorObject.getString("message")
                : "";

    }

    public final JSONObject parseErrorObject(String response) throws JSONException {

        // An empty body counts as having no error object, so neither getter parses it; a top-level
        // "error" that is a string or an array also yields null.
        if(response.length() > 0){

            JSONObject jsonObject = new JSONObject(response);

            if (
                    jsonObject.has("error") &&
                    !jsonObject.isNull("error") &&
                    jsonObject.get("error") instanceof JSONObject){
                return jsonObject.getJSONObject("error");
            }
        }

        return null;

    }

}
