/*
 * Posts the request's data as JSON to the device-details endpoint, signed with the headers stored
 * under fetch_device_id, and wraps the reply in a QuickPayResponse. doInBackground does the
 * network work. onPostExecute hands the response to deliverResult, which passes it only to the
 * base class, since this task has no listener. Success means a status field equal to 1 in the JSON
 * body, and each exception type maps to its own error code.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.india.Model.ApiResult;
import com.payu.india.Model.QuickPayRequest;
import com.payu.india.Model.QuickPayResponse;
import com.payu.india.Payu.HashGenerator;
import com.payu.india.Payu.RequestFactory;
import com.payu.india.Payu.SdkUtils;
import com.payu.india.Tasks.base.BaseAsyncTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchDeviceIdTask extends BaseAsyncTask<QuickPayRequest, Void, QuickPayResponse> {

    public final String tag = getClass().getSimpleName();

    @Override
    public QuickPayResponse doInBackground(QuickPayRequest... params) {

        return fetchDeviceId(params);
    }

    @Override
    public void onPostExecute(QuickPayResponse quickResponse) {

        deliverResult(quickResponse);
    }

    public QuickPayResponse fetchDeviceId(QuickPayRequest... params) {

        ApiResult result = new ApiResult();
        QuickPayResponse quickResponse = new QuickPayResponse();

        try {
            // Only the first request is used; an empty params array throws
            // ArrayIndexOutOfBoundsException, which none of the catches below handle.
            QuickPayRequest request = params[0];
            URL url;
            // Environment 2 selects the sandbox host, every other value the live host
            switch (request.getEnvironment()) {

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

            // The base URL's string form ends with a slash, so the path is appended directly after
            // it. The content type is set to JSON through the builder.
            HttpsURLConnection conn = SdkUtils.getHttpsApiConnection(new RequestFactory.RequestBuilder()
                    .setHttpMethod(RequestFactory.HttpMethod.POST)
                    .setUrl(url + "fems/sdk/v1/device-details")
                    .setPostData(request.getData())
                    .setHeaders(HashGenerator.getInstance().getHashHeaders("fetch_device_id"))
                    .setContentType("application/json")
                    .build());

            // If no connection comes back, result keeps whatever a new ApiResult holds and no raw
            // response is stored.
            if (conn != null) {
                StringBuffer response = SdkUtils.readResponse(conn);
                JSONObject responseObject = new JSONObject(response.toString());

	            // The raw body is stored before the status check, so it is available on both
	            // success and error.
	            quickResponse.setRawResponse(responseObject);

	            if (responseObject.has("status") && responseObject.optInt("status") == 1) {

		            result.setCode(0);
		            result.setStatus("SUCCESS");

	            } else {

		            // This branch sets only result text and status; no code is set here.
		            result.setResult("Invalid GAID Request");
		            result.setStatus("ERROR");
	            }

            }

        } catch (MalformedURLException e) {

            Log.d(tag, " MalformedURLException" + e.getMessage());

            result.setCode(5022);
            result.setStatus("ERROR");
            result.setResult(e.getMessage());

        } catch (ProtocolException e) {

            // ProtocolException is a subclass of IOException, so it has to be caught first. Both
            // end with code 5016.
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

            // Thrown when the body is not valid JSON; mapped to code 5014.
            Log.d(tag, " JSONException " + e.getMessage());

            result.setCode(5014);
            result.setStatus("ERROR");
            result.setResult(e.getMessage());
        }

        // Attached on every path that returns, including the one where no connection was made.
        quickResponse.setPayuResult(result);

        return quickResponse;
    }

    public void deliverResult(QuickPayResponse quickResponse) {

        super.onPostExecute(quickResponse);
    }
}
