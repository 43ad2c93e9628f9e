/*
 * Keeps each opened transaction in a shared map under a random UUID token, with a zero-padded
 * six-digit OTP, the amount and the merchant identifier, so "TIO" and "TWD" only succeed after a
 * "T" call has returned that token. A matching OTP in a "TIO" call, or a post of the token to
 * /acs, removes the entry, so each token is paid at most once; a wrong OTP leaves it open and
 * answers with statusCode "0399". Every JSON body is built by the json helper, and any
 * RuntimeException while reading a gateway request, such as a missing field, becomes a 400 answer
 * that carries its message.
 */
package gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the payment gateway and the bank's 3-D Secure page, for tests and the README's start;
 * no part of the app. An HTTP server on 127.0.0.1 that answers what is posted to
 * /api/belbevelV2.req by its transaction's requestType: "T" opens a transaction and sends a new OTP
 * by SMS (kept per mobile, see lastSms), "TIO" checks that OTP, "TWD" answers with the ACS page at
 * /acs, which redirects to /return with the paid answer, and "PMI" lists the banks.
 */
public class PaymentGatewayStub {

	private static final String[][] BANKS = { { "470", "First National Bank" }, { "520", "City Union Bank" },
			{ "610", "Coastal Cooperative Bank" } };
	private static final int TOP_BANKS = 2;

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, JsonObject> transactions = new ConcurrentHashMap<>();
	private final Map<String, String> sms = new ConcurrentHashMap<>();

	public PaymentGatewayStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/belbevelV2.req", this::gateway);
		server.createContext("/acs", this::acs);
		server.createContext("/return", exchange -> reply(exchange, 200, "text/html", "<p>Payment complete</p>"));
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The endpoint to give the app's belbevel.payment.endpoint setting. */
	public String endpoint() {
		return url() + "/api/";
	}

	public String lastSms(String mobile) {
		return sms.get(mobile);
	}

	public void stop() {
		server.stop(0);
	}

	private void gateway(HttpExchange exchange) throws IOException {
		try {
			JsonObject request = new JsonParser()
					.parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
			String requestType = request.getAsJsonObject("transaction").get("requestType").getAsString();
			JsonObject answer;
			if (requestType.equals("T")) {
				answer = open(request);
			} else if (requestType.equals("TIO")) {
				answer = verify(request);
			} else if (requestType.equals("TWD")) {
				answer = secure(request);
			} else if (requestType.equals("PMI")) {
				answer = banks();
			} else {
				throw new IllegalArgumentException("unknown requestType " + requestType);
			}
			reply(exchange, 200, "application/json", answer.toString());
		} catch (RuntimeException e) {
			String message = "Unreadable request: " + e.getMessage();
			reply(exchange, 400, "application/json", json("error", json("details", json("message", message))).toString());
		}
	}

	private JsonObject open(JsonObject request) {
		String token = UUID.randomUUID().toString();
		String otp = String.format("%06d", random.nextInt(1000000));
		String mobile = request.getAsJsonObject("consumer").get("mobileNumber").getAsString();
		transactions.put(token, json("otp", otp, "amount", request.getAsJsonObject("transaction").get("amount"),
				"merchant", request.getAsJsonObject("merchant").get("identifier")));
		String message = "Use OTP " + otp + " to pay your bill.";
		sms.put(mobile, message);
		System.out.println("SMS to " + mobile + ": " + message);
		return json("responseType", "otp", "paymentMethod", json("token", token, "otpLength", otp.length(), "error", error("", "")));
	}

	private JsonObject verify(JsonObject request) {
		String token = request.getAsJsonObject("transaction").get("token").getAsString();
		JsonObject transaction = transactions.get(token);
		if (transaction == null) {
			return json("paymentMethod", json("error", error("ERROR_BELBEVEL_200", "UNKNOWN TRANSACTION")));
		}
		String otp = request.getAsJsonObject("payment").getAsJsonObject("instrument").get("token").getAsString();
		if (!otp.equals(transaction.get("otp").getAsString())) {
			return json("paymentMethod", json("paymentTransaction", json("statusCode", "0399", "amount",
					transaction.get("amount")), "error", error("", "")));
		}
		transactions.remove(token);
		return paid(transaction);
	}

	private JsonObject secure(JsonObject request) {
		String token = request.getAsJsonObject("transaction").get("token").getAsString();
		if (!transactions.containsKey(token)) {
			return json("paymentMethod", json("error", error("ERROR_BELBEVEL_200", "UNKNOWN TRANSACTION")));
		}
		JsonArray params = new JsonArray();
		params.add(json("token", token));
		return json("responseType", "web", "paymentMethod", json("authentication", json("subType", "3DS"), "acs",
				json("bankAcsUrl", url() + "/acs", "bankAcsParams", params), "error", error("", "")));
	}

	private JsonObject banks() {
		JsonArray top = new JsonArray();
		JsonArray other = new JsonArray();
		for (int i = 0; i < BANKS.length; i++) {
			(i < TOP_BANKS ? top : other).add(json("identifier", BANKS[i][0], "name", BANKS[i][1]));
		}
		return json("wallets", json("topBanksCount", top.size(), "topBanks", top, "otherBanksCount", other.size(),
				"otherBanks", other));
	}

	/** The bank's page: takes the posted token and returns to the merchant with the paid answer. */
	private void acs(HttpExchange exchange) throws IOException {
		String token = "";
		for (String pair : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
			if (pair.startsWith("token=")) {
				token = URLDecoder.decode(pair.substring(6), "UTF-8");
			}
		}
		JsonObject transaction = transactions.remove(token);
		if (transaction == null) {
			reply(exchange, 404, "text/html", "<p>Unknown transaction</p>");
			return;
		}
		exchange.getResponseHeaders().set("Location", url() + "/return?msg=" + URLEncoder.encode(paid(transaction).toString(), "UTF-8")
				+ "&tpsl_mrct_cd=" + URLEncoder.encode(transaction.get("merchant").getAsString(), "UTF-8"));
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private JsonObject paid(JsonObject transaction) {
		return json("paymentMethod", json("paymentTransaction", json("statusCode", "0300", "identifier", UUID.randomUUID().toString(),
				"bankReferenceIdentifier", String.valueOf(100000000 + random.nextInt(900000000)), "amount",
				transaction.get("amount")), "error", error("", "")));
	}

	private static JsonObject error(String code, String desc) {
		return json("code", code, "desc", desc);
	}

	private static JsonObject json(Object... keysAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			object.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
		}
		return object;
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
