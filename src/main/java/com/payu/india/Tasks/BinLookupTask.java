/*
 * Posts a BIN lookup to an environment-dependent endpoint, parses the JSON reply and reports it to
 * a BinLookupListener as a QuickPayResponse. The request flows through doInBackground, fetchBins,
 * onPostExecute and dispatchResult to the listener. The raw JSON, a PayuResult and, for status 1,
 * a BinDetails are carried together. Status 0 becomes an error carrying the server's data text,
 * and a malformed or incomplete reply becomes a JSON error. Network failures are only logged and
 * leave the PayuResult without a code.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.india.Interfaces.BinLookupListener;
import com.payu.india.Model.BinDetails;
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

/**
 * This class fetches the  BIN details for the given card
 */
public class BinLookupTask extends BaseAsyncTask {
    public final String tag = this.getClass().getSimpleName();
    /**
     * Called without a null check in dispatchResult, so it must be set before the task completes.
     */
    public BinLookupListener listener;

    public BinLookupTask(BinLookupListener listener) {
        this.listener = listener;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Only the first request is used.
        return fetchBins((QuickPayRequest) params[0]);
    }

    @Override
    public void onPostExecute(Object response) {
        dispatchResult((QuickPayResponse) response);
    }


    /**
     * Reads only params[0]; an empty call throws ArrayIndexOutOfBoundsException, which passes
     * every catch below.
     */
    public QuickPayResponse fetchBins(QuickPayRequest... params) {

        QuickPayResponse quickPayResponse = new QuickPayResponse();
        PayuResult payuResult = new PayuResult();

        InputStream is = null;
        try {
            QuickPayRequest request = params[0];
            URL url = null;
            int environment = request.getEnvironment();
            // Environments 1 and 2 resolve to the same endpoint; 0 and any unlisted value fall to
            // the default one.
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
            // Plain POST with the request's data only; no extra params are sent, unlike the
            // balance check.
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
                // The has check matters: for a reply with no status, optInt returns 0, yet that
                // reply matches neither branch, so the PayuResult stays uncoded and no BinDetails
                // is set.
                if (result.has("status") && result.optInt("status") == 0) {
                    payuResult.setCode(5050);
                    payuResult.setStatus("ERROR");
                    payuResult.setResult((result.optString("data") != null) ? result.optString("data") : "Something went wong.");
                } else if (result.optInt("status") == 1) {
                    //parse the result
                    payuResult.setCode(0);
                    payuResult.setStatus("SUCCESS");
                    BinDetails binDetails = new BinDetails();
                    // If data, bins_data or a required field (issuing_bank, bin, category,
                    // card_type, is_domestic) is missing, a JSONException is thrown, and the catch
                    // below turns the result into an error with no BinDetails attached.
                    JSONObject jsonDataObject = result.getJSONObject("data");
                    JSONObject binsData = jsonDataObject.getJSONObject("bins_data");
                    // Optional: when it is absent, the convenience-fee fields on BinDetails are
                    // left untouched.
                    JSONObject convenienceFeeData = binsData.optJSONObject("convenienceFeeData");
                    binDetails.setIssuingBank(binsData.getString("issuing_bank"));
                    binDetails.setBin(binsData.getString("bin"));
                    // card category - DC or CC
                    binDetails.setCategory(binsData.getString("category").equalsIgnoreCase("debitcard") ? "DC" : "CC");
                    binDetails.setCardType(binsData.getString("card_type"));
                    // These opt flags count as true only when the value reads as 1; a missing key
                    // reads as 0 and so as false.
                    binDetails.setZeroRedirectSupported(binsData.optInt("is_zero_redirect_supported") == 1);
                    binDetails.setOtpOnTheFly(binsData.optInt("is_otp_on_the_fly") == 1);
                    // This flag is compared as text, so both "1" and the number 1 give true, while
                    // "true" gives false.
                    binDetails.setAtmPinCard(binsData.optString("is_atmpin_card").contentEquals("1"));
                    binDetails.setSiSupported(binsData.optInt("is_si_supported") == 1);
                    binDetails.setPgId(binsData.optString("pgId"));
                    // Unlike the opt flags, is_domestic is required through getString, so its
                    // absence aborts the whole parse.
                    binDetails.setDomestic(binsData.getString("is_domestic").contentEquals("1"));
                    if (convenienceFeeData != null) {
                        // Fee and GST default to "0" when absent, while bankCode defaults to an
                        // empty string and binLevel to false.
                        binDetails.setConvenienceFee(convenienceFeeData.optString("convenienceFee", "0"));
                        binDetails.setGst(convenienceFeeData.optString("gst", "0"));
                        binDetails.setBankCode(convenienceFeeData.optString("bankCode"));
                        binDetails.setBinLevel(convenienceFeeData.optBoolean("binLevel"));
                    }
                    // Reached only after every required field was read, so a partly filled
                    // BinDetails is never set on the response.
                    quickPayResponse.setBinDetails(binDetails);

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
            // Only JSON failures get an error code; the other catches just log and leave the
            // PayuResult uncoded.
            payuResult.setCode(5014);
            payuResult.setStatus("ERROR");
            payuResult.setResult(e.getMessage());

        } finally {
            if (is != null) {
                PayuUtils.closeStream(is);
            }
            // Runs on every exit from the try block, so any returned response carries the
            // PayuResult, coded or not.
            quickPayResponse.setPayuResult(payuResult);
        }

        return quickPayResponse;
    }

    public void dispatchResult(QuickPayResponse quickPayResponse) {
        // The base class sees the result before the listener does.
        super.onPostExecute(quickPayResponse);
        listener.onBinLookupResponse(quickPayResponse);
    }
}
