/*
 * Looks up bank branch details for an IFSC code with a signed GET request and reports them to an
 * IfscListener inside a QuickPayResponse. The flow is doInBackground, fetchIfscDetails,
 * onPostExecute, dispatchResult, then the listener. The reply body is read from the input or error
 * stream depending on the HTTP status and parsed as JSON. It then becomes IfscDetails on success,
 * or an error code taken from the status. The endpoint is fixed rather than chosen by environment.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.india.Interfaces.IfscListener;
import com.payu.india.Model.IfscDetails;
import com.payu.india.Model.PayuResult;
import com.payu.india.Model.QuickPayResponse;
import com.payu.india.Payu.PayuUtils;
import com.payu.india.Payu.RequestFactory;
import com.payu.india.Payu.HashGenerator;
import com.payu.india.Tasks.base.BaseAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class fetches the IFSC Details
 */
public class IfscLookupTask extends BaseAsyncTask {
    /**
     * Called in dispatchResult without a null check, so it must be set before the task completes.
     */
    public IfscListener listener;

    public IfscLookupTask(IfscListener listener) {
        this.listener = listener;
    }


    @Override
    public Object doInBackground(Object[] params) {
        // The first element is the IFSC code.
        return fetchIfscDetails((String) params[0]);
    }


    @Override
    public void onPostExecute(Object response) {
        dispatchResult((QuickPayResponse) response);
    }


    /**
     * Only params[0] is read; an empty call throws ArrayIndexOutOfBoundsException, which is
     * neither an IOException nor a JSONException and so escapes.
     */
    public QuickPayResponse fetchIfscDetails(String... params) {

        QuickPayResponse quickPayResponse = new QuickPayResponse();

        PayuResult payuResult = new PayuResult();

        InputStream is = null;
        try {
            String ifsc = params[0];
            URL url = new URL("https://api.gateway.example/sdk/verifyIFSC");

            // String.valueOf turns a null code into the text "null" before encoding, and URL
            // encoding makes characters such as spaces safe in the query; the headers come from
            // the shared HashGenerator under "fetch_IFSC".
            HttpsURLConnection connection = PayuUtils.getHttpsApiConnection(new RequestFactory.RequestBuilder().setHttpMethod(RequestFactory.HttpMethod.GET).setContentType("application/json").setUrl(url + "?ifscCode=" + URLEncoder.encode(String.valueOf(ifsc), "UTF-8")).setHeaders(HashGenerator.getInstance().getHashHeaders("fetch_IFSC")).build());
            // With no connection, the response is returned with neither raw JSON nor a PayuResult.
            if (connection != null) {
                int responseCode = connection.getResponseCode();

                // error responses carry their body on the error stream, which is null without one
                if (responseCode >= 200 && responseCode < 400) {
                    is = connection.getInputStream();
                } else {
                    is = connection.getErrorStream();
                }
                StringBuilder returnMessage = new StringBuilder();
                byte[] buffer = new byte[1024];
                int byteRead = 0;
                // The null check lets an error with no body skip reading instead of throwing.
                while (is != null && (byteRead = is.read(buffer)) != -1) {
                    returnMessage.append(new String(buffer, 0, byteRead));
                }

                // An error without a body is read as an empty object, so that its HTTP status is
                // reported.
                JSONObject result = new JSONObject(is == null ? "{}" : returnMessage.toString());
                quickPayResponse.setRawResponse(result);
                // Success needs exactly 200 plus a response object; other 2xx or 3xx codes fall
                // through to the generic branch. Example: a 302 reply with a JSON body reports
                // code 302 and its description.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && result.optJSONObject("response") != null) {
                    JSONObject response = result.getJSONObject("response");
                    JSONObject data = response.optJSONObject("result");
                    if (data != null) {
                        IfscDetails ifscDetails = new IfscDetails();
                        ifscDetails.setBank(data.optString("bank"));
                        ifscDetails.setCity(data.optString("city"));
                        ifscDetails.setIfsc(data.optString("ifsc"));
                        ifscDetails.setMicr(data.optString("micr"));
                        ifscDetails.setState(data.optString("state"));
                        ifscDetails.setBranch(data.optString("branch"));
                        ifscDetails.setOffice(data.optString("office"));
                        ifscDetails.setAddress(data.optString("address"));
                        ifscDetails.setContact(data.optString("contact"));
                        ifscDetails.setDistrict(data.optString("district"));

                        quickPayResponse.setIfscDetails(ifscDetails);
                        payuResult.setCode(0);
                        payuResult.setStatus("SUCCESS");

                    } else {
                        // A 200 reply whose response has no result object is reported as an
                        // invalid code with the fixed value 5051.
                        payuResult.setCode(5051);
                        payuResult.setResult("Invalid IFSC Details");
                        payuResult.setStatus("ERROR");
                    }
                } else if (connection.getResponseCode() == 429) {
                    // From here on the HTTP status itself is used as the result code, unlike the
                    // fixed 5051 above.
                    payuResult.setCode(connection.getResponseCode());
                    payuResult.setResult("Oops! Too many requests. Please try after sometime");
                    payuResult.setStatus("ERROR");
                } else if (connection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    payuResult.setCode(connection.getResponseCode());
                    payuResult.setResult("IFSC not found");
                    payuResult.setStatus("ERROR");
                } else {
                    payuResult.setCode(connection.getResponseCode());
                    // Example: a 500 reply with {"description":"x"} reports code 500 and text x;
                    // with no description the text is an empty string.
                    payuResult.setResult(result.optString("description"));
                    payuResult.setStatus("ERROR");
                }
                // On a caught exception, the PayuResult is attached with the error instead.
                quickPayResponse.setPayuResult(payuResult);

            }


        } catch (IOException e) {

            // IO and JSON failures are reported as 5016 and 5014, as in the other tasks, in a
            // response without IfscDetails.
            Log.d(getClass().getSimpleName(), "Exception " + e.getMessage());
            payuResult.setCode(5016);
            payuResult.setStatus("ERROR");
            payuResult.setResult(e.getMessage());
            quickPayResponse.setPayuResult(payuResult);


        } catch (JSONException e) {

            Log.d(getClass().getSimpleName(), "Exception " + e.getMessage());
            payuResult.setCode(5014);
            payuResult.setStatus("ERROR");
            payuResult.setResult(e.getMessage());
            quickPayResponse.setPayuResult(payuResult);

        } finally {
            if (is != null) {
                // Closes whichever stream was opened, the input stream or the error stream.
                PayuUtils.closeStream(is);
            }

        }

        return quickPayResponse;
    }

    public void dispatchResult(QuickPayResponse quickPayResponse) {
        // The base class sees the result before the listener does.
        super.onPostExecute(quickPayResponse);
        listener.onIfscResponse(quickPayResponse);
    }


}
