/*
 * Posts an eligibility request to an environment-dependent endpoint and converts the JSON reply
 * into a list of EligibilityDetail entries inside a QuickPayResponse for an EligibilityListener.
 * The flow is doInBackground, fetchEligibility, onPostExecute, dispatchResult, then the listener.
 * The reply's msg becomes the PayuResult text and its status decides success or error. Its details
 * object is read either as one object per bank code or as a single flat entry. Failures are only
 * logged, and a PayuResult is attached on every exit from the try block.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.india.Interfaces.EligibilityListener;
import com.payu.india.Model.EligibilityDetail;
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
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This task checks the eligibility of the banks for the given request
 */
public class EligibilityTask extends BaseAsyncTask {

    /**
     * Called in dispatchResult without a null check, so it must be set before the task completes.
     */
    public EligibilityListener listener;
    public final String tag = this.getClass().getSimpleName();

    public EligibilityTask(EligibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return fetchEligibility((QuickPayRequest) params[0]);
    }


    @Override
    public void onPostExecute(Object response) {
        dispatchResult((QuickPayResponse) response);
    }


    /**
     * Only params[0] is used; an empty call throws ArrayIndexOutOfBoundsException, which none of
     * the catches handle.
     */
    public QuickPayResponse fetchEligibility(QuickPayRequest... params) {
        QuickPayResponse quickPayResponse = new QuickPayResponse();
        PayuResult payuResult = new PayuResult();
        InputStream is = null;
        try {
            QuickPayRequest request = params[0];
            URL url = null;
            int environment = request.getEnvironment();
            // Same mapping as the balance and BIN lookups: 1 and 2 share an endpoint, and 0 and
            // any unlisted value share another.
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
            URLConnection connection = PayuUtils.getPostConnection(url.toString(), postParams);
            if (connection != null) {
                is = connection.getInputStream();

                StringBuffer returnMessage = new StringBuffer();
                byte[] buffer = new byte[1024];
                int byteRead = 0;
                while ((byteRead = is.read(buffer)) != -1) {
                    returnMessage.append(new String(buffer, 0, byteRead));
                }

                JSONObject result = new JSONObject(returnMessage.toString());
                quickPayResponse.setRawResponse(result);
                // Set before the status is checked, so the text survives in both the success case
                // and the error case.
                if (result.has("msg")) {
                    payuResult.setResult(result.getString("msg"));
                }

                // Only status 0 is an error; a missing status or any other number counts as
                // success. A status getInt cannot read as a number throws, skipping details, and
                // the logged JSONException leaves the code unset.
                if (result.has("status") && result.getInt("status") == 0) {
                    payuResult.setCode(5019);
                    payuResult.setStatus("ERROR");
                } else {
                    payuResult.setCode(0);
                    payuResult.setStatus("SUCCESS");
                }
                if (result.has("details") && result.get("details") != null) {
                    // details holds either one object per bank code or a single flat entry
                    JSONObject jsonObject = result.getJSONObject("details");
                    Iterator<String> keys = jsonObject.keys();

                    ArrayList<EligibilityDetail> details = new ArrayList<EligibilityDetail>();
                    while (keys.hasNext()) {
                        EligibilityDetail detail = new EligibilityDetail();
                        String key = keys.next();
                        // Example: {"ABC":{"minAmount":3000,"cardBins":["411111"]}} gives one
                        // entry with bank code ABC, minimum 3000, eligibility 1 and that single
                        // bin.
                        if (jsonObject.optJSONObject(key) != null) {
                            JSONObject bankObject = jsonObject.optJSONObject(key);
                            detail.setBankCode(key);
                            // A missing minAmount reads as 0.
                            detail.setMinAmount(bankObject.optInt("minAmount"));
                            detail.setIsEligible(1);
                            ArrayList<String> binList = new ArrayList<String>();
                            // Missing, non-array or empty cardBins all leave binList empty, so
                            // setCardBins never receives null.
                            if (bankObject.has("cardBins") && bankObject.optJSONArray("cardBins") != null && bankObject.optJSONArray("cardBins").length() > 0) {
                                JSONArray jsonArray = bankObject.getJSONArray("cardBins");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    binList.add(jsonArray.getString(i));
                                }
                            }
                            detail.setCardBins(binList);
                            details.add(detail);
                        } else {
                            // The flat case reads its fields from details itself. Example:
                            // {"bank":"ABC","isEligible":1,"minAmount":500} gives one entry ABC,
                            // eligible 1, minimum 500, but adding a msg key forces eligibility to
                            // 0.
                            detail.setIsEligible(jsonObject.optInt("isEligible"));
                            detail.setBankCode(jsonObject.optString("bank"));
                            detail.setMinAmount(jsonObject.optInt("minAmount"));
                            if (jsonObject.has("msg")) {
                                detail.setIsEligible(0);
                            }
                            details.add(detail);
                            // Stops at the first non-object value, so a flat details yields one
                            // entry of its own, while per-bank entries gathered before it stay in
                            // the list.
                            break;
                        }
                    }
                    // An empty details object sets an empty list rather than none.
                    quickPayResponse.setEligibilityDetails(details);
                }

            }

        } catch (MalformedURLException e) {
            Log.d(tag, "MalformedURLException " + e.getMessage());

        } catch (ProtocolException e) {

            Log.d(tag, "ProtocolException " + e.getMessage());

        } catch (IOException e) {

            Log.d(tag, "IOException " + e.getMessage());

        } catch (JSONException e) {

            Log.d(tag, "JSONException " + e.getMessage());

        } finally {
            if (is != null) {
                PayuUtils.closeStream(is);
            }
            // Attached even after a logged failure, in which case the PayuResult may hold a msg
            // but no code or status.
            quickPayResponse.setPayuResult(payuResult);
        }

        return quickPayResponse;
    }

    public void dispatchResult(QuickPayResponse quickPayResponse) {
        super.onPostExecute(quickPayResponse);
        // The base class sees the result before the listener does.
        listener.onEligibilityResponse(quickPayResponse);
    }


}
