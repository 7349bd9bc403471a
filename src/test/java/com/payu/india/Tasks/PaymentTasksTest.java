/*
 * Robolectric tests of the payment AsyncTasks, started either through ApiRequestManager, which has
 * each request signed by a HashGenerationListener before it starts a task, or directly with a
 * QuickPayRequest whose data is the post body. A PaymentGateway started for each test answers
 * them; the test seeds it with saved options, cards and limits and reads the OTPs it sends.
 * Responses reach a shared Received listener through the main looper, so each await idles that
 * looper until a callback fires and checks its name. Error cases check the code, status and result
 * of the PayuResult.
 */
package com.payu.india.Tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.payu.india.Interfaces.BalanceListener;
import com.payu.india.Interfaces.BinLookupListener;
import com.payu.india.Interfaces.DeleteSavedOptionsListener;
import com.payu.india.Interfaces.EligibilityListener;
import com.payu.india.Interfaces.EmiListener;
import com.payu.india.Interfaces.HashGenerationListener;
import com.payu.india.Interfaces.IfscListener;
import com.payu.india.Interfaces.OfferDetailsListener;
import com.payu.india.Interfaces.QuickPayListener;
import com.payu.india.Interfaces.ValidateOfferListener;
import com.payu.india.Model.DeleteSavedOptionsRequest;
import com.payu.india.Model.DeviceIdRequest;
import com.payu.india.Model.EligibilityDetail;
import com.payu.india.Model.EmiRequest;
import com.payu.india.Model.FetchOffer.OfferDetailsRequest;
import com.payu.india.Model.PayuResult;
import com.payu.india.Model.QuickPay.OtpRequest;
import com.payu.india.Model.QuickPay.QuickPayEventRequest;
import com.payu.india.Model.QuickPay.SavedPaymentOption;
import com.payu.india.Model.QuickPay.VerifyOtpRequest;
import com.payu.india.Model.QuickPayRequest;
import com.payu.india.Model.QuickPayResponse;
import com.payu.india.Model.validateOffer.ValidateOfferDetails;
import com.payu.india.Model.validateOffer.ValidateOfferRequest;
import com.payu.india.Payu.HashGenerator;

import gateway.PaymentGateway;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The payment tasks, started as their callers start them, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTasksTest {

    /**
     * The merchant key and salt that setUp registers with the gateway, and the mobile number whose
     * OTPs the gateway records.
     */
    static final String KEY = "merchant1";
    static final String SALT = "salt1";
    static final String MOBILE = "9876543210";

    PaymentGateway gateway;
    ApiRequestManager manager;
    /**
     * Shared by every call of a test; await reads one response and clears it before the next call.
     */
    Received received = new Received();
    /** The merchant's signer. */
    HashGenerationListener signer = (params, callback) -> {
        HashMap<String, String> signed = new HashMap<>();
        // The hash covers the signing string the manager passes, salted with the merchant's salt,
        // and is returned under the hashName it asks for.
        signed.put(params.get("hashName"), PaymentGateway.hash(params.get("signing_string"), SALT));
        callback.onHashGenerated(signed);
    };

    @Before
    public void setUp() throws Exception {
        // A new gateway per test, with the merchant registered so hashes made with SALT are
        // accepted.
        gateway = PaymentGateway.start();
        gateway.merchants.put(KEY, SALT);
        // The manager is built with the merchant key, under which all its signed calls go.
        manager = new ApiRequestManager(KEY, new QuickPayRequest(0));
    }

    /** Every listener: keeps what it was handed, and by which method. */
    static class Received implements QuickPayListener, OfferDetailsListener, ValidateOfferListener, EmiListener, IfscListener,
            DeleteSavedOptionsListener, BinLookupListener, BalanceListener, EligibilityListener {
        /**
         * Null until a callback fires, and set back to null by await.
         */
        String method;
        QuickPayResponse response;

        void set(String method, QuickPayResponse response) {
            this.method = method;
            this.response = response;
        }

        /** Runs the main looper until a response arrives. */
        QuickPayResponse await(String expectedMethod) throws InterruptedException {
            // Up to 1000 passes of 10 ms, about ten seconds, idling the main looper so posted
            // callbacks run; on time-out method is still null and the next assert fails.
            for (int i = 0; i < 1000 && method == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(expectedMethod, method);
            // Cleared so the next await waits for a fresh callback; response stays until
            // overwritten.
            method = null;
            return response;
        }

        /**
         * Each callback records its own name, so await can tell which one fired.
         */
        public void onQuickPayResponse(QuickPayResponse r) { set("onQuickPayResponse", r); }
        public void onResult(QuickPayResponse r) { set("onResult", r); }
        public void onVerifyOtpResponse(QuickPayResponse r) { set("onVerifyOtpResponse", r); }
        public void onValidateOfferResponse(QuickPayResponse r) { set("onValidateOfferResponse", r); }
        public void onEmiResponse(QuickPayResponse r) { set("onEmiResponse", r); }
        public void onIfscResponse(QuickPayResponse r) { set("onIfscResponse", r); }
        public void onDeleteSavedOptionsResponse(QuickPayResponse r) { set("onDeleteSavedOptionsResponse", r); }
        public void onBinLookupResponse(QuickPayResponse r) { set("onBinLookupResponse", r); }
        public void onBalanceResponse(QuickPayResponse r) { set("onBalanceResponse", r); }
        public void onEligibilityResponse(QuickPayResponse r) { set("onEligibilityResponse", r); }
    }

    static void assertResult(int code, String status, String result, PayuResult payuResult) {
        assertEquals(code, payuResult.getCode());
        assertEquals(status, payuResult.getStatus());
        // A null result skips the result check.
        if (result != null) {
            assertEquals(result, payuResult.getResult());
        }
    }

    /** Signs in by OTP; returns the token. */
    String signIn() throws Exception {
        manager.sendSignInOtp(new OtpRequest(MOBILE), signer, received);
        // The result of the send call is the OTP session uuid.
        String uuid = received.await("onResult").getPayuResult().getResult();
        // gateway.smsTo gives the code the gateway sent to that number.
        manager.verifySignInOtp(new VerifyOtpRequest(uuid, gateway.smsTo(MOBILE)), signer, received);
        // The verify answer's result is the token that later calls pass.
        return received.await("onVerifyOtpResponse").getPayuResult().getResult();
    }

    static QuickPayRequest postservice(String data) {
        // Tasks started directly take the raw post body as the request's data.
        QuickPayRequest request = new QuickPayRequest(0);
        request.setData(data);
        return request;
    }

    @Test
    public void signInOtpIsSentResentAndVerifiedForAToken() throws Exception {
        manager.sendSignInOtp(new OtpRequest(MOBILE), signer, received);
        PayuResult sent = received.await("onResult").getPayuResult();
        assertResult(0, "SUCCESS", null, sent);

        HashMap<String, String> session = new HashMap<>();
        session.put("uuid", sent.getResult());
        manager.resendSignInOtp(new OtpRequest(MOBILE), session, signer, received);
        // A resend within the same session answers with the same uuid.
        assertResult(0, "SUCCESS", sent.getResult(), received.await("onResult").getPayuResult());
        // Started directly, with its request as a plain argument.
        new ResendOtpTask(received, session).execute(postservice(new OtpRequest(MOBILE).getPostData()));
        assertResult(0, "SUCCESS", sent.getResult(), received.await("onResult").getPayuResult());
        manager.verifySignInOtp(new VerifyOtpRequest(sent.getResult(), gateway.smsTo(MOBILE)), signer, received);
        PayuResult verified = received.await("onVerifyOtpResponse").getPayuResult();
        assertResult(0, "SUCCESS", null, verified);
        assertEquals(36, verified.getResult().length());
    }

    @Test
    public void quickPayFetchesTheSavedOptionsAndTilesAndCancels() throws Exception {
        // Saved upi first and card second, yet the answer lists the card first, so the order read
        // below is the gateway's, not the order of saving.
        gateway.saveOption(MOBILE, "upi", "UPI alice@bank", "UPI");
        gateway.saveOption(MOBILE, "cc", "HDFC-411111XXXXXX1111", "CC");
        String token = signIn();
        manager.quickPay(new QuickPayEventRequest(token), signer, received);
        QuickPayResponse response = received.await("onQuickPayResponse");
        assertResult(0, "SUCCESS", "Data fetched successfully", response.getPayuResult());
        SavedPaymentOption card = response.getSavedPaymentOptions().get(0);
        assertEquals("cc", card.getPaymentMode());
        assertEquals("HDFC-411111XXXXXX1111", card.getPgTitle());
        assertFalse(card.isBankDown());
        assertEquals("upi", response.getSavedPaymentOptions().get(1).getPaymentMode());
        // Tiles follow the same order: a CARD tile, then one titled from the UPI option's name.
        assertEquals("CARD", response.getTiles().get(0).getPaymentType());
        assertEquals("Pay with UPI alice@bank", response.getTiles().get(1).getTitle());

        manager.quickPay(new QuickPayEventRequest(token), signer, received);
        // Cancelled right after starting, before its answer can be delivered.
        manager.cancel();
        Thread.sleep(500);
        // Half a second and a looper pass give any late callback its chance; none must have
        // arrived.
        shadowOf(Looper.getMainLooper()).idle();
        // currentTask is the task the last manager call started.
        assertTrue(manager.currentTask.isCancelled());
        assertNull(received.method);
    }

    @Test
    public void offersAreFetchedForTheAmountAndValidated() throws Exception {
        manager.getAllOfferDetails(new OfferDetailsRequest(400), signer, received);
        assertEquals("UPI50", received.await("onResult").getOfferDetails().getOffers().get(0).getOfferKey());
        manager.getAllOfferDetails(new OfferDetailsRequest(1000), signer, received);
        QuickPayResponse offers = received.await("onResult");
        assertEquals(2, offers.getOfferDetails().getOffers().size());
        // At 1000 two offers apply; the first takes 100 off, leaving 900.
        assertEquals(900.0, offers.getOfferDetails().getOffers().get(0).getDiscountedAmount(), 0);
        assertEquals(100.0, offers.getOfferDetails().getOffers().get(0).getDiscountDetail().getDiscount(), 0);

        manager.validateOffer(new ValidateOfferRequest("CARD10", 2000), signer, received);
        ValidateOfferDetails valid = received.await("onValidateOfferResponse").getValidateOfferDetails();
        assertTrue(valid.isValid());
        assertEquals(150.0, valid.getTotalInstantDiscount(), 0);
        // CARD10 on 2000 takes 150 off: 2000 − 150 = 1850.
        assertEquals(1850.0, valid.getTotalDiscountedAmount(), 0);
        manager.validateOffer(new ValidateOfferRequest("CARD10", 200), signer, received);
        ValidateOfferDetails invalid = received.await("onValidateOfferResponse").getValidateOfferDetails();
        assertFalse(invalid.isValid());
        // At 200 the offer is refused with the gateway's reason rather than an error.
        assertEquals("The amount is outside the offer's range", invalid.getFailureReason());

        // An offer with no highest amount.
        manager.getAllOfferDetails(new OfferDetailsRequest(250000), signer, received);
        assertEquals("BIG1", received.await("onResult").getOfferDetails().getOffers().get(0).getOfferKey());
        manager.validateOffer(new ValidateOfferRequest("BIG1", 250000), signer, received);
        // BIG1 at 250000 still validates, with 2500 off.
        assertEquals(2500.0, received.await("onValidateOfferResponse").getValidateOfferDetails().getTotalInstantDiscount(), 0);
    }

    /** Made just after an offers call, before that task has read its request (its turn is held). */
    @Test
    public void emiIsCalculatedFromTheAmount() throws Exception {
        // AsyncTask.execute runs its tasks one at a time on SERIAL_EXECUTOR, so this blocker keeps
        // the offers and EMI tasks queued until countDown.
        CountDownLatch turn = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                turn.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        });
        // A second listener, so the offers and EMI answers, both pending at once, land in separate
        // fields.
        Received offers = new Received();
        manager.getAllOfferDetails(new OfferDetailsRequest(400), signer, offers);
        manager.calculateEmi(new EmiRequest("HDFC", 10000), signer, received);
        // Released only after both calls are made, so neither task runs before the other has been
        // requested.
        turn.countDown();
        assertEquals("UPI50", offers.await("onResult").getOfferDetails().getOffers().get(0).getOfferKey());
        JSONObject tenures = received.await("onEmiResponse").getRawResponse().getJSONObject("result").getJSONObject("HDFC");
        // Amounts per tenure for 10000: 3405.81 under EMI3 and 893.17 under EMI12, with a delta of
        // 0 so they must match exactly.
        assertEquals(3405.81, tenures.getJSONObject("EMI3").getDouble("emiAmount"), 0);
        assertEquals(893.17, tenures.getJSONObject("EMI12").getDouble("emiAmount"), 0);
    }

    @Test
    public void ifscGivesTheBranch() throws Exception {
        manager.fetchIfsc("HDFC0001234", signer, received);
        QuickPayResponse response = received.await("onIfscResponse");
        assertResult(0, "SUCCESS", null, response.getPayuResult());
        assertEquals("HDFC Bank", response.getIfscDetails().getBank());
        // The expected branch is the last six characters of the IFSC code.
        assertEquals("001234", response.getIfscDetails().getBranch());
    }

    @Test
    public void aSavedOptionIsDeleted() throws Exception {
        // saveOption returns the new option's id, which the delete request names.
        int card = gateway.saveOption(MOBILE, "cc", "ICICI-512345XXXXXX2346", "CC");
        gateway.saveOption(MOBILE, "nb", "SBI Netbanking", "SBIB");
        String token = signIn();
        manager.deleteSavedOptions(new DeleteSavedOptionsRequest(token, String.valueOf(card)), signer, received);
        assertEquals(1, received.await("onDeleteSavedOptionsResponse").getRawResponse().getInt("status"));
        manager.quickPay(new QuickPayEventRequest(token), signer, received);
        for (SavedPaymentOption option : received.await("onQuickPayResponse").getSavedPaymentOptions()) {
            // The deleted card must be gone from a fresh quick pay answer; the net banking option
            // may remain.
            assertNotEquals("ICICI-512345XXXXXX2346", option.getPgTitle());
        }
    }

    @Test
    public void deviceIdComesFromTheDevice() throws Exception {
        // The manager signs the request and starts a task whose result reaches no listener; the
        // caller reads a task's result with get().
        manager.fetchDeviceId(new DeviceIdRequest("Pixel 8", "a1b2c3"), signer);
        // The same device data again, as a task started directly, whose answer get() blocks for.
        QuickPayRequest request = postservice(new DeviceIdRequest("Pixel 8", "a1b2c3").getPostData());
        QuickPayResponse first = new FetchDeviceIdTask().execute(request).get();
        assertResult(0, "SUCCESS", null, first.getPayuResult());
        // Only the second device value changes, so the request needs a fresh hash.
        request.setData(new DeviceIdRequest("Pixel 8", "d4e5f6").getPostData());
        HashMap<String, String> signed = new HashMap<>();
        signed.put("fetch_device_id", PaymentGateway.hash(request.getData(), SALT));
        // Directly started tasks read their hash from the shared HashGenerator instance, keyed by
        // hash name, for this merchant key.
        HashGenerator.getInstance().setHashes(signed, KEY);
        QuickPayResponse other = new FetchDeviceIdTask().execute(request).get();
        // Different device data must give a different device id.
        assertNotEquals(first.getRawResponse().getString("deviceId"), other.getRawResponse().getString("deviceId"));
    }

    @Test
    public void cardBinIsLookedUp() throws Exception {
        // The post body holds the command and the card number as var1.
        new BinLookupTask(received).execute(new QuickPayRequest[]{postservice("command=bin_lookup&var1=4111111111111111")});
        QuickPayResponse response = received.await("onBinLookupResponse");
        assertResult(0, "SUCCESS", null, response.getPayuResult());
        assertEquals("HDFC", response.getBinDetails().getIssuingBank());
        assertEquals("CC", response.getBinDetails().getCategory());
        assertEquals("VISA", response.getBinDetails().getCardType());
    }

    @Test
    public void cardBalanceIsChecked() throws Exception {
        // Issues card 6000111122223333 with PIN 4321 and balance 750.00.
        gateway.issueCard("6000111122223333", "Gift card", "4321", "750.00");
        QuickPayRequest request = postservice("command=check_balance&var1=6000111122223333");
        HashMap<String, String> pin = new HashMap<>();
        pin.put("pin", "4321");
        // The PIN travels as an extra parameter, not in the post body.
        request.setExtraParams(pin);
        new BalanceCheckTask(received).execute(new QuickPayRequest[]{request});
        QuickPayResponse response = received.await("onBalanceResponse");
        assertEquals("SUCCESS", response.getPayuResult().getStatus());
        assertEquals("750.00", response.getBalanceDetails().getCardBalance());

        pin.put("pin", "1111");
        new BalanceCheckTask(received).execute(new QuickPayRequest[]{request});
        // A wrong PIN comes back as an error answer, not an exception.
        assertResult(5019, "ERROR", null, received.await("onBalanceResponse").getPayuResult());
    }

    @Test
    public void eligibilityIsCheckedForTheAmount() throws Exception {
        new EligibilityTask(received).execute(new QuickPayRequest[]{postservice("command=check_eligibility&var1=6000")});
        QuickPayResponse response = received.await("onEligibilityResponse");
        // An amount of 6000 is eligible at two banks.
        assertResult(0, "SUCCESS", "Eligible", response.getPayuResult());
        HashMap<String, EligibilityDetail> banks = new HashMap<>();
        for (EligibilityDetail detail : response.getEligibilityDetails()) {
            assertEquals(1, detail.getIsEligible());
            banks.put(detail.getBankCode(), detail);
        }
        assertEquals(2, banks.size());
        assertEquals(3000, banks.get("ICIC").getMinAmount());
        assertEquals("[411111]", banks.get("HDFC").getCardBins().toString());
    }

    @Test
    public void statusZeroIsAnError() throws Exception {
        // An unknown bin is an error whose result names the card number.
        new BinLookupTask(received).execute(new QuickPayRequest[]{postservice("command=bin_lookup&var1=9999111122223333")});
        assertResult(5050, "ERROR", "No card with number 9999111122223333", received.await("onBinLookupResponse").getPayuResult());

        manager.quickPay(new QuickPayEventRequest("not-a-token"), signer, received);
        // A token the gateway never issued.
        assertResult(5019, "ERROR", "Sign in first", received.await("onQuickPayResponse").getPayuResult());

        new EligibilityTask(received).execute(new QuickPayRequest[]{postservice("command=check_eligibility&var1=1000")});
        QuickPayResponse ineligible = received.await("onEligibilityResponse");
        assertResult(5019, "ERROR", "No bank for this amount", ineligible.getPayuResult());
        // Even the refusal carries a detail, marked not eligible.
        assertEquals(0, ineligible.getEligibilityDetails().get(0).getIsEligible());

        manager.fetchDeviceId(new DeviceIdRequest("Pixel 8", ""), signer);
        // An empty device value gives an ERROR status.
        QuickPayResponse noDevice = new FetchDeviceIdTask().execute(postservice(new DeviceIdRequest("Pixel 8", "").getPostData())).get();
        assertEquals("ERROR", noDevice.getPayuResult().getStatus());
    }

    @Test
    public void httpErrorsAreReported() throws Exception {
        manager.sendSignInOtp(new OtpRequest("12345"), signer, received);
        // The HTTP status becomes the result code and the answer's message the result.
        assertResult(400, "ERROR", "Invalid mobile number", received.await("onResult").getPayuResult());
        manager.verifySignInOtp(new VerifyOtpRequest("no-such-session", "123456"), signer, received);
        assertResult(404, "ERROR", "No OTP session no-such-session", received.await("onVerifyOtpResponse").getPayuResult());

        manager.fetchIfsc("HDFC12", signer, received);
        assertResult(400, "ERROR", "IFSC not found", received.await("onIfscResponse").getPayuResult());
        manager.fetchIfsc("ABCD0001234", signer, received);
        assertResult(404, "ERROR", "No bank ABCD", received.await("onIfscResponse").getPayuResult());
        // A lookup limit of 0 makes the next lookup fail with 429; finally restores 60 for the
        // rest of the test.
        gateway.ifscLookupsPerMinute = 0;
        try {
            manager.fetchIfsc("HDFC0001234", signer, received);
            assertResult(429, "ERROR", "Oops! Too many requests. Please try after sometime", received.await("onIfscResponse").getPayuResult());
        } finally {
            gateway.ifscLookupsPerMinute = 60;
        }
        // The gateway is down: an error with no body, then one with a body that is not JSON.
        gateway.outage = "";
        try {
            manager.fetchIfsc("HDFC0001234", signer, received);
            // An empty error body leaves the result empty, with the HTTP status as code.
            assertResult(503, "ERROR", "", received.await("onIfscResponse").getPayuResult());
            gateway.outage = "Down for maintenance";
            manager.fetchIfsc("HDFC0001234", signer, received);
            // A body that is not JSON gives 5014, the same code badJsonIsReported expects for an
            // unreadable request.
            assertResult(5014, "ERROR", null, received.await("onIfscResponse").getPayuResult());
        } finally {
            gateway.outage = null;
        }

        // A signer with the wrong salt: the gateway refuses the hash.
        HashGenerationListener wrongSigner = (params, callback) -> {
            HashMap<String, String> signed = new HashMap<>();
            signed.put(params.get("hashName"), PaymentGateway.hash(params.get("signing_string"), "wrong"));
            callback.onHashGenerated(signed);
        };
        manager.quickPay(new QuickPayEventRequest("any"), wrongSigner, received);
        // The same wrong hash is reported three ways: quick pay gives code 5016, the OTP call the
        // gateway's HTTP 401, and delete calls its listener with null.
        assertEquals(5016, received.await("onQuickPayResponse").getPayuResult().getCode());
        manager.sendSignInOtp(new OtpRequest(MOBILE), wrongSigner, received);
        assertResult(401, "ERROR", "Wrong key or hash", received.await("onResult").getPayuResult());
        manager.deleteSavedOptions(new DeleteSavedOptionsRequest("any", "1"), wrongSigner, received);
        assertNull(received.await("onDeleteSavedOptionsResponse"));
    }

    @Test
    public void badJsonIsReported() throws Exception {
        // Post data of just "{" is not JSON.
        QuickPayRequest request = postservice("{");
        HashMap<String, String> signed = new HashMap<>();
        signed.put("verify_sign_in_otp", PaymentGateway.hash("{", SALT));
        // The hash of that data is registered, so only the body itself is wrong.
        HashGenerator.getInstance().setHashes(signed, KEY);
        new VerifyOtpTask(received).execute(request);
        assertEquals(5014, received.await("onVerifyOtpResponse").getPayuResult().getCode());
    }
}
