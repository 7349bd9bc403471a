/*
 * Posts a JSON EMI calculation request, with hash headers, to an environment-dependent API host
 * and hands the raw JSON reply to an EmiListener inside a QuickPayResponse. The flow is
 * doInBackground, calculateEmi, onPostExecute, dispatchResult, then the listener. The reply is not
 * interpreted here. Only failures set the PayuResult, with a separate code for each kind of
 * failure.
 */
package com.payu.india.Tasks;

import com.payu.india.Interfaces.EmiListener;
import com.payu.india.Model.PayuResult;
import com.payu.india.Model.QuickPayRequest;
import com.payu.india.Model.QuickPayResponse;
import com.payu.india.Payu.HashGenerator;
import com.payu.india.Payu.PayuUtils;
import com.payu.india.Payu.RequestFactory;
import com.payu.india.Tasks.base.BaseAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This task calculates the EMI amount for the given request.
 */
public class EmiCalculationTask extends BaseAsyncTask {

    /**
     * Must be non-null when dispatchResult runs, since it is called there without a check.
     */
    public EmiListener listener;

    public EmiCalculationTask(EmiListener listener) {
        this.listener = listener;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return calculateEmi((QuickPayRequest) params[0]);
    }


    @Override
    public void onPostExecute(Object response) {
        dispatchResult((QuickPayResponse) response);
    }


    public QuickPayResponse calculateEmi(QuickPayRequest... params) {
        QuickPayResponse quickPayResponse = new QuickPayResponse();
        PayuResult payuResult = new PayuResult();
        InputStream is = null;
        try {

            QuickPayRequest request = params[0];
            URL url = null;
            int environment = request.getEnvironment();
            // Only environment 2 selects the sandbox host; all other values use the api host.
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

            // The path "calculateEmi/v3" is appended to a base URL ending in a slash; the headers
            // come from the shared HashGenerator instance for "calculate_emi_hash".
            URLConnection connection = PayuUtils.getHttpsApiConnection(new RequestFactory.RequestBuilder().setHttpMethod(RequestFactory.HttpMethod.POST).setUrl(url + "calculateEmi/v3").setPostData(request.getData()).setHeaders(HashGenerator.getInstance().getHashHeaders("calculate_emi_hash")).setContentType("application/json").build());
            // Without a connection, neither the raw response nor a PayuResult code is set.
            if (connection != null) {
                is = connection.getInputStream();

                StringBuffer returnMessage = new StringBuffer();
                byte[] buffer = new byte[1024];
                int byteRead = 0;
                while ((byteRead = is.read(buffer)) != -1) {
                    returnMessage.append(new String(buffer, 0, byteRead));
                }

                JSONObject response = new JSONObject(returnMessage.toString());
                // On success the PayuResult stays as constructed, and the listener reads the EMI
                // figures from the raw JSON.
                quickPayResponse.setRawResponse(response);

            }


        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it must be caught before it;
            // otherwise this catch would be unreachable and the code would not compile. It gets
            // its own code, 5022, rather than the IO code.
            payuResult.setCode(5022);
            payuResult.setStatus("ERROR");
            payuResult.setResult(e.getMessage());

        } catch (JSONException e) {
            payuResult.setCode(5014);
            payuResult.setStatus("ERROR");
            payuResult.setResult(e.getMessage());
        } catch (IOException e) {
            payuResult.setCode(5016);
            payuResult.setStatus("ERROR");
            payuResult.setResult(e.getMessage());
        } finally {
            if (is != null) {
                PayuUtils.closeStream(is);
            }
            // Attached on every exit from the try block, whether the call succeeded or failed.
            quickPayResponse.setPayuResult(payuResult);
        }
        return quickPayResponse;
    }

    public void dispatchResult(QuickPayResponse quickPayResponse) {
        super.onPostExecute(quickPayResponse);
        listener.onEmiResponse(quickPayResponse);
    }


}
