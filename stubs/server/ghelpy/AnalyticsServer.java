// Stand-in for the analytics and data service that com.dralevia.ghelpy's ApiClient calls (it can't
// be had): the JDK's HttpServer on localhost, keeping access tokens, events, attribution data, saved
// game data and purchases in memory and answering in the shapes of com.dralevia.ghelpy.model.
// Billing never pays here, so every purchase and subscription is answered not paid. The currency
// rates and the remote config are this stand-in's own data. The support desk's side (changing a
// player's game data, which the client fetches as data changes) is savedData and changeData.
package server.ghelpy;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class AnalyticsServer {
	public static final int PORT = 8092;

	/** Units of each currency that one US dollar buys. */
	private static final Map<String, BigDecimal> PER_DOLLAR = Map.of("USD", BigDecimal.ONE,
		"EUR", new BigDecimal("0.92"), "GBP", new BigDecimal("0.79"), "JPY", new BigDecimal("151.20"));

	/** The user of an access token and the application token it was issued for. */
	private static final class Session {
		final String userId, applicationToken;

		Session(String userId, String applicationToken) {
			this.userId = userId;
			this.applicationToken = applicationToken;
		}
	}

	private final Gson gson = new Gson();
	private final HttpServer http;
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, List<JsonElement>> events = new HashMap<>();
	/** Tokens of the stored batch events that the client may still hold; a repeated one is not stored twice. */
	private final Map<String, Set<String>> eventTokens = new HashMap<>();
	private final Map<String, JsonObject> attribution = new HashMap<>();
	private final Map<String, JsonObject> savedData = new HashMap<>();
	/** The support desk's latest change of each user's data, in the shape of DataChanges. */
	private final Map<String, Map<String, String>> changes = new HashMap<>();
	private final Map<String, JsonObject> purchases = new HashMap<>();
	private final Map<String, Object> remoteConfig = new LinkedHashMap<>();

	private AnalyticsServer(int port) throws IOException {
		remoteConfig.put("welcome_message", "Welcome back, survivor!");
		remoteConfig.put("chat_enabled", true);
		remoteConfig.put("daily_gift_limit", 5);
		remoteConfig.put("shop_tabs", "{\"tabs\":[\"gems\",\"chests\",\"offers\"]}");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on the port (0: any free port). */
	public static AnalyticsServer start(int port) throws IOException {
		return new AnalyticsServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The user's last saved game data as the client gave it before compressing, or null. */
	public synchronized String savedData(String userId) {
		JsonObject saved = savedData.get(userId);
		return saved == null ? null : gunzip(saved.get("compressedData").getAsString());
	}

	/** The support desk changes the user's game data; the client gets it with its next save or check. */
	public synchronized void changeData(String userId, String payload, String data) {
		Map<String, String> change = new LinkedHashMap<>();
		change.put("updateId", UUID.randomUUID().toString());
		change.put("payload", payload);
		change.put("data", gzip(data));
		changes.put(userId, change);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = new HashMap<>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject json = body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
			String appToken = exchange.getRequestHeaders().getFirst("x-application-token");
			Object answer;
			synchronized (this) {
				if (path.equals("/token")) {
					answer = token(json);
				} else {
					String auth = exchange.getRequestHeaders().getFirst("Authorization");
					Session session = auth == null ? null : sessions.get(auth.replaceFirst("^Bearer ", ""));
					if (session == null || !session.applicationToken.equals(appToken)) {
						send(exchange, 401, status("NOK", "unknown access or application token"));
						return;
					}
					answer = route(path, session.userId, query, json);
				}
			}
			if (answer == null) {
				send(exchange, 404, status("NOK", "no route " + path));
			} else {
				send(exchange, 200, answer);
			}
		} finally {
			exchange.close();
		}
	}

	private Map<String, Object> token(JsonObject request) {
		String userId = text(request, "userId");
		String applicationToken = text(request, "applicationToken");
		if (userId == null || applicationToken == null) {
			return status("NOK", "userId and applicationToken are required");
		}
		String token = UUID.randomUUID().toString();
		sessions.put(token, new Session(userId, applicationToken));
		Map<String, Object> answer = status("OK", null);
		answer.put("token", token);
		return answer;
	}

	private Map<String, Object> route(String path, String userId, Map<String, String> query, JsonObject json) {
		switch (path) {
			case "/gstat/logEvent":
				if (!json.has("event")) return status("NOK", "no event");
				events.computeIfAbsent(userId, k -> new ArrayList<>()).add(json.get("event"));
				return status("OK", null);
			case "/gstat/logEventsBatch": {
				Set<String> tokens = eventTokens.computeIfAbsent(userId, k -> new LinkedHashSet<>());
				if (json.has("removedTokens")) {
					json.getAsJsonArray("removedTokens").forEach(token -> tokens.remove(token.getAsString()));
				}
				List<Integer> ids = new ArrayList<>();
				for (JsonElement element : json.has("events") ? json.getAsJsonArray("events") : new com.google.gson.JsonArray()) {
					JsonObject event = element.getAsJsonObject();
					String token = text(event, "token");
					if (token == null || tokens.add(token)) {
						events.computeIfAbsent(userId, k -> new ArrayList<>()).add(event);
					}
					if (event.has("eventId")) ids.add(event.get("eventId").getAsInt());
				}
				Map<String, Object> answer = status("OK", null);
				answer.put("eventIds", ids);
				answer.put("currentTokens", new ArrayList<>(tokens));
				return answer;
			}
			case "/gstat/updateAttributionData":
				attribution.put(userId, json);
				return status("OK", null);
			case "/gdata/save": {
				Map<String, String> pending = pendingChange(userId, text(json, "updateId"));
				if (pending == null) {
					json.addProperty("lastUpdate", System.currentTimeMillis());
					savedData.put(userId, json);
				}
				Map<String, Object> answer = status("OK", null);
				// data the support desk changed is taken first: the save that would overwrite it is refused
				answer.put("dataUpdated", pending == null);
				answer.put("dataChanges", pending);
				return answer;
			}
			case "/gdata/changes": {
				Map<String, Object> answer = status("OK", null);
				answer.put("dataUpdated", false);
				answer.put("dataChanges", pendingChange(userId, query.get("updateId")));
				return answer;
			}
			case "/purchase/validate":
				purchases.put(text(json, "purchaseToken"), json);
				return status("NOK", "purchase " + text(json, "purchaseToken") + " of " + text(json, "sku") + " is not paid");
			case "/purchase/currencyRate": {
				BigDecimal from = PER_DOLLAR.get(query.get("from"));
				BigDecimal to = PER_DOLLAR.get(query.get("to"));
				if (from == null || to == null) return status("NOK", "no rate from " + query.get("from") + " to " + query.get("to"));
				Map<String, Object> answer = status("OK", null);
				answer.put("rate", to.divide(from, MathContext.DECIMAL64));
				return answer;
			}
			case "/remoteConfig": {
				List<Map<String, Object>> entries = new ArrayList<>();
				remoteConfig.forEach((key, value) -> entries.add(Map.of("key", key, "value", value)));
				Map<String, Object> answer = status("OK", null);
				answer.put("remoteConfig", entries);
				return answer;
			}
			default:
				if (path.startsWith("/purchase/subscription/")) {
					String id = URLDecoder.decode(path.substring(23), StandardCharsets.UTF_8);
					JsonObject purchase = purchases.get(id);
					return status("NOK", purchase == null ? "no subscription " + id : "subscription " + text(purchase, "sku") + " is not paid");
				}
				return null;
		}
	}

	/** The support desk's change, unless the client already holds it (it sends the id it claimed). */
	private Map<String, String> pendingChange(String userId, String updateId) {
		Map<String, String> change = changes.get(userId);
		return change == null || change.get("updateId").equals(updateId) ? null : change;
	}

	private static Map<String, Object> status(String value, String message) {
		Map<String, String> status = new HashMap<>();
		status.put("value", value);
		if (message != null) status.put("message", message);
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("status", status);
		return answer;
	}

	private static String text(JsonObject json, String name) {
		return json.has(name) && !json.get(name).isJsonNull() && !json.get(name).getAsString().isEmpty() ? json.get(name).getAsString() : null;
	}

	private void send(HttpExchange exchange, int code, Object answer) throws IOException {
		byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Base64 of the gzip of the text: the form of game data on the wire. */
	private static String gzip(String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	private static String gunzip(String base64) {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("analytics and data service stand-in on http://localhost:" + port);
	}
}
