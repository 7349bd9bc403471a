/*
 * Posts an OTP verification body to the verify endpoint and reports the outcome to a
 * QuickPayListener. verifyOtp runs in doInBackground. It picks the host by environment, fetches
 * the headers stored under verify_sign_in_otp and adds a client type and a JSON content type. It
 * then posts the request data and reads the JSON reply into an ApiResult. onPostExecute goes
 * through deliverResult, which runs the base class's handling first and then calls the listener.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.india.Interfaces.QuickPayListener;
import com.payu.india.Model.ApiResult;
import com.payu.india.Model.QuickPayRequest;
import com.payu.india.Model.QuickPayResponse;
import com.payu.india.Payu.HashGenerator;
import com.payu.india.Payu.RequestFactory;
import com.payu.india.Payu.SdkUtils;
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

public class VerifyOtpTask extends BaseAsyncTask<QuickPayRequest, Void, QuickPayResponse> {

    public final QuickPayListener listener;
    public final String tag = getClass().getSimpleName();

    /**
     * Writes into the map it is given and returns that same map, so the hash headers and these two
     * entries are sent together; an existing entry with either key is replaced.
     */
    private HashMap addHeaders(HashMap headers) {

        headers.put("clientType", "clientsdk");
        headers.put("Content-Type", "application/json");

        return headers;
    }

    public VerifyOtpTask(QuickPayListener listener) {
        this.listener = listener;
    }

    @Override
    public QuickPayResponse doInBackground(QuickPayRequest... params) {

        return verifyOtp(params);
    }

    @Override
    public void onPostExecute(QuickPayResponse quickLoginResponse) {

        deliverResult(quickLoginResponse);
    }

    public QuickPayResponse verifyOtp(QuickPayRequest... params) {

        Log.d(tag, "doInBackground");

        QuickPayResponse quickResponse = new QuickPayResponse();
        ApiResult result = new ApiResult();

        try {
            // Only the first request is used; an empty array throws before any network work.
            QuickPayRequest login = params[0];

            URL url;
            // Environment 2 selects the sandbox host, every other value the live host
            switch (login.getEnvironment()) {

                case 0:
                    url = new URL("https://api.gateway.example/");
                    break;
                case 2:
                    url = new URL("https://sandbox.gateway.example/");
                    break;
                default:
                    url = new URL("https://api.gateway.example/");
                    break;
            }

            // Uses the same name as the hashName signed in ApiRequestManager.verifySignInOtp, so
            // this picks up the hashes stored by runVerifyOtp.
            HashMap hash = HashGenerator.getInstance().getHashHeaders("verify_sign_in_otp");
            HashMap headers = addHeaders(hash);


            // Unlike FetchDeviceIdTask, the content type travels as a header here instead of
            // through setContentType.
            HttpsURLConnection conn = SdkUtils.getHttpsApiConnection(new RequestFactory.RequestBuilder().setHttpMethod(RequestFactory.HttpMethod.POST).setUrl(url + "otp/sdk/verify").setPostData(login.getData()).setHeaders(headers).build());

            // When conn is null, this method sets no code or status, yet the listener still
            // receives the response.
            if (conn != null) {
                StringBuffer response = SdkUtils.readResponse(conn);

                JSONObject responseObject = new JSONObject(response.toString());

                // The status comes from the httpStatusCode field of the JSON body, not from the
                // connection. A missing field throws JSONException, which ends in code 5014.
                if (responseObject.getInt("httpStatusCode") == HttpURLConnection.HTTP_OK) {


                    result.setCode(0);
                    result.setStatus("SUCCESS");
                    // On success, the result text is the token string taken from the reply.
                    result.setResult(responseObject.getString("token"));

                } else {

                    // Copies the server's own responseCode and responseMessage. If responseMessage
                    // is missing, the code already set here is overwritten with 5014 by the JSON
                    // catch.
                    result.setCode(responseObject.getInt("responseCode"));
                    result.setStatus("ERROR");
                    result.setResult(responseObject.getString("responseMessage"));

                }

            }

        } catch (MalformedURLException e) {

            Log.d(tag, " MalformedURLException" + e.getMessage());

            result.setCode(5022);
            result.setStatus("ERROR");
            result.setResult(e.getMessage());

        } catch (ProtocolException e) {

            // ProtocolException must precede the IOException catch, since it is a subclass; both
            // map to 5016.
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

    public void deliverResult(QuickPayResponse quickResponse) {

        super.onPostExecute(quickResponse);

        Log.d(tag, " onPostExecute ");

        // Reached on every outcome, success or error; the listener given to the constructor is
        // used without a null check.
        listener.onVerifyOtpResponse(quickResponse);
    }

}
