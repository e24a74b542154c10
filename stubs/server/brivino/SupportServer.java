// Stand-in for the support chat service that com.brivino's ApiClient calls (it can't be had): the
// JDK's HttpServer on localhost, keeping users, tickets, chat messages, attachments and FAQ votes in
// memory and answering in the shapes of com.brivino.model. The FAQ is the application's own data
// here. The support desk's side of a ticket (an agent's reply, resolving it) is reply and resolve.
package server.brivino;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SupportServer {
	public static final int PORT = 8091;
	/** Largest file a user may upload, in bytes; told to the client when it authenticates. */
	static final int FILE_UPLOAD_LIMIT = 10_000_000;

	static final class Message {
		String message, type, username;
		long date = System.currentTimeMillis();
		Boolean file;
		Long fileSize;

		Message(String message, String type, String username) {
			this.message = message;
			this.type = type;
			this.username = username;
		}
	}

	static final class Ticket {
		String ticketStatus = "OPEN";
		final List<Message> chatMessages = new ArrayList<>();
		transient Map<String, String> metadata;
	}

	static final class Faq {
		final String faqId, question, answer;
		transient int up, down;

		Faq(String faqId, String question, String answer) {
			this.faqId = faqId;
			this.question = question;
			this.answer = answer;
		}
	}

	private final Gson gson = new Gson();
	private final HttpServer http;
	private final Map<String, String> userByToken = new HashMap<>();
	private final Map<String, String> nameByUser = new HashMap<>();
	private final Map<String, List<Ticket>> ticketsByUser = new HashMap<>();
	/** Attachments by the name the server gave them: the owner's id and the bytes. */
	private final Map<String, Object[]> files = new HashMap<>();
	private final Map<String, List<Faq>> faqSections = new LinkedHashMap<>();

	private SupportServer(int port) throws IOException {
		faqSections.put("Account", Arrays.asList(
			new Faq("account-1", "How do I keep my progress on a new phone?", "Link your account in Settings, then sign in with it on the new phone."),
			new Faq("account-2", "Can I change my name?", "Yes: tap your name on the profile page.")));
		faqSections.put("Purchases", Arrays.asList(
			new Faq("purchases-1", "I paid but got nothing", "Open a ticket with the order number: we check the purchase and add what it bought.")));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on the port (0: any free port). */
	public static SupportServer start(int port) throws IOException {
		return new SupportServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The support desk answers the user's latest ticket. */
	public synchronized void reply(String userId, String agent, String text) {
		latest(userId).chatMessages.add(new Message(text, "SUPPORT", agent));
	}

	/** The support desk marks the user's latest ticket resolved: the user closes or reopens it. */
	public synchronized void resolve(String userId) {
		latest(userId).ticketStatus = "RESOLVED";
	}

	private Ticket latest(String userId) {
		List<Ticket> tickets = ticketsByUser.get(userId);
		return tickets == null || tickets.isEmpty() ? null : tickets.get(tickets.size() - 1);
	}

	private Ticket open(String userId) {
		Ticket ticket = latest(userId);
		return ticket == null || ticket.ticketStatus.equals("CLOSED") ? null : ticket;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			Object answer;
			synchronized (this) {
				if (path.equals("/authenticate")) {
					answer = authenticate(gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class));
				} else {
					String auth = exchange.getRequestHeaders().getFirst("Authorization");
					String userId = auth == null ? null : userByToken.get(auth.replaceFirst("^Bearer ", ""));
					if (userId == null) {
						send(exchange, 401, "application/json", gson.toJson(status("NOK", "unknown access token")).getBytes(StandardCharsets.UTF_8), null);
						return;
					}
					if (path.equals("/ticket/own/chat/download")) {
						Object[] file = files.get(query.get("fileName"));
						if (file == null || !file[0].equals(userId)) {
							send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8), null);
						} else {
							send(exchange, 200, "application/octet-stream", (byte[]) file[1], query.get("fileName"));
						}
						return;
					}
					answer = route(path, userId, query, body, exchange.getRequestHeaders().getFirst("Content-Type"));
				}
			}
			if (answer == null) {
				send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8), null);
			} else {
				send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8), null);
			}
		} finally {
			exchange.close();
		}
	}

	private Map<String, Object> authenticate(JsonObject request) {
		String userId = text(request, "userId");
		if (userId == null || text(request, "applicationToken") == null) {
			return status("NOK", "userId and applicationToken are required");
		}
		String token = UUID.randomUUID().toString();
		userByToken.put(token, userId);
		nameByUser.put(userId, text(request, "username"));
		Map<String, Object> answer = status("OK", null);
		answer.put("accessToken", token);
		answer.put("config", Map.of("fileUploadLimit", FILE_UPLOAD_LIMIT));
		return answer;
	}

	private Map<String, Object> route(String path, String userId, Map<String, String> query, byte[] body, String contentType) {
		Ticket ticket = latest(userId);
		JsonObject json = contentType != null && contentType.startsWith("application/json") && body.length > 0
			? gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class) : new JsonObject();
		switch (path) {
			case "/ticket/own": {
				Map<String, Object> answer = status("OK", null);
				answer.put("hasOpenTicket", open(userId) != null);
				answer.put("hasFaq", !faqSections.isEmpty());
				answer.put("ticket", open(userId));
				return answer;
			}
			case "/ticket/create": {
				String message = text(json, "message");
				if (open(userId) != null || message == null) {
					return status("NOK", message == null ? "a ticket needs a message" : "the user has an open ticket");
				}
				Ticket created = new Ticket();
				created.metadata = gson.fromJson(json.get("metadata"), Map.class);
				created.chatMessages.add(new Message(message, "USER", nameByUser.get(userId)));
				ticketsByUser.computeIfAbsent(userId, k -> new ArrayList<>()).add(created);
				return status("OK", null);
			}
			case "/ticket/close":
				if (open(userId) == null) return status("NOK", "no open ticket");
				ticket.ticketStatus = "CLOSED";
				return status("OK", null);
			case "/ticket/reopen":
				if (ticket == null) return status("NOK", "no ticket");
				ticket.ticketStatus = "OPEN";
				return messages(ticket, query.get("lastId"));
			case "/ticket/own/chat/send":
				if (open(userId) == null || text(json, "message") == null) return status("NOK", "no open ticket or no message");
				ticket.chatMessages.add(new Message(text(json, "message"), "USER", text(json, "username")));
				return messages(ticket, text(json, "seenMessageCount"));
			case "/ticket/own/chat/poll":
				return ticket == null ? status("NOK", "no ticket") : messages(ticket, query.get("viewedMessageCount"));
			case "/ticket/own/chat/upload":
			case "/ticket/own/chat/uploadmulti": {
				if (open(userId) == null) return status("NOK", "no open ticket");
				Map<String, String> fields = new HashMap<>();
				for (Multipart.Part part : Multipart.parse(body, contentType)) {
					if (part.filename == null) {
						fields.put(part.name, new String(part.content, StandardCharsets.UTF_8));
						continue;
					}
					String name = (files.size() + 1) + "_" + part.filename;
					files.put(name, new Object[]{userId, part.content});
					Message message = new Message(name, "USER", nameByUser.get(userId));
					message.file = true;
					message.fileSize = (long) part.content.length;
					ticket.chatMessages.add(message);
				}
				return messages(ticket, fields.get("seenMessageCount"));
			}
			case "/application/own/faq/list": {
				List<Map<String, Object>> sections = new ArrayList<>();
				faqSections.forEach((title, faqs) -> sections.add(Map.of("section", Map.of("title", title), "faqs", faqs)));
				Map<String, Object> answer = status("OK", null);
				answer.put("faqSectionList", sections);
				return answer;
			}
			default:
				if (path.startsWith("/application/own/faq/") && path.endsWith("/vote")) {
					String faqId = URLDecoder.decode(path.substring(21, path.length() - 5), StandardCharsets.UTF_8);
					for (List<Faq> faqs : faqSections.values()) {
						for (Faq faq : faqs) {
							if (faq.faqId.equals(faqId)) {
								if (json.has("upvote") && json.get("upvote").getAsBoolean()) faq.up++;
								else faq.down++;
								return status("OK", null);
							}
						}
					}
					return status("NOK", "no FAQ entry " + faqId);
				}
				return null;
		}
	}

	/** The ticket's messages after the first {@code seen}, its status and its message count. */
	private Map<String, Object> messages(Ticket ticket, String seen) {
		int size = ticket.chatMessages.size();
		int from = seen == null ? 0 : Math.max(0, Math.min(size, Integer.parseInt(seen)));
		Map<String, Object> answer = status("OK", null);
		answer.put("ticketStatus", ticket.ticketStatus);
		answer.put("totalMessageCount", size);
		answer.put("messages", new ArrayList<>(ticket.chatMessages.subList(from, size)));
		return answer;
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

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body, String filename) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		if (filename != null) {
			exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + filename + "\"");
		}
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("support service stand-in on http://localhost:" + port);
	}
}
