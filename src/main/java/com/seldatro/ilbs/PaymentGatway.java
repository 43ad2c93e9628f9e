/*
 * A Cordova plugin that turns a call from the web page into a payment run. execute reads the first
 * four argument objects right away, then builds an Intent for CheckoutActivity on the UI thread
 * from twelve JSON objects, each read for one named key. The callback is kept in a static field
 * that CheckoutActivity later uses to report success or error. execute returns before the payment
 * starts, so the outcome always arrives asynchronously.
 */
package com.seldatro.ilbs;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGatway extends CordovaPlugin{

	public static final String TAG = "PaymentGatway Plugin";
	Context ctx;
	/**
	 * Static so CheckoutActivity, which holds no plugin reference, can answer the call; each
	 * execute overwrites it, so only the latest call gets the result.
	 */
	public static CallbackContext callbackContextMain;
	
	 @Override
	 public void initialize(CordovaInterface cordova, CordovaWebView webView) {

	        super.initialize(cordova, webView);
	        cordova.setActivityResultCallback(this);

	        Log.v(TAG, "PaymentGatway");
	    }
	 
	 
	
	  @Override
	  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

		// A missing or non-object entry at index 0–3 throws JSONException out of execute. Entries
		// 4–11 are read later and produce a toast and an error to the callback.
		final JSONObject jsonPatientID = args.getJSONObject(0);
		final JSONObject jsonAmount = args.getJSONObject(1);
		final JSONObject jsonMobile = args.getJSONObject(2);
		final JSONObject jsonEmail = args.getJSONObject(3);
         
		// Must be set before CheckoutActivity starts, since that activity's result handling reads
		// this field.
		callbackContextMain = callbackContext;
		
		// Runs later on the UI thread, so failures inside reach the page only through
		// callbackContext.error, not as a thrown exception.
		cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                // An application context is not an Activity, so starting an activity from it needs
                // the FLAG_ACTIVITY_NEW_TASK added below.
                ctx = cordova.getActivity().getApplicationContext();
                String val;
                try {

					Intent kyc = new Intent(ctx, CheckoutActivity.class);
					kyc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    kyc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    // get throws JSONException when the key is absent, and toString turns a number
                    // into text, e.g. Amount 100 becomes "100".
                    val = jsonPatientID.get("PatientID").toString();
                    kyc.putExtra("PatientID", val);
                    
                    val = jsonAmount.get("Amount").toString();
                    kyc.putExtra("Amount", val);

                	val = jsonMobile.get("Mobile").toString();
                    kyc.putExtra("Mobile", val);

					val = jsonEmail.get("Email").toString();
					kyc.putExtra("Email", val);

					JSONObject jo = args.getJSONObject(4);
					val = jo.get("SCHEMECODE").toString();
					kyc.putExtra("SCHEMECODE", val);

					JSONObject jo5 = args.getJSONObject(5);
					val = jo5.get("MerchantIdentifier").toString();
					kyc.putExtra("MerchantIdentifier", val);

					 JSONObject jo6 = args.getJSONObject(6);
					 val = jo6.get("TransactionTyp").toString();
					kyc.putExtra("TransactionTyp", val);

					JSONObject jo7 = args.getJSONObject(7);
					val = jo7.get("TransactionSubType").toString();
					kyc.putExtra("TransactionSubType", val);

					JSONObject jo8 = args.getJSONObject(8);
					 val = jo8.get("TransactionCurrency").toString();
					 kyc.putExtra("TransactionCurrency", val);
					 JSONObject jo9 = args.getJSONObject(9);
					 val = jo9.get("EXTRA_PUBLIC_KEY").toString();
					 kyc.putExtra("EXTRA_PUBLIC_KEY", val);

					 JSONObject jo10 = args.getJSONObject(10);
					 val = jo10.get("PatientUHID").toString();
					 kyc.putExtra("PatientUHID", val);

					 JSONObject jo11 = args.getJSONObject(11);
					 val = jo11.get("TransactionDescription").toString();
					 kyc.putExtra("TransactionDescription", val);

                	// The extra keys must match those CheckoutActivity reads; a mismatch gives it
                	// null instead of an error.
                	ctx.startActivity(kyc);
                    
                } catch (Exception e) {
                	
                	String message = e.getMessage();
					Toast.makeText(ctx, "Exception" + message, Toast.LENGTH_SHORT).show();
                    Log.v(TAG, "PaymentGatway exception:"+message);
                    callbackContext.error("Exception" + message);
                }
            }
        });
		
        // Tells Cordova the action was handled, even if the UI-thread work fails later.
        return true;

	  
	  }

	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	        // CheckoutActivity reports through callbackContextMain itself, so this handler only
	        // logs and shows a toast.
	        super.onActivityResult(requestCode, resultCode, intent);
	        Log.d(TAG, "activity result in plugin");

			Toast.makeText(cordova.getActivity(), "onActivityResult", Toast.LENGTH_SHORT).show();
	       

		}
}
