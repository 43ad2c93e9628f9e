/*
 * Tests the request layer under Robolectric against a local PaymentGatewayStub. Before any client
 * is built, the stub's address is published through the belbevel.payment.endpoint system property.
 * Answers arrive asynchronously on the main looper, so each network test starts a call and then
 * waits in await until the callback or event handler fills its field. The error-handler and OTP
 * tests need no gateway.
 */
package com.belbevel.android.payment.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbevel.android.payment.event.TransactionResponseEvent;
import com.belbevel.android.payment.model.Checkout;
import com.belbevel.android.payment.model.request.RequestPayload;
import com.belbevel.android.payment.model.response.a.PaymentModeInfo;
import com.belbevel.android.payment.util.Validation;

import de.greenrobot.event.EventBus;
import gateway.PaymentGatewayStub;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

	private PaymentGatewayStub gateway;
	private TransactionResponseEvent opened;
	private PaymentModeInfo paymentModes;

	@Before
	public void startGateway() throws IOException {
		gateway = new PaymentGatewayStub();
		// Set in @Before, so it is in place before any ApiClient a test creates.
		System.setProperty("belbevel.payment.endpoint", gateway.endpoint());
		// Registers the test so onEvent below receives TransactionResponseEvent. The unregister in
		// @After stops the default bus from holding on to a finished test.
		EventBus.getDefault().register(this);
	}

	@After
	public void stopGateway() {
		EventBus.getDefault().unregister(this);
		gateway.stop();
	}

	/**
	 * Stores the event in a field that await polls.
	 */
	public void onEvent(TransactionResponseEvent event) {
		opened = event;
	}

	@Test
	public void openingCallReachesItsEventWithAToken() {
		Checkout checkout = new Checkout();
		checkout.setConsumerMobileNumber("9800000001");
		checkout.setTransactionAmount("10.00");
		// Goes through ServiceManager so request type T is set and the answer arrives as
		// TransactionResponseEvent.
		new ServiceManager(new ApiClient()).callTransactionRequest(checkout.getMerchantRequestPayload(), RuntimeEnvironment.getApplication());

		assertTrue(await(() -> opened != null));
		// An empty error code is what PaymentModesActivity treats as accepted.
		assertEquals("", opened.getResponse().getPaymentMethod().getError().getCode());
		assertNotNull(opened.getResponse().getPaymentMethod().getToken());
	}

	@Test
	public void paymentModeInfoParsesIntoWallets() {
		RequestPayload payload = new RequestPayload();
		payload.getTransaction().setRequestType("PMI");
		// Calls the service interface's PMI method with its own callback, so the answer comes here
		// rather than over the bus.
		new ApiClient().getAPIServiceInterface().getPMIPostData(payload, new Callback<PaymentModeInfo>() {
			@Override
			public void success(PaymentModeInfo answer, Response response) {
				paymentModes = answer;
			}

			@Override
			public void failure(RetrofitError error) {
				// Rethrowing makes a gateway failure surface from the looper run inside await,
				// instead of ending in a timeout.
				throw error;
			}
		});

		assertTrue(await(() -> paymentModes != null));
		assertEquals(2, paymentModes.getWallets().getTopBanksCount());
		assertEquals("Bank [identifier=610, name=Coastal Cooperative Bank]", paymentModes.getWallets().getOtherBanks().get(0).toString());
	}

	@Test
	public void errorHandlerGivesOneMessagePerFailure() {
		ApiErrorHandler handler = new ApiErrorHandler();
		// Covers four cases: a network error, an unexpected error, and two HTTP errors. The
		// message is taken from error.details.message when the body is JSON of that shape, and a
		// fixed text is used when the body is not.
		assertEquals("NETWORK ERROR", handler.handleError(RetrofitError.networkError("url", new IOException())).getMessage());
		assertEquals("NO RESPONSE", handler.handleError(RetrofitError.unexpectedError("url", new RuntimeException())).getMessage());
		assertEquals("Card declined", handler.handleError(httpError("{\"error\":{\"details\":{\"message\":\"Card declined\"}}}")).getMessage());
		assertEquals("HTTP NETWORK ERROR", handler.handleError(httpError("<html>")).getMessage());
	}

	@Test
	public void otpRules() {
		// "482913" is a 6-digit run with a non-digit on each side. In "1234567", every 6-digit run
		// has another digit next to it, so there is no match.
		assertTrue(Validation.isOTPString("OTP:482913,", "6"));
		assertFalse(Validation.isOTPString("1234567", "6"));
		assertTrue(Validation.isNumericData("482913"));
		// The space breaks the \d+ match over the whole string.
		assertFalse(Validation.isNumericData("48 913"));
	}

	private static RetrofitError httpError(String body) {
		// Builds a 400 response with the given body without using the network, so the error
		// handler has only the body to go on.
		Response response = new Response("url", 400, "Bad Request", Collections.<Header>emptyList(), new TypedString(body));
		return RetrofitError.httpError("url", response, new GsonConverter(new com.google.gson.Gson()), null);
	}

	/** Retrofit answers on the main looper: run it until done holds, for ten seconds at most. */
	public static boolean await(BooleanSupplier done) {
		return await(done, 10000);
	}

	public static boolean await(BooleanSupplier done, long millis) {
		// Polls every 5 ms (5000000 ns): each pass runs the main-looper tasks that are due, then
		// sleeps. The condition is checked once more after the deadline, so a condition met on the
		// last pass still counts. On timeout it returns false, and the assertTrue around it
		// reports the failure.
		long deadline = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(5000000);
		}
		return done.getAsBoolean();
	}
}
