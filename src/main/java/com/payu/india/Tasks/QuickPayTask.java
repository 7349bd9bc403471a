/*
 * Fetches a user's saved payment options and recommended payment tiles in the background, then
 * delivers them to a listener. doInBackground sends a POST to the recommendation fetch endpoint on
 * the sandbox or production host and reads the whole reply. It then fills a QuickPayResponse from
 * result.savedPaymentOptions and result.tiles, using parseSavedOptions and parseTiles to append
 * into lists it creates. The outcome is recorded as a PayuResult code and status on that response.
 * onPostExecute passes the response to the listener unless the task was cancelled.
 */
package com.payu.india.Tasks;

import android.util.Log;

import com.payu.india.Interfaces.QuickPayListener;
import com.payu.india.Model.PayuResult;
import com.payu.india.Model.QuickPay.PaymentTile;
import com.payu.india.Model.QuickPay.SavedPaymentOption;
import com.payu.india.Model.QuickPayRequest;
import com.payu.india.Model.QuickPayResponse;
import com.payu.india.Payu.HashGenerator;
import com.payu.india.Payu.PayuUtils;
import com.payu.india.Payu.RequestFactory.HttpMethod;
import com.payu.india.Payu.RequestFactory.RequestBuilder;
import com.payu.india.Tasks.base.BaseAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickPayTask extends BaseAsyncTask<QuickPayRequest, Void, QuickPayResponse> {

	/**
	 * Built from the runtime class, so a subclass logs under its own simple name.
	 */
	public final String logTag = getClass().getSimpleName();
	/**
	 * Must be non-null, because onPostExecute calls it without a check.
	 */
	public final QuickPayListener listener;

	public QuickPayTask(QuickPayListener listener) {
		this.listener = listener;
	}

	@Override
	public QuickPayResponse doInBackground(QuickPayRequest... quickPayRequests) {
		Log.d(logTag, "doInBackground");
		QuickPayResponse quickPayResponse = new QuickPayResponse();
		PayuResult payuResult = new PayuResult();
		InputStream inputStream = null;
		try {
			QuickPayRequest quickPayRequest = quickPayRequests[0];
			URL url;
			int env = quickPayRequest.getEnvironment();
			// environment 2 uses the sandbox host, every other value the production host
			if (env == 2) {
				url = new URL("https://sandbox.payu.in/");
			} else {
				url = new URL("https://api.payu.in/");
			}
			RequestBuilder builder = new RequestBuilder();
			URLConnection connection = PayuUtils.getHttpsApiConnection(builder.setHttpMethod(HttpMethod.POST)
					.setUrl(url + "recommendation/v1/fetch")
					.setPostData(quickPayRequest.getData())
					.setHeaders(HashGenerator.getInstance().getHashHeaders("quickPayEvent"))
					.setContentType("application/json")
					.build());
			// When no connection is returned, nothing is parsed and the response carries the
			// untouched PayuResult created above.
			if (connection != null) {
				inputStream = connection.getInputStream();

				byte[] byteArray = new byte[1024];
				StringBuilder stringBuilder = new StringBuilder();
				int read;
				while ((read = inputStream.read(byteArray)) != -1) {
					stringBuilder.append(new String(byteArray, 0, read));
				}
				JSONObject jsonObject;
				jsonObject = new JSONObject(stringBuilder.toString());
				// Both "result" and "savedPaymentOptions" are required here; if either is missing,
				// getJSONObject throws and the result code becomes 5014.
				JSONObject result = jsonObject.getJSONObject("result");
				JSONObject savedPaymentOptions = result.getJSONObject("savedPaymentOptions");
				ArrayList<SavedPaymentOption> savedPaymentOptionList = new ArrayList<>();
				// Each mode is parsed only when its key holds a non-empty array. The fixed order
				// cc, dc, nb, upi, bnpl, cashcard sets the order of the combined list, and each
				// key is stored as the option's payment mode.
				if (hasNonEmptyArray(savedPaymentOptions, "cc")) {
					parseSavedOptions(savedPaymentOptions.getJSONArray("cc"), savedPaymentOptionList, "cc");
				}
				if (hasNonEmptyArray(savedPaymentOptions, "dc")) {
					parseSavedOptions(savedPaymentOptions.getJSONArray("dc"), savedPaymentOptionList, "dc");
				}
				if (hasNonEmptyArray(savedPaymentOptions, "nb")) {
					parseSavedOptions(savedPaymentOptions.getJSONArray("nb"), savedPaymentOptionList, "nb");
				}
				if (hasNonEmptyArray(savedPaymentOptions, "upi")) {
					parseSavedOptions(savedPaymentOptions.getJSONArray("upi"), savedPaymentOptionList, "upi");
				}
				if (hasNonEmptyArray(savedPaymentOptions, "BNPL".toLowerCase())) {
					parseSavedOptions(savedPaymentOptions.getJSONArray("BNPL".toLowerCase()), savedPaymentOptionList, "BNPL".toLowerCase());
				}
				if (hasNonEmptyArray(savedPaymentOptions, "cashcard")) {
					parseSavedOptions(savedPaymentOptions.getJSONArray("cashcard"), savedPaymentOptionList, "cashcard");
				}
				quickPayResponse.setSavedPaymentOptions(savedPaymentOptionList);
				ArrayList<PaymentTile> tileList = new ArrayList<>();
				// Tiles are optional; when the key is absent, setTiles is never called.
				if (result.has("tiles")) {
					tileList = parseTiles(result.getJSONArray("tiles"), tileList);
					quickPayResponse.setTiles(tileList);
				}

				Log.d(logTag, " payuResponse successfully parsed");
				// A top-level status of "0" marks an error even though the data above was parsed
				// and kept. In that case code 5019 carries the server's msg, and a missing msg
				// throws into the 5014 branch.
				if (jsonObject.has("status") && jsonObject.getString("status").contentEquals("0")) {
					payuResult = new PayuResult();
					payuResult.setCode(5019);
					payuResult.setStatus("ERROR");
					payuResult.setResult(jsonObject.getString("msg"));
				} else {
					payuResult.setCode(0);
					payuResult.setResult("Data fetched successfully");
					payuResult.setStatus("SUCCESS");
				}
				PayuUtils.closeStream(inputStream);
			}
		} catch (MalformedURLException ex) {
			Log.d(logTag, " MalformedURLException" + ex.getMessage());
			payuResult.setCode(5022);
			payuResult.setStatus("ERROR");
			payuResult.setResult(ex.getMessage());
		} catch (IOException e) {
			Log.d(logTag, " MalformedURLException" + e.getMessage());
			payuResult.setCode(5016);
			payuResult.setStatus("ERROR");
			payuResult.setResult(e.getMessage());
		} catch (JSONException je) {
			Log.d(logTag, " JSONException" + je.getMessage());
			payuResult.setCode(5014);
			payuResult.setStatus("ERROR");
			payuResult.setResult(je.getMessage());
		} finally {
			if (inputStream != null)
				PayuUtils.closeStream(inputStream);
		}
		// A cancelled task returns null; onPostExecute then skips the listener as well.
		if (isCancelled())
			return null;
		quickPayResponse.setPayuResult(payuResult);
		return quickPayResponse;
	}

	/**
	 * Returns true only for a JSONArray with at least one element. A key mapped to a non-array
	 * value yields false instead of throwing.
	 */
	private boolean hasNonEmptyArray(JSONObject jsonObject, String key) {
		return jsonObject.has(key) && jsonObject.optJSONArray(key) != null
				&& jsonObject.optJSONArray(key).length() != 0;
	}


	/**
	 * Each element has its own try, so a non-object entry is logged and skipped while later tiles
	 * are still added. Missing fields become "" or false through the opt getters, and paymentMode
	 * is lowercased before it is mapped to a payment type.
	 */
	public final ArrayList<PaymentTile> parseTiles(JSONArray jsonArray, ArrayList<PaymentTile> tiles) {
		PaymentTile tile;
		for (int i = 0, size = jsonArray.length(); i < size; i++) {
			try {
				tile = new PaymentTile();
				JSONObject objectInArray = jsonArray.getJSONObject(i);
				tile.setPaymentType(PayuUtils.getPaymentType(objectInArray.optString("paymentMode").toLowerCase()));
				tile.setIbiboCode(objectInArray.optString("ibiboCode"));
				tile.setAction(objectInArray.optString("action"));
				tile.setTag(objectInArray.optString("tag"));
				tile.setUserInfo(objectInArray.optString("userInfo"));
				tile.setPaymentInfo(objectInArray.optString("paymentInfo"));
				tile.setEligibilityCheck(objectInArray.optBoolean("eligibilityCheck"));
				tile.setEligibleAmount(objectInArray.optString("eligibleAmount"));
				tile.setTitle(objectInArray.optString("title"));
				tile.setMsg(objectInArray.optString("msg"));
				tiles.add(tile);
			} catch (JSONException je) {
				Log.d(logTag, " JSONException" + je.getMessage());
			}
		}
		return tiles;
	}

	/**
	 * The try wraps the whole loop, so the first non-object entry stops parsing; options added
	 * before it stay in the list. A missing pgId reads as 0 and is stored as "0".
	 */
	public final void parseSavedOptions(JSONArray jsonArray, ArrayList<SavedPaymentOption> savedPaymentOptionList, String source) {
		SavedPaymentOption savedPaymentOption;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				savedPaymentOption = new SavedPaymentOption();
				JSONObject objectInArray = jsonArray.getJSONObject(i);
				savedPaymentOption.setPgId(String.valueOf(objectInArray.optInt("pgId")));
				savedPaymentOption.setPgTitle(objectInArray.optString("pgTitle"));
				savedPaymentOption.setPgDetails(objectInArray.optString("pgDetails"));
				savedPaymentOption.setIbiboCode(objectInArray.optString("ibiboCode"));
				savedPaymentOption.setUserCredentials(objectInArray.optString("userCredentials"));
				savedPaymentOption.setPgDisplay(objectInArray.optBoolean("pgDisplay"));
				savedPaymentOption.setPgUp(objectInArray.optBoolean("pgUP"));
				savedPaymentOption.setTokenTxn(objectInArray.optBoolean("tokenTxn"));
				savedPaymentOption.setPhoneNumber(objectInArray.optString("phoneNumber"));
				savedPaymentOption.setPaymentMode(source);
				savedPaymentOptionList.add(savedPaymentOption);
			}
		} catch (JSONException je) {
			Log.d(logTag, " JSONException" + je.getMessage());
		}

	}

	@Override
	public void onPostExecute(QuickPayResponse quickPayResponse) {
		super.onPostExecute(quickPayResponse);
		Log.d(logTag, " onPostExecute " + quickPayResponse);
		if (!isCancelled()) {
			Log.d(logTag, " onPostExecute QuickPayTask not cancelled" + quickPayResponse);
			listener.onQuickPayResponse(quickPayResponse);
		}
	}
}
