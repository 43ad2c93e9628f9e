/*
 * Drives a bill payment end to end under Robolectric against a local PaymentGatewayStub. Setup
 * starts the stub and points the app at it, then calls the Cordova plugin's pay action and opens
 * each screen the app starts from the intents Robolectric records: checkout, then payment modes,
 * then OTP. Each test acts on the OTP screen and hands results back up the chain with relay, child
 * to parent, until the plugin callback's PluginResult lands in results. sentOtp reads the code
 * from the SMS the stub keeps for MOBILE. Teardown destroys every opened screen and stops the
 * stub.
 */
package com.seldatro.ilbs;

import static com.belbevel.android.payment.b.GatewayTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.belbevel.android.payment.OTPReadingActivity;
import com.belbevel.android.payment.PaymentModesActivity;
import com.belbevel.android.payment.WebViewActivity;
import com.belbevel.android.payment.event.TIOResponseEvent;
import com.belbevel.android.payment.model.response.ResponsePayload;

import de.greenrobot.event.EventBus;

import gateway.PaymentGatewayStub;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A bill paid from the plugin call to the JavaScript callback, through the screens the app starts. */
@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {

    private static final String MOBILE = "9800000001";
    /**
     * Each pair becomes a one-key JSONObject in this order; Mobile must equal MOBILE because
     * sentOtp looks the SMS up under that number.
     */
    private static final String[][] BILL = { { "PatientID", "P1001" }, { "Amount", "250.00" }, { "Mobile", MOBILE },
            { "Email", "patient@hospital.example" }, { "SCHEMECODE", "FIRST" }, { "MerchantIdentifier", "T1234" },
            { "TransactionTyp", "SALE" }, { "TransactionSubType", "DEBIT" }, { "TransactionCurrency", "INR" },
            { "EXTRA_PUBLIC_KEY", "public-key" }, { "PatientUHID", "UHID1001" }, { "TransactionDescription", "Bill" } };

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller opened through open, in opening order, so closeScreens can end each
     * lifecycle.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Filled by the callback in setup; tests read index 0, the first result the plugin sent.
     */
    private final List<PluginResult> results = new ArrayList<>();
    private PaymentGatewayStub gateway;
    private CheckoutActivity checkout;
    private Intent modesIntent;
    private PaymentModesActivity modes;
    private Intent otpIntent;
    private OTPReadingActivity otp;

    @Before
    public void openOtpScreen() throws Exception {
        gateway = new PaymentGatewayStub();
        // Set before any screen opens, so the app finds the stub's endpoint and the random
        // loopback port it was given.
        System.setProperty("belbevel.payment.endpoint", gateway.endpoint());
        CordovaWebView appView = ((SystemWebView) open(MainActivity.class, null).findViewById(100)).getCordovaWebView();
        JSONArray bill = new JSONArray();
        for (String[] entry : BILL) {
            bill.put(new JSONObject().put(entry[0], entry[1]));
        }
        // The anonymous CallbackContext overrides sendPluginResult, so results are collected here
        // for the assertions instead of going to JavaScript.
        appView.getPluginManager().getPlugin("PaymentGatway").execute("pay", bill, new CallbackContext("pay", appView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        });

        // getNextStartedActivity removes the intent from Robolectric's queue, so the order of
        // these calls decides which intent each screen gets: checkout first, then modes.
        checkout = open(CheckoutActivity.class, shadowOf(app).getNextStartedActivity());
        modesIntent = shadowOf(app).getNextStartedActivity();
        modes = open(PaymentModesActivity.class, modesIntent);
        modes.findViewById(R.id.belbevel_payment_mode_card).performClick();
        // The OTP screen starts later, not during the click, so await polls with
        // peekNextStartedActivity, which leaves the intent queued for the next line.
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        otpIntent = shadowOf(app).getNextStartedActivity();
        otp = open(OTPReadingActivity.class, otpIntent);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        gateway.stop();
    }

    @Test
    public void billIsPaidWithTheOtpFromTheSms() throws Exception {
        authorize(sentOtp());
        finishPayment();

        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        JSONObject paid = new JSONObject(results.get(0).getMessage());
        assertEquals("250.00", paid.getString("PaymentAmount"));
        assertFalse(paid.getString("PaymentIdentifier").isEmpty());
    }

    @Test
    public void wrongOtpIsUnsuccessful() {
        String sent = sentOtp();
        // Changes only the first digit, so the code is sure to differ: 482913 becomes 082913 and
        // 012345 becomes 112345.
        authorize((sent.startsWith("0") ? "1" : "0") + sent.substring(1));
        finishPayment();

        assertEquals("Transaction Unsuccessful.", ShadowToast.getTextOfLatestToast());
        assertEquals(PluginResult.Status.ERROR.ordinal(), results.get(0).getStatus());
        assertEquals("Transaction Unsuccessful.", results.get(0).getStrMessage());
    }

    @Test
    public void otpIsCheckedBeforeSendingAndReadFromTheSms() {
        // Three digits are fewer than the six in the sent OTP, so the field shows the invalid-code
        // error.
        field().setText("123");
        otp.findViewById(R.id.belbevel_otp_btn_authorize).performClick();
        assertEquals(app.getString(R.string.belbevel_invalidMSG), field().getError().toString());

        // With no active network, a well-formed OTP is refused with a toast. The network stays off
        // for the rest of this test; the SMS step below does not need it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        field().setText(sentOtp());
        otp.findViewById(R.id.belbevel_otp_btn_authorize).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        field().setText("");

        // The broadcast carries the SMS as a PDU built from the stub's last message, and idling
        // the main looper lets the receiver run and show its dialog.
        shadowOf(app).grantPermissions(Manifest.permission.BROADCAST_SMS);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] { pdu(gateway.lastSms(MOBILE)) }));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.belbevel_custom_dialog_ButtonOK).performClick();
        assertEquals(sentOtp(), field().getText().toString());
        // Filling the field from the SMS must not submit it, so this passes only if await reports
        // that the screen never finished.
        assertFalse("nothing was sent", await(otp::isFinishing, 1000));
    }

    @Test
    public void threeDSecurePaysThroughTheBankPage() throws Exception {
        otp.findViewById(R.id.belbevel_otp_btn_3dsecure).performClick();
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent webIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(gateway.url() + "/acs", webIntent.getStringExtra("web_url"));
        assertTrue(webIntent.getStringExtra("req_load_type_param").startsWith("token="));

        WebViewActivity web = open(WebViewActivity.class, webIntent);
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The HTTP post is made here because Robolectric's WebView loads no pages. getInputStream
        // follows the ACS redirect, so getURL gives the final return URL, which is handed to the
        // screen's WebViewClient as if the page had started loading.
        HttpURLConnection bank = (HttpURLConnection) new URL(webIntent.getStringExtra("web_url")).openConnection();
        bank.setDoOutput(true);
        bank.getOutputStream().write(webIntent.getStringExtra("req_load_type_param").getBytes(StandardCharsets.UTF_8));
        bank.getInputStream().close();
        shadowOf(page).getWebViewClient().onPageStarted(page, bank.getURL().toString(), null);
        // The web screen's result goes to the OTP screen first, then finishPayment carries it up
        // to modes and checkout.
        relay(otp, webIntent, web);
        finishPayment();

        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        assertEquals("250.00", new JSONObject(results.get(0).getMessage()).getString("PaymentAmount"));
    }

    @Test
    public void backChangesPaymentModeThenCancels() {
        otp.onBackPressed();
        relay(modes, otpIntent, otp);
        assertEquals(-3, shadowOf(otp).getResultCode());
        // After -3 the modes screen stays open, so another mode can be chosen; a second back press
        // there is what cancels.
        assertFalse(modes.isFinishing());

        modes.onBackPressed();
        relay(checkout, modesIntent, modes);
        assertEquals("Transaction cancelled.", results.get(0).getStrMessage());
    }

    @Test
    public void failedOtpCallEndsWithTheGatewayError() {
        String sent = sentOtp();
        // Once the stub stops, the OTP request fails; the SMS is still read from the stub's map,
        // so sentOtp works without the server.
        gateway.stop();
        authorize(sent);
        assertEquals(-2, shadowOf(otp).getResultCode());
        assertEquals("ERROR_BELBEVEL_100", shadowOf(otp).getResultIntent().getStringExtra("error_code"));

        finishPayment();
        // Exactly one callback is expected, so the failure is reported only once.
        assertEquals(1, results.size());
        assertEquals(PluginResult.Status.ERROR.ordinal(), results.get(0).getStatus());
        assertTrue(results.get(0).getStrMessage().startsWith("ErrorERROR_BELBEVEL_100:"));
    }

    @Test
    public void unreadableOtpAnswerEndsWithTheDefaultError() {
        // The empty payload is posted straight onto the default EventBus, so the OTP screen reacts
        // to it without any gateway call.
        EventBus.getDefault().post(new TIOResponseEvent(new ResponsePayload()));
        assertEquals(-2, shadowOf(otp).getResultCode());
        assertEquals("ERROR_BELBEVEL_003", shadowOf(otp).getResultIntent().getStringExtra("error_code"));
    }

    @Test
    public void failedThreeDSecureCallEndsWithCode101() {
        gateway.stop();
        otp.findViewById(R.id.belbevel_otp_btn_3dsecure).performClick();
        assertTrue(await(otp::isFinishing));
        assertEquals(-2, shadowOf(otp).getResultCode());
        assertEquals("101", shadowOf(otp).getResultIntent().getStringExtra("error_code"));
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() drives the screen through create, start and resume; a null intent leaves
        // Robolectric to supply its default.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private String sentOtp() {
        // Takes the first run of six digits. If no SMS is stored, matcher throws on the null text;
        // if the text has no six digits, group throws IllegalStateException.
        Matcher otpInSms = Pattern.compile("\\d{6}").matcher(gateway.lastSms(MOBILE));
        otpInSms.find();
        return otpInSms.group();
    }

    private EditText field() {
        return otp.findViewById(R.id.belbevel_otp_et_otp);
    }

    private void authorize(String code) {
        field().setText(code);
        otp.findViewById(R.id.belbevel_otp_btn_authorize).performClick();
        // Submitting ends with the OTP screen finishing, and its result code and intent are what
        // finishPayment relays.
        assertTrue(await(otp::isFinishing));
    }

    private void finishPayment() {
        // Results travel one level per call, OTP to modes and then modes to checkout, which ends
        // the plugin call.
        relay(modes, otpIntent, otp);
        relay(checkout, modesIntent, modes);
    }

    private static void relay(Activity parent, Intent request, Activity child) {
        // Uses the request intent the parent started the child with, so the parent's
        // onActivityResult gets the child's result code and data.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A GSM SMS-DELIVER PDU from MOBILE, its text in UCS-2. */
    private static byte[] pdu(String text) {
        // UTF-16BE takes two bytes per character, so a 32-character message gives a 64-byte body.
        // The cast to byte below wraps for bodies over 255 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[] { 0x00, 0x04, 0x0A, (byte) 0x81, (byte) 0x89, 0x00, 0x00, 0x00, 0x10, 0x00, 0x08,
                0x62, 0x21, 0x31, 0x21, 0x43, 0x00, 0x00, (byte) body.length });
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }
}
