/*
 * Posts a balance-check request to an endpoint chosen by the request's environment, reads the
 * whole reply as JSON and turns it into a QuickPayResponse for a BalanceListener. doInBackground
 * unwraps the first request and calls fetchBalance. The response it returns comes back through
 * onPostExecute and dispatchResult, reaching the base class and then the listener. The raw JSON, a
 * PayuResult and, on success, a BalanceDetails travel together in that one response object.
 * Network and JSON failures are only logged, so the listener still receives a response whose
 * PayuResult was never given a code.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.india.Interfaces.BalanceListener;
import com.payu.india.Model.BalanceDetails;
import com.payu.india.Model.PayuResult;
import com.payu.india.Model.QuickPayRequest;
import com.payu.india.Model.QuickPayResponse;
import com.payu.india.Payu.PayuUtils;
import com.payu.india.Tasks.base.BaseAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceCheckTask extends BaseAsyncTask {

    /**
     * Public and not final, so it can be replaced before the task finishes; it must be non-null
     * when dispatchResult runs, since it is called there without a check.
     */
    public BalanceListener listener;

    public final String tag = this.getClass().getSimpleName();

    public BalanceCheckTask(BalanceListener listener) {
        this.listener = listener;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Only the first request is used.
        return fetchBalance((QuickPayRequest) params[0]);
    }


    @Override
    public void onPostExecute(Object response) {
        dispatchResult((QuickPayResponse) response);
    }

    /**
     * Only params[0] is read; calling with no arguments throws ArrayIndexOutOfBoundsException,
     * which none of the catches below handle, though the finally block still runs.
     */
    public QuickPayResponse fetchBalance(QuickPayRequest... params) {
        QuickPayResponse quickPayResponse = new QuickPayResponse();
        PayuResult payuResult = new PayuResult();
        InputStream is = null;
        try {
            QuickPayRequest request = params[0];
            URL url = null;
            int environment = request.getEnvironment();
            // Environments 1 and 2 share one endpoint, and 0 and any unlisted value, negative ones
            // included, share another.
            switch (environment) {
                case 0:
                    url = new URL("https://info.gateway.example/merchant/postservice.php?form=2");
                    break;
                case 1:
                    url = new URL("https://test.gateway.example/merchant/postservice?form=2");
                    break;
                case 2:
                    url = new URL("https://test.gateway.example/merchant/postservice?form=2");
                    break;
                case 3:
                    url = new URL("https://mobiledev.gateway.example/merchant/postservice?form=2");
                    break;
                default:
                    url = new URL("https://info.gateway.example/merchant/postservice.php?form=2");
                    break;
            }
            String postParams = request.getData();
            // Unlike the BIN and eligibility lookups, the request's extra params are passed along
            // to the connection helper.
            URLConnection connection = PayuUtils.getPostConnectionWithExtraParams(url.toString(), postParams, request.getExtraParams());
            // With no connection nothing is read, and the PayuResult is attached as constructed,
            // with neither code nor status set.
            if (connection != null) {
                is = connection.getInputStream();

                StringBuffer returnMessage = new StringBuffer();
                byte[] buffer = new byte[1024];
                int byteRead = 0;
                // Reads 1024-byte chunks until read returns -1 at end of stream, so a reply of any
                // length is collected before parsing.
                while ((byteRead = is.read(buffer)) != -1) {
                    returnMessage.append(new String(buffer, 0, byteRead));
                }

                JSONObject response = new JSONObject(returnMessage.toString());
                quickPayResponse.setRawResponse(response);
                // BalanceDetails is built only when status is 1. Absent fields become empty
                // strings through optString. Any other status is an error, as in the eligibility
                // check.
                if (response.has("status") && response.optInt("status") == 1) {
                    payuResult.setCode(0);
                    payuResult.setStatus("SUCCESS");
                    BalanceDetails balanceDetails = new BalanceDetails();
                    balanceDetails.setCardNumber(response.optString("cardNo"));
                    balanceDetails.setCardBalance(response.optString("cardBalance"));
                    balanceDetails.setCardName(response.optString("cardName"));
                    balanceDetails.setMessage(response.optString("msg"));

                    quickPayResponse.setBalanceDetails(balanceDetails);

                } else {
                    // For example, a reply {"status":0,"msg":"..."} lands here; the raw JSON set
                    // above is the only place its msg survives.
                    payuResult.setCode(5019);
                    payuResult.setStatus("ERROR");
                }

            }
        } catch (MalformedURLException e) {
            Log.d(tag, "ProtocolException " + e.getMessage());

        } catch (ProtocolException e) {
            Log.d(tag, "ProtocolException " + e.getMessage());
        } catch (IOException e) {
            Log.d(tag, "ProtocolException " + e.getMessage());
        } catch (JSONException e) {
            Log.d(tag, "ProtocolException " + e.getMessage());
        } finally {
            if (is != null) {
                PayuUtils.closeStream(is);
            }
            // Runs on every exit from the try block, so any response that is returned carries a
            // PayuResult.
            quickPayResponse.setPayuResult(payuResult);
        }
        return quickPayResponse;
    }


    /**
     * Lets the base class handle the result first, then passes the same response to the listener.
     */
    public void dispatchResult(QuickPayResponse quickPayResponse) {
        super.onPostExecute(quickPayResponse);
        listener.onBalanceResponse(quickPayResponse);
    }

}
