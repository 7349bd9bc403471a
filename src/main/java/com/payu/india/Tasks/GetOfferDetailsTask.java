/*
 * Posts a transaction's data to the offers endpoint on a background thread, parses the JSON reply
 * into an OfferDetails and passes the resulting QuickPayResponse to the listener. doInBackground
 * runs fetchOffers on the first request, and onPostExecute forwards the response to deliverResult,
 * which calls the listener. fetchOffers buffers the whole body and keeps the raw JSON. It then
 * builds Offer objects through parseOffer, both for the top-level offers list and for each SKU's
 * own offers. parseOffer fills one Offer field by field and hands payment-method arrays to
 * parseOptionList, parseCardOptions and parseEmiBanks.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.india.Interfaces.OfferDetailsListener;
import com.payu.india.Model.ApiResult;
import com.payu.india.Model.CardBanks;
import com.payu.india.Model.CardNetworks;
import com.payu.india.Model.CardOptions;
import com.payu.india.Model.EmiBank;
import com.payu.india.Model.EmiOptions;
import com.payu.india.Model.Offer;
import com.payu.india.Model.OfferDetails;
import com.payu.india.Model.OfferDiscount;
import com.payu.india.Model.PaymentOption;
import com.payu.india.Model.QuickPayRequest;
import com.payu.india.Model.QuickPayResponse;
import com.payu.india.Model.SkuOffer;
import com.payu.india.Payu.HashGenerator;
import com.payu.india.Payu.SdkUtils;
import com.payu.india.Payu.RequestFactory.HttpMethod;
import com.payu.india.Payu.RequestFactory.RequestBuilder;
import com.payu.india.Tasks.base.BaseAsyncTask;
import com.payu.paymentparamhelper.SkuDetail;

import java.util.Objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the offers applicable to a transaction.
 */

public class GetOfferDetailsTask extends BaseAsyncTask {

    /**
     * Called once from deliverResult with the finished response, so it must be non-null by the
     * time the task completes.
     */
    public OfferDetailsListener listener;

    public GetOfferDetailsTask(OfferDetailsListener listener) {
        this.listener = listener;
    }

    /**
     * Only params[0] is used, and it must be a QuickPayRequest; an empty array throws
     * ArrayIndexOutOfBoundsException and any other type throws ClassCastException.
     */
    @Override
    public Object doInBackground(Object[] params) {
        return fetchOffers((QuickPayRequest) params[0]);
    }

    /**
     * fetchOffers either returns a newly built response or rethrows, so the value cast here is a
     * real QuickPayResponse whenever this runs.
     */
    @Override
    public void onPostExecute(Object quickPayResponse) {
        deliverResult((QuickPayResponse) quickPayResponse);
    }

    /**
     * Only params[0] is read. The ApiResult attached on every returned path is the one created at
     * the top. Success shows as a raw response and offer details being set, and both stay unset
     * when no connection is obtained or a caught exception happens before they are assigned.
     */
    public QuickPayResponse fetchOffers(QuickPayRequest... params) {
        QuickPayResponse quickResponse = new QuickPayResponse();
        URL url;
        ApiResult result = new ApiResult();
        // Declared outside the try so each catch branch and the cleanup after the try can close
        // it; it stays null until a connection is obtained.
        InputStream inputStream = null;
        try {
            // environment 2 selects the sandbox, everything else the live host
            switch (params[0].getEnvironment()) {
                case 2:
                    url = new URL("https://sandbox.paysdk.example/");
                    break;
                default:
                    url = new URL("https://api.paysdk.example/");
                    break;
            }
            RequestBuilder requestBuilder = new RequestBuilder().setHttpMethod(HttpMethod.POST)
                    .setUrl(url + "offers/transactions").setPostData(params[0].getData())
                    .setHeaders(HashGenerator.getInstance().getHashHeaders("get_all_offer_details"))
                    .setContentType("application/json");
            // A null connection skips all reading and parsing, and the response is returned with
            // only the result attached.
            URLConnection connection = SdkUtils.getHttpsApiConnection(requestBuilder.build());
            if (connection != null) {
                inputStream = connection.getInputStream();
                ByteArrayOutputStream response = new ByteArrayOutputStream();

                // The whole body is buffered before parsing, because JSONObject needs the complete
                // text. It is decoded as UTF-8 once, so no character is split between reads.
                byte[] responseBuffer = new byte[1024];

                int bytesRead;

                // read returns -1 at end of stream, and only bytesRead bytes are copied each pass.
                // A final short read of 300 bytes therefore copies 300 bytes and leaves out the
                // other 724 stale bytes in the buffer.
                while ((bytesRead = inputStream.read(responseBuffer)) != -1) {

                    response.write(responseBuffer, 0, bytesRead);
                }
                // Text that is not a JSON object throws JSONException, caught below, and the raw
                // response then stays unset.
                JSONObject jsonObject = new JSONObject(response.toString("UTF-8"));
                // The raw JSON is stored before any field is read, so it survives even if a later
                // parsing step throws a caught JSONException.
                quickResponse.setRawResponse(jsonObject);

                // optJSONObject returns null when result is missing or not an object, and in that
                // case no OfferDetails is attached at all.
                JSONObject offers = jsonObject.optJSONObject("result");
                OfferDetails offerDetails = new OfferDetails();
                if (offers != null) {
                    // optBoolean gives false when the flag is missing or not a boolean.
                    offerDetails.setUserPersonalized(offers.optBoolean("isUserPersonalizedOffersAvailable"));
                    JSONArray offersArray = offers.optJSONArray("offers");
                    // A missing or empty offers array leaves the offer list unset rather than
                    // setting it to an empty list.
                    if (offersArray != null && offersArray.length() > 0) {
                        ArrayList<Offer> offersList = new ArrayList();
                        for (int i = 0; i < offersArray.length(); i++) {
                            // getJSONObject throws JSONException for an element that is not an
                            // object. That aborts the whole parse through the catch below, before
                            // setOfferDetails runs, so none of the offers built so far are
                            // returned.
                            JSONObject offerObject = offersArray.getJSONObject(i);
                            Offer offer = new Offer();
                            parseOffer(offer, offerObject);
                            offersList.add(offer);
                        }
                        offerDetails.setOffers(offersList);
                    }

                    JSONObject skusDetail = offers.optJSONObject("skusDetail");
                    // Unlike the top-level offers, the SKU list is set, possibly empty, whenever
                    // skusDetail exists.
                    if (skusDetail!=null){
                        JSONArray skuArray = skusDetail.optJSONArray("skus");
                        ArrayList<SkuOffer> skusOfferList = new ArrayList<>();
                        // Putting the null check in the loop condition makes a missing skus array
                        // give zero iterations.
                        for(int i=0; skuArray != null && i<skuArray.length();i++){
                            SkuOffer skuOffer = new SkuOffer();
                            JSONObject jsonSkuObject = skuArray.optJSONObject(i);
                             JSONArray skuOfferArray= jsonSkuObject.optJSONArray("offers");
                             // SKUs with no offers are dropped, so three SKUs where only the
                             // second has offers give a one-element list.
                             if(skuOfferArray != null && skuOfferArray.length()>0){
                                 SkuDetail skuDetail = new SkuDetail();
                                 String skuId = jsonSkuObject.optString("skuId");
                                 String skuAmount = jsonSkuObject.optString("skuAmount");
                                 // optInt gives 0 when quantity is missing or not numeric; skuId
                                 // and skuAmount fall back to empty strings.
                                 int quantity = jsonSkuObject.optInt("quantity");
                                 ArrayList<Offer> skuOffersList = new ArrayList<>();
                                 for(int j=0; j<skuOfferArray.length(); j++){
                                     JSONObject jsonSkuOfferObject = skuOfferArray.getJSONObject(j);
                                     Offer skuSpecificOffer = new Offer();
                                     parseOffer(skuSpecificOffer, jsonSkuOfferObject);
                                     skuOffersList.add(skuSpecificOffer);
                                 }
                                 skuDetail.setSkuId(skuId);
                                 skuDetail.setSkuAmount(skuAmount);
                                 skuDetail.setQuantity(quantity);
                                 skuOffer.setOffers(skuOffersList);
                                 skuOffer.setSkuDetail(skuDetail);
                                 skusOfferList.add(skuOffer);
                             }
                        }
                        offerDetails.setSkuOffers(skusOfferList);
                    }
                    quickResponse.setOfferDetails(offerDetails);
                }
                SdkUtils.closeStream(inputStream);
            }
        } catch (ProtocolException e) {
            if (inputStream != null) {
                SdkUtils.closeStream(inputStream);
                quickResponse.setPayuResult(result);
                return quickResponse;
            } else {
                quickResponse.setPayuResult(result);
                return quickResponse;
            }
        } catch (IOException e) {
            if (inputStream != null) {
                SdkUtils.closeStream(inputStream);
                quickResponse.setPayuResult(result);
                return quickResponse;
            } else {
                quickResponse.setPayuResult(result);
                return quickResponse;
            }
        } catch (JSONException e) {
            if (inputStream != null) {
                SdkUtils.closeStream(inputStream);
                quickResponse.setPayuResult(result);
                return quickResponse;
            } else {
                quickResponse.setPayuResult(result);
                return quickResponse;
            }
        } catch (Throwable e) {
            if (inputStream != null) {
                SdkUtils.closeStream(inputStream);
            }
            throw e;
        }
        if (inputStream != null) {
            SdkUtils.closeStream(inputStream);
        }
        quickResponse.setPayuResult(result);
        return quickResponse;
    }

    /**
     * Deliver the compute result back to the caller
     */

    public void deliverResult(QuickPayResponse quickPayResponse) {

        // The base class's completion handling runs before the listener sees the response.
        super.onPostExecute(quickPayResponse);
        listener.onResult(quickPayResponse);
    }

    /**
     * Builds a PaymentOption tagged with the given payment mode, reading the code key (not
     * paymentCode as parseOptionList does). Missing title or code gives empty strings. Used for
     * card networks and banks.
     */
    public final PaymentOption parseOption(JSONObject option, String paymentMode) {
        PaymentOption paymentOption = new PaymentOption();
        paymentOption.setPaymentType(paymentMode);
        paymentOption.setTitle(option.optString("title"));
        paymentOption.setCode(option.optString("code"));
        return paymentOption;
    }

    /**
     * Builds PaymentOptions from the array under key, reading paymentCode for the code and tagging
     * each with key. A missing array gives an empty list, and non-object elements are logged and
     * skipped, so [obj, 5, obj] gives two options.
     */
    public final ArrayList parseOptionList(String key, JSONObject offer) {
        JSONObject option;
        ArrayList<PaymentOption> paymentOptionslist = new ArrayList();
        JSONArray optionArray = offer.optJSONArray(key);
        for (int i = 0; optionArray != null && i < optionArray.length(); i++) {
            try {
                option = optionArray.getJSONObject(i);
            } catch (JSONException e) {
                Log.d(getClass().getSimpleName(), "Exception " + e.getMessage());
                continue;
            }
            PaymentOption paymentOption = new PaymentOption();
            paymentOption.setPaymentType(key);
            paymentOption.setTitle(option.optString("title"));
            paymentOption.setCode(option.optString("paymentCode"));
            paymentOptionslist.add(paymentOption);
        }
        return paymentOptionslist;
    }

    /**
     * Collects networks and banks from every element of the card array under key into two flat
     * lists. When key is creditCard they are stored as credit lists on the shared holders,
     * otherwise as debit lists. parseOffer passes the same holders to the credit and debit calls,
     * so the debit call keeps the credit lists, and each call replaces the offer's CardOptions
     * with a new one wrapping those holders.
     */
    public final void parseCardOptions(String key, JSONObject offer, CardNetworks cardNetwork, CardBanks cardBanks, Offer offerObj) {
        ArrayList<PaymentOption> networkList = new ArrayList();
        ArrayList<PaymentOption> bankList = new ArrayList();
        JSONObject creditCardObject;
        JSONArray creditCardArray = offer.optJSONArray(key);
        for (int i = 0; creditCardArray != null && i < creditCardArray.length(); i++) {
            // A JSONException ends only the current element. Networks already added from it stay
            // in the list, and the loop goes on with the later elements.
            try {
                creditCardObject = creditCardArray.getJSONObject(i);
                JSONArray networks = creditCardObject.optJSONArray("networks");
                JSONArray banks = creditCardObject.optJSONArray("banks");
                for (int j = 0; networks != null && j < networks.length(); j++) {
                    networkList.add(parseOption(networks.getJSONObject(j), key));
                }
                for (int k = 0; banks != null && k < banks.length(); k++) {
                    bankList.add(parseOption(banks.getJSONObject(k), key));
                }
            } catch (JSONException e) {
                Log.d(getClass().getSimpleName(), "JSONException " + e.getMessage());
            }
        }
        if (Objects.equals(key, "creditCard")) {
            cardNetwork.setCreditNetworks(networkList);
            cardBanks.setCreditBanks(bankList);
        } else {
            cardNetwork.setDebitNetworks(networkList);
            cardBanks.setDebitBanks(bankList);
        }
        CardOptions cardOptions = new CardOptions();
        cardOptions.setBanks(cardBanks);
        cardOptions.setNetworks(cardNetwork);
        offerObj.setCardOptions(cardOptions);
    }

    /**
     * Reads emi[key].banks into EmiBank entries, each tagged with key and holding its bankCode and
     * its tenure options, with code from paymentCode and title from title. A missing key object or
     * banks array gives an empty list.
     */
    public final ArrayList<EmiBank> parseEmiBanks(String key, JSONObject emibanks) {
        JSONArray bankArray;
        JSONObject banks = emibanks.optJSONObject(key);
        EmiBank emiBank = null;
        ArrayList<EmiBank> banksList = new ArrayList();
        if (banks != null) {
            bankArray = banks.optJSONArray("banks");
            for (int i = 0; bankArray != null && i < bankArray.length(); i++) {
                JSONObject bankObject = bankArray.optJSONObject(i);
                emiBank = new EmiBank();
                emiBank.setType(key);
                emiBank.setBankCode(bankObject.optString("bankCode"));
                ArrayList<PaymentOption> tenureOptionsList = new ArrayList();
                JSONArray tenureOptions = bankObject.optJSONArray("tenureOption");
                for (int j = 0; tenureOptions != null && j < tenureOptions.length(); j++) {
                    PaymentOption tenureOption = new PaymentOption();
                    JSONObject tenureObject = tenureOptions.optJSONObject(j);
                    tenureOption.setCode(tenureObject.optString("paymentCode"));
                    tenureOption.setTitle(tenureObject.optString("title"));
                    tenureOptionsList.add(tenureOption);
                }
                emiBank.setTenureOptions(tenureOptionsList);
                banksList.add(emiBank);
            }
        }
        return banksList;
    }

    /**
     * Copies one offer JSON object into offerLocal. Scalar fields use opt getters, so missing keys
     * give empty strings, false or 0 rather than errors. A JSONException stops filling at the
     * failing step and is logged, and the caller still adds the partly filled offer.
     */
    public final void parseOffer(Offer offerLocal, JSONObject offer) {
        try {
            offerLocal.setType(offer.optString("type"));
            offerLocal.setOfferKey(offer.optString("offerKey"));
            offerLocal.setTitle(offer.optString("title"));
            offerLocal.setDescription(offer.optString("description"));
            offerLocal.setTnc(offer.optString("tnc"));
            offerLocal.setTncLink(offer.optString("tncLink"));
            // A JSON 500 or "500" both become 500.0; a missing, null or non-numeric
            // minTxnAmount or maxTxnAmount gives 0.
            offerLocal.setMinTxnAmount(SdkUtils.getAmount(offer, "minTxnAmount"));
            offerLocal.setMaxTxnAmount(SdkUtils.getAmount(offer, "maxTxnAmount"));
            offerLocal.setOfferType(offer.optString("offerType"));
            offerLocal.setValidFrom(offer.optString("validFrom"));
            offerLocal.setValidTo(offer.optString("validTo"));
            offerLocal.setSkuOffer(offer.optBoolean("isSkuOffer"));
            offerLocal.setAllPaymentMethodsAvailable(offer.optBoolean("isAllPaymentMethodsAvailable"));
            offerLocal.setOfferCategory(SdkUtils.getStringValue(offer, "offerCategory"));
            offerLocal.setAmount(SdkUtils.getAmount(offer, "amount"));
            offerLocal.setDiscount(SdkUtils.getAmount(offer, "discount"));
            offerLocal.setDiscountedAmount(SdkUtils.getAmount(offer, "discountedAmount"));
            OfferDiscount offerDiscount = new OfferDiscount();
            // discountDetail's three amounts are read with get, so each must be present or a
            // JSONException skips the detail and every field after it. A JSON null equals null and
            // maps to 0, while 12.5 or "12.5" parses to 12.5.
            if (offer.optJSONObject("discountDetail") != null) {
                JSONObject offerDiscountObj = offer.getJSONObject("discountDetail");
                offerDiscount.setMaxDiscount(Double.parseDouble(!offerDiscountObj.get("maxDiscount").equals(null) ? offerDiscountObj.get("maxDiscount").toString() : "0"));
                // The percentage is kept as text, unlike the numeric amounts around it.
                offerDiscount.setDiscountPercentage(offerDiscountObj.optString("discountPercentage"));
                offerDiscount.setDiscount(Double.parseDouble(!offerDiscountObj.get("discount").equals(null) ? offerDiscountObj.get("discount").toString() : "0"));
                offerDiscount.setDiscountType(offerDiscountObj.optString("discountType"));
                offerDiscount.setDiscountedAmount(Double.parseDouble(!offerDiscountObj.get("discountedAmount").equals(null) ? offerDiscountObj.get("discountedAmount").toString() : "0"));
                offerLocal.setDiscountDetail(offerDiscount);
            }
            offerLocal.setNoCostEmi(offer.optBoolean("isNoCostEmi"));
            // Shared by the credit and debit parses below, so a single CardOptions ends up holding
            // both sides.
            CardBanks cardBanks = new CardBanks();
            CardNetworks cardNetwork = new CardNetworks();
            if (offer.optJSONArray("creditCard") != null) {
                parseCardOptions("creditCard", offer, cardNetwork, cardBanks, offerLocal);
            }
            if (offer.optJSONArray("debitCard") != null) {
                parseCardOptions("debitCard", offer, cardNetwork, cardBanks, offerLocal);
            }
            if (offer.optJSONArray("netBanking") != null) {
                offerLocal.setNetBanking(parseOptionList("netBanking", offer));
            }
            if (offer.optJSONArray("wallet") != null) {
                offerLocal.setWallet(parseOptionList("wallet", offer));
            }
            if (offer.optJSONArray("upi") != null) {
                offerLocal.setUpi(parseOptionList("upi", offer));
            }
            // The keys are lower-cased before lookup, so the JSON must use bnpl, clw and emi.
            if(offer.optJSONArray("BNPL".toLowerCase()) != null){
                offerLocal.setBnpl(parseOptionList("BNPL".toLowerCase(), offer));
            }
            if(offer.optJSONArray("clw".toLowerCase()) != null){
                offerLocal.setClw(parseOptionList("clw".toLowerCase(), offer));
            }
            // Whenever the emi object exists, both EMI lists are set, each possibly empty.
            if (offer.optJSONObject("EMI".toLowerCase()) != null) {
                JSONObject emi = offer.optJSONObject("EMI".toLowerCase());
                EmiOptions emiOptions = new EmiOptions();
                emiOptions.setDebitCardBanks(parseEmiBanks("debitCard", emi));
                emiOptions.setCreditCardBanks(parseEmiBanks("creditCard", emi));
                offerLocal.setEmi(emiOptions);
            }
        } catch (JSONException e) {
            Log.d("PaySdk", Objects.requireNonNull(e.getMessage()));
        }
    }
}
