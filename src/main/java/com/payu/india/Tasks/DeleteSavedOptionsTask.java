/*
 * Sends a JSON POST, with hash headers, to the saved-instrument consent endpoint and returns the
 * server's reply as raw JSON inside a QuickPayResponse for a DeleteSavedOptionsListener. The flow
 * is doInBackground, deleteSavedOptions, onPostExecute, dispatchResult, then the listener. No
 * status is parsed and no PayuResult is attached. Any failure, or a missing connection, yields
 * null instead, and the listener then receives that null.
 */
package com.payu.india.Tasks;

import com.payu.india.Interfaces.DeleteSavedOptionsListener;
import com.payu.india.Model.PayuResult;
import com.payu.india.Model.QuickPayRequest;
import com.payu.india.Model.QuickPayResponse;
import com.payu.india.Payu.HashGenerator;
import com.payu.india.Payu.PayuUtils;
import com.payu.india.Payu.RequestFactory;
import com.payu.india.Tasks.base.BaseAsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * This class helps in deleting a saved payment option on the server for the given params
 */
public class DeleteSavedOptionsTask extends BaseAsyncTask {


    /**
     * Must be non-null when the result is dispatched, and its callback must accept a null
     * response.
     */
    public DeleteSavedOptionsListener listener;

    public DeleteSavedOptionsTask(DeleteSavedOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return deleteSavedOptions((QuickPayRequest) params[0]);
    }

    @Override
    public void onPostExecute(Object response) {
        dispatchResult((QuickPayResponse) response);
    }


    public QuickPayResponse deleteSavedOptions(QuickPayRequest... params) {

        QuickPayResponse quickPayResponse = new QuickPayResponse();
        PayuResult payuResult = new PayuResult();

        InputStream is = null;
        try {
            QuickPayRequest request = params[0];
            URL url = null;
            int environment = request.getEnvironment();
            // Only environment 2 selects the sandbox host; every other value, 1 and 3 included,
            // uses the api host.
            switch (environment) {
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

            // The base URL ends in a slash, so the path is appended directly; the headers come
            // from the shared HashGenerator instance under the key "deleteSavedOptions".
            URLConnection connection = PayuUtils.getHttpsApiConnection(new RequestFactory.RequestBuilder().setHttpMethod(RequestFactory.HttpMethod.POST).setUrl(url + "sdk/instrumentDetail/consent").setPostData(request.getData()).setHeaders(HashGenerator.getInstance().getHashHeaders("deleteSavedOptions")).setContentType("application/json").build());
            if (connection != null) {

                is = connection.getInputStream();

                StringBuilder returnMessage = new StringBuilder();
                byte[] buffer = new byte[1024];
                int byteRead = 0;
                while ((byteRead = is.read(buffer)) != -1) {
                    returnMessage.append(new String(buffer, 0, byteRead));
                }

                JSONObject response = new JSONObject(returnMessage.toString());
                quickPayResponse.setRawResponse(response);


            } else {
                // A missing connection is reported as null, the same way as a failure.
                return null;
            }
        } catch (Exception e) {
            // Every Exception ends here, runtime ones such as an empty params array included, and
            // the finally block still closes the stream.
            return null;
        } finally {
            if (is != null) {
                PayuUtils.closeStream(is);
            }
        }

        // On success only the raw JSON is set, so callers must read the outcome from it.
        return quickPayResponse;
    }

    public void dispatchResult(QuickPayResponse quickPayResponse) {
        super.onPostExecute(quickPayResponse);
        listener.onDeleteSavedOptionsResponse(quickPayResponse);
    }
}
