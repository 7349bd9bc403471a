/*
 * Asks the resend endpoint to send the sign-in OTP again for an existing session and reports the
 * outcome to a QuickPayListener. doInBackground runs resendOtp on the first request. The body's
 * httpStatusCode then selects either a SUCCESS result carrying the returned uuid or an ERROR
 * result with the server's responseCode and message. Headers combine the hash headers for the
 * command with client type, content type and the uuid from sessionData, so that map must hold the
 * current session's uuid.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.india.Interfaces.QuickPayListener;
import com.payu.india.Model.ApiResult;
import com.payu.india.Model.QuickPayRequest;
import com.payu.india.Model.QuickPayResponse;
import com.payu.india.Payu.HashGenerator;
import com.payu.india.Payu.SdkUtils;
import com.payu.india.Payu.RequestFactory.HttpMethod;
import com.payu.india.Payu.RequestFactory.RequestBuilder;
import com.payu.india.Tasks.base.BaseAsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to resend the sign-in OTP
 */
public class ResendOtpTask extends BaseAsyncTask {

    public final String tag = getClass().getSimpleName();
    public final QuickPayListener listener;
    /**
     * Read only for its uuid entry when headers are built; a missing entry puts a null value into
     * the header map.
     */
    public final HashMap sessionData;

    public ResendOtpTask(QuickPayListener listener, HashMap sessionData) {
        this.listener = listener;
        this.sessionData = sessionData;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return resendOtp((QuickPayRequest) params[0]);
    }

    @Override
    public void onPostExecute(Object quickPayResponse) {
        deliverResult((QuickPayResponse) quickPayResponse);
    }

    /**
     * Only params[0] is read. Each caught failure returns a response with status ERROR and the
     * exception message, and a null connection returns the ApiResult as newly constructed.
     */
    public QuickPayResponse resendOtp(QuickPayRequest... params) {
        Log.d(tag, "doInBackground");
        QuickPayResponse quickResponse = new QuickPayResponse();
        ApiResult result = new ApiResult();
        HttpsURLConnection conn;
        try {
            URL url;
            // environment 2 selects the sandbox, everything else the live host
            switch (params[0].getEnvironment()) {
                case 2:
                    url = new URL("https://sandbox.paysdk.example/");
                    break;
                default:
                    url = new URL("https://api.paysdk.example/");
                    break;
            }
            HashMap<String, String> headers = HashGenerator.getInstance().getHashHeaders("resend_sign_in_otp");
            addHeaders(headers);
            RequestBuilder requestBuilder = new RequestBuilder().setHttpMethod(HttpMethod.POST)
                    .setUrl(url + "otp/sdk/resend").setPostData(params[0].getData()).setHeaders(headers);
            conn = SdkUtils.getHttpsApiConnection(requestBuilder.build());

            if (conn != null) {
                StringBuffer response = SdkUtils.readResponse(conn);

                JSONObject jsonObj = new JSONObject(response.toString());

                // The status comes from the JSON body, not from the connection; a missing
                // httpStatusCode, uuid or responseCode field throws JSONException and gives code
                // 5014.
                if (jsonObj.getInt("httpStatusCode") == HttpURLConnection.HTTP_OK) {
                    result.setCode(0);
                    result.setStatus("SUCCESS");
                    result.setResult(jsonObj.getString("uuid"));
                } else {
                    result.setCode(jsonObj.getInt("responseCode"));
                    result.setStatus("ERROR");
                    result.setResult(jsonObj.getString("responseMessage"));
                }
            }
        } catch (MalformedURLException e) {
            Log.d(tag, " MalformedURLException" + e.getMessage());
            result.setCode(5022);
            result.setStatus("ERROR");
            result.setResult(e.getMessage());
        } catch (ProtocolException e) {
            Log.d(tag, " ProtocolException " + e.getMessage());
            result.setCode(5016);
            result.setStatus("ERROR");
            result.setResult(e.getMessage());
        } catch (IOException e) {
            Log.d(tag, " IOException " + e.getMessage());
            result.setCode(5016);
            result.setStatus("ERROR");
            result.setResult(e.getMessage());
        } catch (JSONException e) {
            Log.d(tag, " JSONException " + e.getMessage());
            result.setCode(5014);
            result.setStatus("ERROR");
            result.setResult(e.getMessage());
        }
        quickResponse.setPayuResult(result);
        return quickResponse;
    }

    /**
     * Changes the given map in place and returns the same map, so the caller's header map gains
     * these three entries.
     */
    public final HashMap addHeaders(HashMap headers) {
        headers.put("clientType", "paysdk");
        headers.put("Content-Type", "application/json");
        headers.put("uuid", this.sessionData.get("uuid"));
        return headers;
    }

    /**
     * Deliver the compute result back to the caller
     */

    public void deliverResult(QuickPayResponse quickPayResponse) {

        // The base class's completion handling runs before the listener, which must be non-null
        // here.
        super.onPostExecute(quickPayResponse);
        Log.d(tag, "Result:- " + "onPostExecute");
        listener.onResult(quickPayResponse);
    }
}
