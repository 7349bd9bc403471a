/*
 * Posts an offer-validation request on a background task, reads the JSON reply and maps it into a
 * ValidateOfferDetails held by a QuickPayResponse, which is then handed to the listener.
 * doInBackground runs validateOffer with the first request, and onPostExecute passes that result
 * to deliverResponse, which runs the base-class step and then notifies the listener. validateOffer
 * picks the base URL from the request's environment, posts the request data, reads the whole body,
 * and uses parseOffers and parseOffer for each offers array, both at the top level and inside each
 * SKU.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.india.Interfaces.ValidateOfferListener;
import com.payu.india.Model.Offer;
import com.payu.india.Model.OfferDiscount;
import com.payu.india.Model.QuickPayRequest;
import com.payu.india.Model.QuickPayResponse;
import com.payu.india.Model.TaskResult;
import com.payu.india.Model.validateOffer.SkuOffer;
import com.payu.india.Model.validateOffer.ValidateOfferDetails;
import com.payu.india.Payu.HashGenerator;
import com.payu.india.Payu.SdkUtils;
import com.payu.india.Payu.RequestFactory.HttpMethod;
import com.payu.india.Payu.RequestFactory.RequestBuilder;
import com.payu.india.Tasks.base.BaseAsyncTask;
import com.payu.paymentparamhelper.DiscountDetail;
import com.payu.paymentparamhelper.SkuDetail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class validates an offer and returns the parsed response
 * */
public class ValidateOfferTask extends BaseAsyncTask {

    /**
     * Receives the result of each run through deliverResponse; the constructor stores whatever it
     * is given.
     */
    public ValidateOfferListener listener;

    public ValidateOfferTask(ValidateOfferListener listener) {
        this.listener = listener;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Only the first request is read.
        return validateOffer((QuickPayRequest) params[0]);
    }

    @Override
    public void onPostExecute(Object response) {
        // The cast holds because doInBackground returns the QuickPayResponse built by
        // validateOffer, which is returned even after a caught failure.
        deliverResponse((QuickPayResponse) response);
    }

    /**
     * Runs the base class's post-execute step first, so the listener is called only after that
     * step has finished.
     */
    public void deliverResponse(QuickPayResponse response) {
        super.onPostExecute(response);
        this.listener.onValidateOfferResponse(response);
    }

    /**
     * Returns a response object instead of throwing for the three caught exception types: the
     * exception is only logged, and the caller gets whatever fields were set before the failure
     * plus the empty TaskResult.
     */
    public QuickPayResponse validateOffer(QuickPayRequest... params) {

        QuickPayResponse quickPayResponse = new QuickPayResponse();
        // Created empty and attached just before returning; nothing in this method fills it in.
        TaskResult taskResult = new TaskResult();
        InputStream inputStream = null;

        try {

            URL url;
            // Only the first request supplies the environment and data, so any extra requests
            // passed in are ignored.
            int env = params[0].getEnvironment();

            // Environment 2 picks the second base URL; 0 and every other value fall through to the
            // first, so an unknown code behaves like 0.
            if (env == 0) {
                url = new URL("https://api.payment.example/");
            } else if (env == 2) {
                url = new URL("https://sandbox.payment.example/");
            } else {
                url = new URL("https://api.payment.example/");
            }

            // The endpoint path is appended to the base URL's string form, which already ends in a
            // slash, giving exactly one slash between them. The headers come from the hash
            // generator, keyed by the command name.
            RequestBuilder builder = new RequestBuilder()
                    .setHttpMethod(HttpMethod.POST)
                    .setUrl(url + "offers/transactions/validate")
                    .setPostData(params[0].getData())
                    .setHeaders(HashGenerator.getInstance().getHashHeaders("validate_offer_details"))
                    .setContentType("application/json");

            // A null connection skips reading entirely, so the response then carries no raw JSON
            // and no details.
            URLConnection urlConnection = SdkUtils.getHttpsApiConnection(builder.build());

            if (urlConnection != null) {
                inputStream = urlConnection.getInputStream();

                // Decoded as UTF-8 once the whole body is read, so no character is split between
                // reads.
                ByteArrayOutputStream response = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];
                int length;

                // read returns -1 only at end of stream, and each pass copies just the bytes
                // actually filled; for example, a 2500-byte body read in full chunks gives writes
                // of 1024, 1024 and 452, with no stale buffer bytes added.
                while ((length = inputStream.read(buffer)) != -1) {
                    response.write(buffer, 0, length);
                }
                // A body that is not a JSON object throws JSONException here, before the raw
                // response is stored.
                JSONObject jsonObject = new JSONObject(response.toString("UTF-8"));

                quickPayResponse.setRawResponse(jsonObject);
                // With no result object the response carries only the raw JSON and no
                // ValidateOfferDetails.
                JSONObject result = jsonObject.optJSONObject("result");
                if (result != null) {

                    ValidateOfferDetails validateOfferDetails = new ValidateOfferDetails();
                    validateOfferDetails.setAmount(SdkUtils.getAmount(result, "amount"));
                    // A missing isValid reads as false.
                    validateOfferDetails.setValid(result.optBoolean("isValid"));
                    // isNull is true both for a missing key and for an explicit JSON null; a
                    // present value that is not an object makes getJSONObject throw, which
                    // abandons the rest of the parsing.
                    if (!result.isNull("totalDiscountDetail")) {
                        JSONObject totalDiscountDetail = result.getJSONObject("totalDiscountDetail");
                        validateOfferDetails.setTotalCashbackDiscount(SdkUtils.getAmount(totalDiscountDetail, "totalCashbackDiscount"));
                        validateOfferDetails.setTotalInstantDiscount(SdkUtils.getAmount(totalDiscountDetail, "totalInstantDiscount"));
                        validateOfferDetails.setTotalDiscountedAmount(SdkUtils.getAmount(totalDiscountDetail, "totalDiscountedAmount"));
                    }

                    if (result.optJSONArray("offers") != null) {
                        JSONArray offers = result.optJSONArray("offers");
                        if (offers != null) {
                            validateOfferDetails.setOffers(parseOffers(offers));
                        }

                    }

                    validateOfferDetails.setFailureReason(SdkUtils.getStringValue(result, "failureReason"));

                    // These totals are set after the ones from totalDiscountDetail, so when both
                    // objects exist the SKU totals replace them.
                    if (result.optJSONObject("skusDetail") != null) {
                        JSONObject skusDetailObject = result.optJSONObject("skusDetail");
                        JSONObject skusDiscountObject = skusDetailObject.optJSONObject("skusDiscountDetail");
                        validateOfferDetails.setTotalCashbackDiscount(SdkUtils.getAmount(skusDiscountObject, "totalCashbackDiscount"));
                        validateOfferDetails.setTotalInstantDiscount(SdkUtils.getAmount(skusDiscountObject, "totalInstantDiscount"));
                        validateOfferDetails.setTotalDiscountedAmount(SdkUtils.getAmount(skusDiscountObject, "totalDiscountedAmount"));

                        if (skusDetailObject.optJSONArray("skus") != null) {
                            List<SkuOffer> skusList = new ArrayList<>();
                            JSONArray skusArray = skusDetailObject.optJSONArray("skus");
                            int skusCount = 0;
                            // Walks the SKU array by index; each element builds a SkuDetail and a
                            // DiscountDetail, and the discount fields are left unset when
                            // skuTotalDiscountDetail is absent.
                            while (skusArray != null && skusCount < skusArray.length()) {
                                JSONObject skusObject = skusArray.optJSONObject(skusCount);
                                SkuDetail skuDetail = new SkuDetail();
                                skuDetail.setSkuId(skusObject.optString("skuId"));
                                skuDetail.setQuantity(skusObject.optInt("quantity"));
                                skuDetail.setSkuAmount(skusObject.optString("skuAmount"));
                                skuDetail.setName(skusObject.optString("name"));
                                skuDetail.setAutoApply(skusObject.optBoolean("autoApply"));

                                SkuOffer skuOffer = new SkuOffer();
                                JSONObject skusTotalObject = skusObject.optJSONObject("skuTotalDiscountDetail");
                                DiscountDetail discountDetail = new DiscountDetail();

                                if (skusTotalObject != null) {
                                    discountDetail.setTotalInstantDiscount(SdkUtils.getAmount(skusTotalObject, "totalInstantDiscount"));
                                    discountDetail.setTotalCashbackDiscount(SdkUtils.getAmount(skusTotalObject, "totalCashbackDiscount"));
                                    discountDetail.setTotalDiscountedAmount(SdkUtils.getAmount(skusTotalObject, "totalDiscountedAmount"));
                                }

                                skuOffer.setDiscountDetail(discountDetail);
                                skuOffer.setSkuDetail(skuDetail);
                                skuOffer.setValid(skusObject.optBoolean("isValid"));

                                // only SKUs that carry an offers array are collected
                                if (skusObject.optJSONArray("offers") != null) {
                                    JSONArray skuOffers = skusObject.optJSONArray("offers");
                                    if (skuOffers != null) {
                                        List<Offer> skuOfferList = parseOffers(skuOffers);
                                        skuOffer.setOffers(skuOfferList);
                                    }
                                    skusList.add(skuOffer);
                                }
                                skusCount++;
                            }

                            // Set even when no SKU qualified, so an existing skus array always
                            // yields a list, possibly empty, rather than null.
                            validateOfferDetails.setSkuOffers(skusList);
                        }
                    }

                    // A missing autoApply reads as false.
                    validateOfferDetails.setAutoApply(result.optBoolean("autoApply"));
                    quickPayResponse.setValidateOfferDetails(validateOfferDetails);

                }

                // The finally block closes the stream as well, which also covers the paths that
                // throw after the stream was opened.
                SdkUtils.closeStream(inputStream);
            }

        } catch (ProtocolException e) {
            // ProtocolException is caught before IOException because it is a subclass; in the
            // reverse order this clause would be unreachable and would not compile.
            Log.d(getClass().getSimpleName(), "ProtocalException " + e.getMessage());
        } catch (IOException e) {
            Log.d(getClass().getSimpleName(), "IOException " + e.getMessage());
        } catch (JSONException e) {
            Log.d(getClass().getSimpleName(), "JSONException " + e.getMessage());
        } finally {
            if (inputStream != null) {
                SdkUtils.closeStream(inputStream);
            }
        }
        // Attached after the try so that it reaches the caller whether parsing succeeded or not.
        quickPayResponse.setPayuResult(taskResult);
        return quickPayResponse;
    }

    /**
     * Entries that are not JSON objects make getJSONObject throw; the loop logs and skips them, so
     * [offerA, 5, offerB] yields two offers in their original order. An empty array gives an empty
     * list.
     */
    public final List<Offer> parseOffers(JSONArray offers) {
        List<Offer> offerList = new ArrayList<>();
        for (int i = 0; i < offers.length(); i++) {
            try {
                JSONObject jsonObject = offers.getJSONObject(i);
                Offer offer = parseOffer(jsonObject);
                offerList.add(offer);
            } catch (JSONException e) {
                Log.d(getClass().getSimpleName(), "JSONException " + e.getMessage());
            }
        }
        return offerList;
    }

    /**
     * Missing string fields become empty strings and missing booleans false, by org.json's opt
     * defaults; maxDiscountPerTxn uses optDouble, so a missing value becomes NaN rather than 0.
     */
    public final Offer parseOffer(JSONObject jsonObject) {
        Offer offer = new Offer();
        offer.setOfferKey(jsonObject.optString("offerKey"));
        String offerType = jsonObject.optString("offerType");
        offer.setOfferType(offerType);
        offer.setTitle(jsonObject.optString("title"));
        offer.setDescription(jsonObject.optString("description"));
        offer.setValidFrom(jsonObject.optString("validFrom"));
        offer.setValidTo(jsonObject.optString("validTo"));
        offer.setTnc(jsonObject.optString("tnc"));
        offer.setTncLink(jsonObject.optString("tncLink"));
        offer.setDiscountType(jsonObject.optString("discountType"));
        offer.setOfferPercentage(jsonObject.optString("offerPercentage"));
        offer.setMaxDiscountPerTxn(jsonObject.optDouble("maxDiscountPerTxn"));
        // A number or a numeric string; a missing, null or non-numeric maxTxnAmount gives 0.
        double maxTxnAmount = SdkUtils.getAmount(jsonObject, "maxTxnAmount");
        offer.setMaxTxnAmount(maxTxnAmount);
        // minTxnAmount follows the same rule as maxTxnAmount.
        double minTxnAmount = SdkUtils.getAmount(jsonObject, "minTxnAmount");
        offer.setMinTxnAmount(minTxnAmount);
        offer.setStatus(jsonObject.optString("status"));
        offer.setNoCostEmi(jsonObject.optBoolean("isNce"));
        offer.setValid(jsonObject.optBoolean("isValid"));
        offer.setOfferCategory(jsonObject.optString("offerCategory"));
        offer.setSkuOffer(jsonObject.optBoolean("isSkuOffer"));
        offer.setAllPaymentMethodsAvailable(jsonObject.optBoolean("isAllPaymentMethodsAvailable"));
        offer.setDisallowTransactionInvalidOffer(jsonObject.optBoolean("disallowTransactionInvalidOffer"));
        offer.setAmount(SdkUtils.getAmount(jsonObject, "amount"));
        offer.setDiscount(SdkUtils.getAmount(jsonObject, "discount"));
        offer.setDiscountedAmount(SdkUtils.getAmount(jsonObject, "discountedAmount"));

        // The discount and discounted amount are read again into a separate OfferDiscount that
        // carries the same offerType, so it matches the amounts already set on the offer.
        OfferDiscount offerDiscount = new OfferDiscount();
        offerDiscount.setDiscount(SdkUtils.getAmount(jsonObject, "discount"));
        offerDiscount.setOfferType(offerType);
        offerDiscount.setDiscountedAmount(SdkUtils.getAmount(jsonObject, "discountedAmount"));

        offer.setDiscountDetail(offerDiscount);

        return offer;
    }




}
