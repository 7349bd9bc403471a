/*
 * Turns each API call into two steps. A public method builds a signing string from the request's
 * post data and hands it, with a hashName, to the caller's HashGenerationListener. That listener's
 * callback then invokes the matching run method. The run method gives the signed map and the
 * merchant key to the shared HashGenerator instance, writes the request's post data into params
 * and starts a task on a fresh copy of params. The shown tasks fetch their headers from the same
 * HashGenerator by hashName, so the hashes must be stored before a task starts, and nothing is
 * sent until the signer calls back.
 */
package com.payu.india.Tasks;

import com.payu.india.Interfaces.DeleteSavedOptionsListener;
import com.payu.india.Interfaces.EmiListener;
import com.payu.india.Interfaces.IfscListener;
import com.payu.india.Interfaces.QuickPayListener;
import com.payu.india.Interfaces.ValidateOfferListener;
import com.payu.india.Model.QuickPayRequest;

import java.util.HashMap;

/**
 * Each public call asks the caller's HashGenerationListener to sign the request, then its run
 * method stores the hashes and starts the matching task. All run methods write into the one shared
 * params object, so its data holds whichever request was set last; each task gets a copy of it.
 */
public class ApiRequestManager {

	/**
	 * Set only by runQuickPay and replaced on each such call, so cancel reaches just the most
	 * recent quick-pay task; every other task is started without a reference being kept.
	 */
	public QuickPayTask currentTask;

	/**
	 * Handed to HashGenerator.setHashes together with each signed map in every run method.
	 */
	public String key;

	/**
	 * Shared template: its environment and extra params go into every task's copy, and its data is
	 * overwritten by each run method except runFetchIfsc.
	 */
	public QuickPayRequest params;

	public ApiRequestManager(String key, QuickPayRequest params) {
		this.key = key;
		this.params = params;
	}

	/**
	 * sessionData is not part of the signing string; it is carried through the callback and given
	 * to ResendOtpTask as it is. The string is built from the same post data that
	 * runResendSignInOtp later puts into params, so the signature covers the body that is sent.
	 */
	public void resendSignInOtp(final com.payu.india.Model.QuickPay.OtpRequest req, final HashMap sessionData, com.payu.india.Interfaces.HashGenerationListener signer, final QuickPayListener listener) {
		HashMap<String, String> map = new HashMap();
		String hashString = com.payu.india.Payu.HashGenerator.getInstance().getSigningString(req.getPostData());
		map.put("signing_string", hashString);
		map.put("hashName", "resend_sign_in_otp");
		// The callback captures req and listener, and each time the signer invokes it a new task
		// is started, so a signer that calls back twice sends the request twice.
		signer.generateHash(map, signedHash -> runResendSignInOtp(req, listener, sessionData, signedHash));
	}

	public void sendSignInOtp(final com.payu.india.Model.QuickPay.OtpRequest req, com.payu.india.Interfaces.HashGenerationListener signer, final QuickPayListener listener) {
		HashMap<String, String> map = new HashMap();
		String hashString = com.payu.india.Payu.HashGenerator.getInstance().getSigningString(req.getPostData());
		map.put("signing_string", hashString);
		map.put("hashName", "send_sign_in_otp");
		signer.generateHash(map, signedHash -> runSendSignInOtp(req, listener, signedHash));
	}

	public void verifySignInOtp(final com.payu.india.Model.QuickPay.VerifyOtpRequest req, com.payu.india.Interfaces.HashGenerationListener signer, final QuickPayListener listener) {
		HashMap<String, String> map = new HashMap();
		String hashString = com.payu.india.Payu.HashGenerator.getInstance().getSigningString(req.getPostData());
		map.put("signing_string", hashString);
		map.put("hashName", "verify_sign_in_otp");
		signer.generateHash(map, signedHash -> runVerifyOtp(req, listener, signedHash));
	}

	/**
	 * Of all the public calls, only this one leads to a task that cancel can stop.
	 */
	public void quickPay(final com.payu.india.Model.QuickPay.QuickPayEventRequest req, com.payu.india.Interfaces.HashGenerationListener signer, final QuickPayListener listener) {
		HashMap<String, String> map = new HashMap();
		String hashString = com.payu.india.Payu.HashGenerator.getInstance().getSigningString(req.getPostData());
		map.put("signing_string", hashString);
		map.put("hashName", "quickPayEvent");
		signer.generateHash(map, signedHash -> runQuickPay(req, listener, signedHash));
	}

	/**
	 * Like its neighbours, this method differs only in the request type, the hashName string and
	 * the run method the callback calls.
	 */
	public void getAllOfferDetails(final com.payu.india.Model.FetchOffer.OfferDetailsRequest req, com.payu.india.Interfaces.HashGenerationListener signer, final com.payu.india.Interfaces.OfferDetailsListener listener) {
		HashMap<String, String> map = new HashMap();
		String hashString = com.payu.india.Payu.HashGenerator.getInstance().getSigningString(req.getPostData());
		map.put("signing_string", hashString);
		map.put("hashName", "get_all_offer_details");
		signer.generateHash(map, signedHash -> runGetAllOfferDetails(req, listener, signedHash));
	}

	public void calculateEmi(final com.payu.india.Model.EmiRequest req, com.payu.india.Interfaces.HashGenerationListener signer, final EmiListener listener) {
		HashMap<String, String> map = new HashMap();
		String hashString = com.payu.india.Payu.HashGenerator.getInstance().getSigningString(req.getPostData());
		map.put("signing_string", hashString);
		map.put("hashName", "calculate_emi_hash");
		signer.generateHash(map, signedHash -> runCalculateEmi(req, listener, signedHash));
	}

	/**
	 * There is no request object here, so an empty string is signed. The IFSC code reaches the
	 * task as its execute parameter instead of through params.
	 */
	public void fetchIfsc(final String ifsc, com.payu.india.Interfaces.HashGenerationListener signer, final IfscListener listener) {
		HashMap<String, String> map = new HashMap();
		String hashString = com.payu.india.Payu.HashGenerator.getInstance().getSigningString("");
		map.put("signing_string", hashString);
		map.put("hashName", "fetch_IFSC");
		signer.generateHash(map, signedHash -> runFetchIfsc(listener, ifsc, signedHash));
	}

	public void deleteSavedOptions(final com.payu.india.Model.DeleteSavedOptionsRequest req, com.payu.india.Interfaces.HashGenerationListener signer, final com.payu.india.Interfaces.DeleteSavedOptionsListener listener) {
		HashMap<String, String> map = new HashMap();
		String hashString = com.payu.india.Payu.HashGenerator.getInstance().getSigningString(req.getPostData());
		map.put("signing_string", hashString);
		map.put("hashName", "deleteSavedOptions");
		signer.generateHash(map, signedHash -> runDeleteSavedOptions(req, listener, signedHash));
	}

	public void validateOffer(final com.payu.india.Model.validateOffer.ValidateOfferRequest req, com.payu.india.Interfaces.HashGenerationListener signer, final ValidateOfferListener listener) {
		HashMap<String, String> map = new HashMap();
		String hashString = com.payu.india.Payu.HashGenerator.getInstance().getSigningString(req.getPostData());
		map.put("signing_string", hashString);
		map.put("hashName", "validate_offer_details");
		signer.generateHash(map, signedHash -> runValidateOffer(req, listener, signedHash));
	}

	/**
	 * Takes no listener: FetchDeviceIdTask's result goes only to its base class's onPostExecute.
	 */
	public void fetchDeviceId(final com.payu.india.Model.DeviceIdRequest req, com.payu.india.Interfaces.HashGenerationListener signer) {
		HashMap<String, String> map = new HashMap<>();
		String hashString = com.payu.india.Payu.HashGenerator.getInstance().getSigningString(req.getPostData());
		map.put("signing_string", hashString);
		map.put("hashName", "fetch_device_id");
		signer.generateHash(map, signedHash -> runFetchDeviceId(req, signedHash));
	}

	public final void runResendSignInOtp(com.payu.india.Model.QuickPay.OtpRequest req, QuickPayListener listener, HashMap sessionData, HashMap map) {
		// Stored before execute so the hashes are already in HashGenerator when the task asks for
		// its headers by name.
		com.payu.india.Payu.HashGenerator.getInstance().setHashes(map, this.key);
		// Must come before copyOfParams, which reads params' data at the moment it builds the
		// copy.
		this.params.setData(req.getPostData());
		new ResendOtpTask(listener, sessionData).execute(new QuickPayRequest[]{copyOfParams()});
	}

	public final void runSendSignInOtp(com.payu.india.Model.QuickPay.OtpRequest req, QuickPayListener listener, HashMap map) {
		com.payu.india.Payu.HashGenerator.getInstance().setHashes(map, this.key);
		this.params.setData(req.getPostData());
		new SendOtpTask(listener).execute(new QuickPayRequest[]{copyOfParams()});
	}

	public final void runVerifyOtp(com.payu.india.Model.QuickPay.VerifyOtpRequest req, QuickPayListener listener, HashMap map) {
		com.payu.india.Payu.HashGenerator.getInstance().setHashes(map, this.key);
		this.params.setData(req.getPostData());
		new VerifyOtpTask(listener).execute(new QuickPayRequest[]{copyOfParams()});
	}

	public final void runQuickPay(com.payu.india.Model.QuickPay.QuickPayEventRequest req, QuickPayListener listener, HashMap map) {
		com.payu.india.Payu.HashGenerator.getInstance().setHashes(map, this.key);
		this.params.setData(req.getPostData());
		// Kept so that cancel can reach this task later.
		this.currentTask = new QuickPayTask(listener);
		this.currentTask.execute(new QuickPayRequest[]{copyOfParams()});
	}

	public final void runGetAllOfferDetails(com.payu.india.Model.FetchOffer.OfferDetailsRequest req, com.payu.india.Interfaces.OfferDetailsListener listener, HashMap map) {
		com.payu.india.Payu.HashGenerator.getInstance().setHashes(map, this.key);
		this.params.setData(req.getPostData());
		new GetOfferDetailsTask(listener).execute(new QuickPayRequest[]{copyOfParams()});
	}

	public final void runCalculateEmi(com.payu.india.Model.EmiRequest req, EmiListener listener, HashMap map) {
		com.payu.india.Payu.HashGenerator.getInstance().setHashes(map, this.key);
		this.params.setData(req.getPostData());
		new EmiCalculationTask(listener).execute(new QuickPayRequest[]{copyOfParams()});
	}

	/**
	 * params is left untouched here; the task receives only the IFSC string.
	 */
	public final void runFetchIfsc(IfscListener listener, String ifsc, HashMap map) {
		com.payu.india.Payu.HashGenerator.getInstance().setHashes(map, this.key);
		new IfscLookupTask(listener).execute(new String[]{ifsc});
	}

	public final void runDeleteSavedOptions(com.payu.india.Model.DeleteSavedOptionsRequest req, DeleteSavedOptionsListener listener, HashMap map) {
		com.payu.india.Payu.HashGenerator.getInstance().setHashes(map, this.key);
		this.params.setData(req.getPostData());
		new DeleteSavedOptionsTask(listener).execute(new QuickPayRequest[]{copyOfParams()});
	}

	public final void runValidateOffer(com.payu.india.Model.validateOffer.ValidateOfferRequest req, ValidateOfferListener listener, HashMap map) {
		com.payu.india.Payu.HashGenerator.getInstance().setHashes(map, this.key);
		this.params.setData(req.getPostData());
		new ValidateOfferTask(listener).execute(new QuickPayRequest[]{copyOfParams()});
	}

	public final void runFetchDeviceId(final com.payu.india.Model.DeviceIdRequest req, HashMap providedHash) {
		// providedHash plays the same role as map in the other run methods: the signed result from
		// the HashGenerationListener.
		com.payu.india.Payu.HashGenerator.getInstance().setHashes(providedHash, this.key);
		this.params.setData(req.getPostData());
		new FetchDeviceIdTask().execute(new QuickPayRequest[]{copyOfParams()});
	}

	/**
	 * The task's own request, so that a later call's data does not reach a task that has not read
	 * its request yet.
	 */
	private QuickPayRequest copyOfParams() {
		// Takes the environment from params for the constructor, then data and extra params as
		// they stand right now. The setData done just before in the run method is therefore what
		// this copy holds.
		QuickPayRequest copy = new QuickPayRequest(this.params.getEnvironment());
		copy.setData(this.params.getData());
		copy.setExtraParams(this.params.getExtraParams());
		return copy;
	}

	/**
	 * Does nothing if no quick-pay task has started. Because currentTask is never cleared, a later
	 * call still targets the same task even after it finishes; true is passed on to the task's
	 * cancel.
	 */
	public void cancel() {
		if (this.currentTask != null) {
			this.currentTask.cancel(true);
		}
	}
}
