/*
 * Collects a one-time password for a payment passed in as a RequestPayload, sends it and reports
 * the outcome as an activity result. The user types the code, or confirms an incoming SMS in a
 * dialog that pulls the code into the field. The authorize button sends a TIO request and the 3D
 * Secure button sends a forced TWD request. Both mutate the same request_payload before calling
 * ServiceManager, and the onEvent overloads handle the matching response and error events. A TIO
 * success returns RESULT_OK at once, while a web 3DS TWD reply opens WebViewActivity and relays
 * its result.
 */
package com.belbevel.android.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belbevel.android.payment.b.ApiClient;
import com.belbevel.android.payment.b.ServiceManager;
import com.belbevel.android.payment.event.NetworkStateEvent;
import com.belbevel.android.payment.event.TIOErrorEvent;
import com.belbevel.android.payment.event.TIOResponseEvent;
import com.belbevel.android.payment.event.TWDErrorEvent;
import com.belbevel.android.payment.event.TWDResponseEvent;
import com.belbevel.android.payment.model.request.RequestPayload;
import com.belbevel.android.payment.model.response.ResponsePayload;
import com.belbevel.android.payment.model.response.PaymentMethod;
import com.belbevel.android.payment.network.NetworkStateReceiver;
import com.belbevel.android.payment.util.Constant;
import com.belbevel.android.payment.util.Validation;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for both buttons; onClick tells them apart by resource
 * id.
 */
public class OTPReadingActivity extends EventedBaseActivity implements View.OnClickListener {

    private String TAG = "OTPReadingActivity";

    private RequestPayload request_payload;
    /**
     * Set when the instance is created, this is the activity itself; it is the context given to
     * the SMS dialog and to ServiceManager.
     */
    private Context activitycontxt = OTPReadingActivity.this;

    private ServiceManager mServiceManager;
    private ApiClient mService;

    private EditText edit_otp;
    private Button authorize;
    private Button auth_3dsecure;

    /**
     * Expected OTP length from the otp_length extra (default 6), used both to validate typed input
     * and to pick the code out of SMS words.
     */
    private int otp_char_length;
    /**
     * Sent as the transaction token of the TIO request, next to the OTP.
     */
    private String token_text;

    /**
     * True while the SMS dialog is showing; the receiver uses it to choose between opening a
     * dialog and rewriting dialog_text.
     */
    private Boolean isDialogOpened = false;
    /**
     * Text view of the dialog currently on screen, meaningful only while isDialogOpened is true.
     */
    private TextView dialog_text;

    private static final String INTENT_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Body of the latest SMS, written by the receiver and read when the dialog's OK button is
     * pressed.
     */
    private String new_incoming_message = "";

    /**
     * Static, so it is shared by every instance of this activity; it keeps registerReceiver and
     * unregisterReceiver paired across onResume, finish and onDestroy.
     */
    private static boolean isRcvrRegistered = false;

    public void showAlertDialog(Context context, String text, final String new_writtenmsg) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Layout and view ids are resolved by name with getIdentifier in the application's package
        // rather than through generated R constants.
        dialog.setContentView(getResources().getIdentifier("belbevel_dialog_two_button", "layout", getApplicationContext().getPackageName()));
        dialog.setCanceledOnTouchOutside(false);
        // Set before show so that SMS arriving while the dialog is open update this dialog instead
        // of opening another. Both buttons and the back key clear it.
        isDialogOpened = true;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                isDialogOpened = false;
            }
        });
        dialog_text = dialog.findViewById(getResources().getIdentifier("belbevel_custom_dialog_text", "id", getApplicationContext().getPackageName()));
        dialog_text.setText(text);

        Button dialogButton = dialog.findViewById(getResources().getIdentifier("belbevel_custom_dialog_ButtonOK", "id", getApplicationContext().getPackageName()));
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // use the latest received message, it may have changed while the dialog was open
                String msgString = new_incoming_message;

                String separateFrom_regex = "\\s+";
                // Splits on runs of whitespace and takes the first word that
                // Validation.isOTPString accepts for the expected length. If "123456." is
                // accepted, replaceAll keeps only its digits, giving "123456", and the cursor
                // moves to its end. If no word qualifies, the field is left unchanged and the
                // dialog still closes.
                String[] sep = msgString.split(separateFrom_regex);
                for (String s : sep) {

                    if (Validation.isOTPString(s, String.valueOf(otp_char_length))) {
                        String extractednumericOTP = s.replaceAll("[^\\d]", "");
                        edit_otp.setText(extractednumericOTP);
                        edit_otp.setSelection(extractednumericOTP.length());
                        break;
                    }
                }

                isDialogOpened = false;
                dialog.dismiss();
            }
        });

        Button dialogButton2 = dialog.findViewById(getResources().getIdentifier("belbevel_custom_dialog_ButtonCancel", "id", getApplicationContext().getPackageName()));
        dialogButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isDialogOpened = false;
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Registered in onResume and removed in finish or onDestroy, so it is only attached while this
     * activity can update its own dialog and field.
     */
    private BroadcastReceiver mSmsStatusReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();        //---get the SMS message passed in---
            SmsMessage[] msgs = null;

            try {
                if (bundle != null)
                {
                    //---retrieve the SMS message received---

                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];

                    String str = "";
                    String fullmsg = "";

                    // A long SMS arrives as several PDUs in one broadcast; their bodies are joined
                    // in order into str.
                    for (int i = 0; i < msgs.length; i++) {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        str += msgs[i].getDisplayMessageBody();
                        // fullmsg is rebuilt on each pass, so after the loop it holds the last
                        // part's sender and the whole joined body.
                        fullmsg = "From: " + msgs[i].getOriginatingAddress() + "\n Message: " + str;
                    }

                    new_incoming_message = str;

                    // A new SMS that arrives while the dialog is open only replaces its text;
                    // pressing OK then parses the newer body from new_incoming_message.
                    if (!isDialogOpened)
                        showAlertDialog(activitycontxt, fullmsg, str);
                    else
                        dialog_text.setText(fullmsg);
                }

            } catch (Exception e) {
            }
        }
    };

    /**
     * Filter for the SMS_RECEIVED broadcast action, used when the receiver is registered.
     */
    private IntentFilter filter = new IntentFilter(INTENT_SMS_RECEIVED);

    @Override
    protected void onPause() {
        super.onPause();
        Constant.showOutputLog("==>>" + TAG, "onPause");
        // The watcher is removed here and re-added in onResume, so it is attached once while the
        // activity is in the foreground.
        edit_otp.removeTextChangedListener(otpvalidationTextWatcher);
    }

    @Override
    protected void onResume() {

        super.onResume();
        Constant.showOutputLog("==>>" + TAG, "onResume");
        edit_otp.addTextChangedListener(otpvalidationTextWatcher);
        if (!isRcvrRegistered) {
            // The BROADCAST_SMS permission argument means only broadcasters holding it are
            // delivered; the flag stops a second registration on later resumes.
            registerReceiver(mSmsStatusReceiver, filter, android.Manifest.permission.BROADCAST_SMS, null);
            isRcvrRegistered = true;
        }
    }

    @Override
    public void finish() {

        // Unregistering happens in finish and again in onDestroy; the flag turns the second
        // attempt into a no-op, since unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (isRcvrRegistered) {
            unregisterReceiver(mSmsStatusReceiver);
            isRcvrRegistered = false;
        }

        super.finish();
    }

    @Override
    public void onDestroy() {
        Constant.showOutputLog("==>>" + TAG, "onDestroy");

        if (isRcvrRegistered) {
            isRcvrRegistered = false;
            unregisterReceiver(mSmsStatusReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back gives RESULT_CANCELED when the transaction is merchant-initiated ("Y", any case)
        // and result code -3 otherwise.
        if (request_payload.getTransaction().getMerchantInitiated().equalsIgnoreCase("Y")) {
            transactionCancelled();
        } else {
            finishActivityForChangeInPaymentMode();
        }
    }

    private void transactionCancelled() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("belbevel_activity_otp_read", "layout", getApplicationContext().getPackageName()));

        Intent intent = getIntent();
        if (intent != null) {

            // Reads the requestPayloadData, token and otp_length extras; ServiceManager wraps a
            // fresh ApiClient and both are created only when an intent is present.
            request_payload = (RequestPayload) intent.getSerializableExtra("requestPayloadData");
            token_text = intent.getStringExtra("token");
            otp_char_length = intent.getIntExtra("otp_length", 6);

            mService = new ApiClient();
            mServiceManager = new ServiceManager(mService);
        }

        // Views must be bound before addListeners attaches click listeners to them; onResume and
        // the text watcher also depend on edit_otp being set here.
        initialiseView();
        addListeners();
    }

    private void initialiseView() {
        edit_otp = findViewById(getResources().getIdentifier("belbevel_otp_et_otp", "id", getApplicationContext().getPackageName()));
        authorize = findViewById(getResources().getIdentifier("belbevel_otp_btn_authorize", "id", getApplicationContext().getPackageName()));
        auth_3dsecure = findViewById(getResources().getIdentifier("belbevel_otp_btn_3dsecure", "id", getApplicationContext().getPackageName()));
    }

    private void addListeners() {
        auth_3dsecure.setOnClickListener(this);
        authorize.setOnClickListener(this);
    }

    /**
     * onTextChanged resets the field to the defaultTextColor resource on every edit;
     * afterTextChanged moves focus to the authorize button once the text reaches six characters.
     */
    TextWatcher otpvalidationTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            edit_otp.setTextColor(ContextCompat.getColor(OTPReadingActivity.this, getResources().getIdentifier("defaultTextColor", "color", getApplicationContext().getPackageName())));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (edit_otp.getText().toString().length() > 5)
                    authorize.requestFocus();
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void onClick(View v) {

        // Ids are looked up by name on each click and compared with the clicked view's id; the two
        // checks are separate ifs.
        if (v.getId() == getResources().getIdentifier("belbevel_otp_btn_authorize", "id", getApplicationContext().getPackageName())) {

            String otp_entered = edit_otp.getText().toString();
            // The trimmed text must have exactly otp_char_length characters and pass
            // Validation.isNumericData. With length 6, " 123456 " is sent as "123456", while
            // "12345" puts the invalid-message error on the field.
            if (otp_entered.trim().length() == otp_char_length && Validation.isNumericData(otp_entered.trim())) {
                startOTPNetworkTask(otp_entered.trim());
            } else {
                edit_otp.setError(getApplicationContext().getString(getApplicationContext().getResources().getIdentifier("belbevel_invalidMSG", "string", getApplicationContext().getPackageName())));
            }
        }

        if (v.getId() == getResources().getIdentifier("belbevel_otp_btn_3dsecure", "id", getApplicationContext().getPackageName())) {

            start3DSecureNetworkTask();
        }
    }

    /**
     * When offline it posts NetworkStateEvent(false) on the default EventBus and sends nothing.
     * Otherwise it sets the shared request_payload to request type TIO, the token extra as
     * transaction token and the OTP as instrument token, then calls callTIORequest. Any exception
     * is mapped to ERROR_BELBEVEL_003.
     */
    private void startOTPNetworkTask(String otp_code) {

        try {
            if (!NetworkStateReceiver.isOnline(getApplicationContext())) {
                EventBus.getDefault().post(new NetworkStateEvent(false));
            } else {

                try {
                    if (request_payload != null) {
                        request_payload.getTransaction().setRequestType("TIO");
                        request_payload.getTransaction().setToken(token_text);
                        request_payload.getPayment().getInstrument().setToken(otp_code);
                        mServiceManager.callTIORequest(request_payload, activitycontxt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    transactionError("ERROR_BELBEVEL_003", "DEFAULT ERROR");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            transactionError("ERROR_BELBEVEL_003", "DEFAULT ERROR");
        }
    }

    /**
     * Same offline check as the OTP path, then the payload becomes a TWD request with forced 3DS
     * "Y" and SMS sending "N". Because the same object is reused, fields set by an earlier TIO
     * attempt stay on it.
     */
    private void start3DSecureNetworkTask() {
        try {
            if (!NetworkStateReceiver.isOnline(getApplicationContext())) {
                EventBus.getDefault().post(new NetworkStateEvent(false));
            } else {
                try {
                    if (request_payload != null) {

                        request_payload.getTransaction().setRequestType("TWD");
                        request_payload.getTransaction().setForced3DSCall("Y");
                        request_payload.getTransaction().setSmsSending("N");
                        mServiceManager.callTWDForcefullRequest(request_payload, activitycontxt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    transactionError("ERROR_BELBEVEL_003", "DEFAULT ERROR");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            transactionError("ERROR_BELBEVEL_003", "DEFAULT ERROR");
        }
    }

    /**
     * greenrobot EventBus 2 delivers to methods named onEvent, choosing the overload by event
     * type. An empty error code means success and the whole response goes back to the caller. A
     * non-empty code goes to transactionError with its description, and a missing nested object
     * throws and becomes ERROR_BELBEVEL_003.
     */
    public void onEvent(TIOResponseEvent event) {
        Constant.showOutputLog(TAG, "got OTP Reading response");
        if (event.getResponse() != null) {
            Constant.showOutputLog(TAG, event.getResponse().toString());
            try {
                if (event.getResponse().getPaymentMethod().getError().getCode().isEmpty()) {
                    otpTaskComplete(event.getResponse());
                } else {
                    transactionError(event.getResponse().getPaymentMethod().getError().getCode(), event.getResponse().getPaymentMethod().getError().getDesc());
                }
            } catch (Exception e) {
                e.printStackTrace();
                transactionError("ERROR_BELBEVEL_003", "DEFAULT ERROR");
            }
        } else {
            Constant.showOutputLog(TAG, "Null OTP Readingresponse");
        }
    }

    /**
     * Reported as ERROR_BELBEVEL_100 and the activity then finishes here; the TWD error handler
     * below reports code 101 without calling finish.
     */
    public void onEvent(TIOErrorEvent event) {
        transactionError("ERROR_BELBEVEL_100", event.getError().getLocalizedMessage());
        finish();
    }

    /**
     * Moves to the web step only when the error code is empty, responseType is non-blank and
     * equals "web", and the authentication subType is "3DS" (both ignoring case). Any other
     * combination is only logged and the activity stays open.
     */
    public void onEvent(TWDResponseEvent event) {
        Constant.showOutputLog(TAG, "got OTP Reading response");
        if (event.getResponse() != null) {
            Constant.showOutputLog(TAG, event.getResponse().toString());
            try {
                if (event.getResponse().getPaymentMethod().getError().getCode().isEmpty()) {
                    PaymentMethod paymentMethodResponse = event.getResponse().getPaymentMethod();
                    String responseType = event.getResponse().getResponseType();
                    if (paymentMethodResponse != null && responseType != null && responseType.trim().length() != 0) {
                        String subType = paymentMethodResponse.getAuthentication().getSubType();
                        if (subType != null && subType.equalsIgnoreCase("3DS") && responseType.equalsIgnoreCase("web")) {
                            prepareWebviewData(paymentMethodResponse);
                        } else {
                            Constant.showOutputLog(TAG, " Subtype is not 3ds=================>>>" + subType);
                        }
                    } else {
                        Constant.showOutputLog(TAG, "got NULL PaymentMethod value in Twd response");
                    }
                } else {
                    transactionError(event.getResponse().getPaymentMethod().getError().getCode(), event.getResponse().getPaymentMethod().getError().getDesc());
                }
            } catch (Exception e) {
                e.printStackTrace();
                transactionError("ERROR_BELBEVEL_003", "DEFAULT ERROR");
            }
        } else {
            Constant.showOutputLog(TAG, "Null OTP Readingresponse");
        }
    }

    public void onEvent(TWDErrorEvent event) {
        transactionError("101", event.getError().getLocalizedMessage());
    }


    /**
     * Builds the WebViewActivity launch from the bank ACS URL and its params. All maps in the
     * param list are merged into one HashMap, so a repeated key keeps the value from the later
     * map. The body's key order follows HashMap iteration, not list order. Values are URL-encoded
     * as UTF-8 while keys are appended as they are.
     */
    private void prepareWebviewData(PaymentMethod response_payload_pyment_method) {
        String web_url_twd = "";
        String load_type_twd = "";
        String load_type_param_twd = "";
        try {

            Map<String, String> mapTWD_param = new HashMap<String, String>();
            StringBuilder post_param_value_TWD = new StringBuilder();
            List<Map<String, String>> post_param_list_TWD = new ArrayList<Map<String, String>>();
            web_url_twd = response_payload_pyment_method.getACS().getBankAcsUrl();
            // A null or empty bank URL ends the activity with ERROR_BELBEVEL_004.
            if (web_url_twd != null && !web_url_twd.equalsIgnoreCase("")) {
                post_param_list_TWD = response_payload_pyment_method.getACS().getBankAcsParams();
                Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                i.putExtra("web_url", web_url_twd);
                if (post_param_list_TWD.size() > 0) {

                    Iterator<Map<String, String>> iterator_post_param_list_TWD = post_param_list_TWD.iterator();
                    while (iterator_post_param_list_TWD.hasNext()) {

                        Map<String, String> map_post_param_TWD = iterator_post_param_list_TWD.next();
                        for (Map.Entry<String, String> entry : map_post_param_TWD.entrySet()) {
                            mapTWD_param.put(entry.getKey().toString(), entry.getValue().toString());
                        }
                    }

                    for (Object key : mapTWD_param.keySet()) {
                        // Each pair adds "key=value&". For {a=1, b=x y} the builder holds
                        // "a=1&b=x+y&" in some order, because URLEncoder turns a space into "+".
                        post_param_value_TWD.append(key.toString() + "=" + URLEncoder.encode(mapTWD_param.get(key.toString()), "UTF-8") + "&");
                    }

                    load_type_twd = "posturl";
                    load_type_param_twd = post_param_value_TWD.toString();
                    // drop the trailing '&'
                    load_type_param_twd = load_type_param_twd.substring(0, load_type_param_twd.length() - 1);

                    i.putExtra("req_load_type", load_type_twd);
                    i.putExtra("req_load_type_param", load_type_param_twd);

                } else {

                    // With no params the page is still loaded as posturl, just with an empty body.
                    load_type_twd = "posturl";
                    i.putExtra("req_load_type", load_type_twd);
                    i.putExtra("req_load_type_param", "");
                }
                // Request code 2 routes the web view's result to the matching case in
                // onActivityResult.
                startActivityForResult(i, 2);
            } else {
                transactionError("ERROR_BELBEVEL_004", "INVALID URL");
            }
        } catch (Exception e) {
            transactionError("ERROR_BELBEVEL_003", "DEFAULT ERROR");
        }
    }

    /**
     * Success without the web step gives RESULT_OK, webview_from_otp_page false and the
     * ResponsePayload under response_object.
     */
    private void otpTaskComplete(ResponsePayload response_payload) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("webview_from_otp_page", false);
        returnIntent.putExtra("response_object", response_payload);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void finishActivityForChangeInPaymentMode() {
        Intent returnIntent = new Intent();
        // Result code -3 tells the caller the user chose to change payment mode, whether from this
        // screen's back key or from the web view.
        setResult(-3, returnIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Check which request we're responding to
        switch (requestCode) {

            case 2:    // web view response
                // RESULT_OK with data passes msg and tpsl_mrct_cd back with webview_from_otp_page
                // true; RESULT_OK without data leaves this activity open.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String msg = data.getStringExtra("msg");
                        String merchantcode = data.getStringExtra("tpsl_mrct_cd");

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("webview_from_otp_page", true);
                        returnIntent.putExtra("msg", msg);
                        returnIntent.putExtra("tpsl_mrct_cd", merchantcode);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }

                // -2 passes the web view's error_code and error_description to transactionError,
                // and -3 is forwarded unchanged through finishActivityForChangeInPaymentMode.
                if (resultCode == -2) {
                    transactionError(data.getStringExtra("error_code"), data.getStringExtra("error_description"));
                }

                if (resultCode == -3) {
                    finishActivityForChangeInPaymentMode();
                }
                break;
        }
    }
}
