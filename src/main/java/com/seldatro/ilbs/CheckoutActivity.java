package com.seldatro.ilbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belbevel.android.payment.PaymentModesActivity;
import com.belbevel.android.payment.model.Checkout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a single-item payment request from the intent extras, opens the gateway's
 * PaymentModesActivity, and answers the JavaScript caller through the static
 * PaymentGatway.callbackContextMain.
 */
public class CheckoutActivity extends Activity {

	private static final String TAG = "CheckoutActivity";

	Checkout checkout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// assigning layout of merchant checkout page to associated java class
			setContentView(R.layout.merchant_activity_checkout);

			Intent myIntent = getIntent();

			String pID = myIntent.getStringExtra("PatientID");

			String amt = myIntent.getStringExtra("Amount");
			String email = myIntent.getStringExtra("Email");
			String mobile = myIntent.getStringExtra("Mobile");
			String MerchantIdentifier = myIntent.getStringExtra("MerchantIdentifier");
			String SCHEMECODE = myIntent.getStringExtra("SCHEMECODE");
			String TransactionTyp = myIntent.getStringExtra("TransactionTyp");
			String TransactionSubType = myIntent.getStringExtra("TransactionSubType");
			String TransactionCurrency = myIntent.getStringExtra("TransactionCurrency");
			String EXTRA_PUBLIC_KEY = myIntent.getStringExtra("EXTRA_PUBLIC_KEY");
			String PatientUHID = myIntent.getStringExtra("PatientUHID");
			String TransactionDescription = myIntent.getStringExtra("TransactionDescription");

			checkout = new Checkout();
			checkout.setMerchantIdentifier(MerchantIdentifier);
			checkout.setTransactionIdentifier(pID);
			checkout.setTransactionReference(PatientUHID);
			checkout.setTransactionType(TransactionTyp);
			checkout.setTransactionSubType(TransactionSubType);
			checkout.setTransactionCurrency(TransactionCurrency);
			// The pattern is day-month-year with dashes, taken from the device's current date and
			// default time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			String today = dateFormat.format(new Date());
			checkout.setTransactionDateTime(today); // date format is DD-MM-YYYY
			checkout.setConsumerIdentifier(pID);
			checkout.setConsumerEmailID(email);
			checkout.setConsumerMobileNumber(mobile);
			checkout.setConsumerAccountNo("");

			// The cart item and the transaction total both use amt, so the one item always matches
			// the total. Tax and discount are passed as "0.0".
			checkout.addCartItem(SCHEMECODE, amt, "0.0", "0.0", TransactionDescription, "Billing", TransactionDescription,
					"www.hospital.example");
			checkout.setTransactionAmount(amt);

			/* When merchant wants to start the payment mode activity */

			Intent authIntent = new Intent(CheckoutActivity.this, PaymentModesActivity.class);

			/* Call putExtra to pass the data to the intent extra */
			authIntent.putExtra("checkoutData", checkout);

			authIntent.putExtra("belbevel.payment.publicKey", EXTRA_PUBLIC_KEY);
			authIntent.putExtra("belbevel.payment.requestedPaymentMode", "All");

			// The request code 7281 must match the check in onActivityResult, or the result is
			// ignored.
			startActivityForResult(authIntent, 7281);
		} catch (Exception e) {
			// On any exception here, only a toast is shown. The activity stays open and the
			// callback gets no result.
			CharSequence text = "Exception:-"+ e.getMessage();
			Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Called when the activity has finished, giving us the requestCode we started
	 * it with, the resultCode it returned, and any additional data from it.
	 * 
	 * You can use the data to have the user provided response from invoked
	 * activity.
	 * 
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Results with any other request code are dropped.
		if (requestCode == 7281) {

			if (resultCode == RESULT_OK) {
				// With RESULT_OK but no data, this returns without finishing and without answering
				// the callback.
				if (data == null) {
					return;
				}
				else {
					try {

						Checkout checkout_res = (Checkout) data.getSerializableExtra("checkoutData");

						// A null anywhere in this getter chain throws, which the outer catch turns
						// into a toast and an error to the callback. The finally block still closes
						// the activity.
						String status = checkout_res.getMerchantResponsePayload().getPaymentMethod()
								.getPaymentTransaction().getStatusCode();
						
						// "0300" marks a successful transaction
						if(status.equalsIgnoreCase("0300"))
						{
						String PaymentIdentifier = checkout_res.getMerchantResponsePayload().getPaymentMethod()
								.getPaymentTransaction().getIdentifier();
						    
										String PaymentAmount = checkout_res.getMerchantResponsePayload().getPaymentMethod()
												.getPaymentTransaction().getAmount();
										
										JSONObject response = new JSONObject();
										try {
											response.put("PaymentIdentifier", PaymentIdentifier);
											response.put("PaymentAmount", PaymentAmount);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									    // Only the payment identifier and amount reach JavaScript.
									    PaymentGatway.callbackContextMain.success(response);
						}
						else
						{
							// On a non-success status a toast is shown and the callback gets an error.
							Toast.makeText(getBaseContext(), "Transaction Unsuccessful.", Toast.LENGTH_LONG).show();
							PaymentGatway.callbackContextMain.error("Transaction Unsuccessful.");
						}

					} catch (Exception e) {

						e.printStackTrace();
						Toast.makeText(
								getBaseContext(), "Exception:"+ e.getMessage(), Toast.LENGTH_LONG).show();
						PaymentGatway.callbackContextMain.error("Exception:"+ e.getMessage());
					} finally {
						finish();
					}
				}
			}
			// -2 is the gateway's error result. Here data is read without a null check.
			if (resultCode == -2) {
				String error_code = data.getStringExtra("error_code");
				String error_desc = data.getStringExtra("error_description");

				Toast.makeText(
						getBaseContext(), error_code, Toast.LENGTH_LONG).show();
				Toast.makeText(
						getBaseContext(), error_desc, Toast.LENGTH_LONG).show();
				// With both extras the error carries the code and the description, else only the
				// code.
				if (data.hasExtra("error_code") && data.hasExtra("error_description")) {

					 PaymentGatway.callbackContextMain.error("Error"+error_code+":"+error_desc);
				} else {
					PaymentGatway.callbackContextMain.error(error_code);
				}
				finish();
			}
			// This result sends a fixed cancel message and closes the activity.
			if (resultCode == RESULT_CANCELED) {
				PaymentGatway.callbackContextMain.error("Transaction cancelled.");
				finish();
			}
		}

	}

}
