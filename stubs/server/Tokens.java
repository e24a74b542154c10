package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the backend's token service: issues the three-part access token (HS256 JWT
 * whose payload is the snake_case account the client's UniversalAccountDTO reads), verifies the
 * tokens that requests carry, and encodes the time-check handshake the way the client's check
 * decodes it (AES/CBC/PKCS5 with a SHA-256 key of the client's key prefix and the nonce, IV in
 * front, Base64).
 */
final class Tokens {

    /** Access tokens live an hour; the client asks for a new one when it expires. */
    static final long TOKEN_SECONDS = 3600;
    private static final String TIME_CHECK_KEY_PREFIX = "YOUR_TIME_CHECK_KEY_PREFIX_";

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    Tokens(Store store) {
        this.store = store;
    }

    /** The access token for the account's current session, issued now. */
    String issue(Store.Account account) {
        Store.State state = store.state();
        Store.Universal universal = state.universals.get(account.universalId);
        long now = System.currentTimeMillis();
        JsonObject payload = new JsonObject();
        payload.addProperty("game_account_id", account.gameAccountId);
        payload.addProperty("game_account_created_at", account.createdAt);
        payload.addProperty("universal_id", account.universalId);
        payload.addProperty("universal_account_id", universal.universalAccountId);
        payload.addProperty("platform", account.platform);
        payload.addProperty("realm_id", account.realmId);
        JsonArray gameAccounts = new JsonArray();
        for (String id : universal.gameAccounts) {
            JsonObject entry = new JsonObject();
            entry.addProperty("account_id", id);
            entry.addProperty("realm_id", state.accounts.get(id).realmId);
            gameAccounts.add(entry);
        }
        payload.add("game_accounts", gameAccounts);
        payload.addProperty("namespace_id", account.namespaceId());
        payload.addProperty("session_id", account.sessionId);
        payload.addProperty("iat", now / 1000);
        payload.addProperty("exp", now / 1000 + TOKEN_SECONDS);
        payload.addProperty("server_time", now);
        return sign(payload);
    }

    String sign(JsonObject payload) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String header = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        return header + "." + body + "." + encoder.encodeToString(hmac(header + "." + body));
    }

    /** The verified payload of a token, or null when it is malformed, forged or expired. */
    JsonObject verify(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) return null;
        byte[] expected = hmac(parts[0] + "." + parts[1]);
        byte[] given;
        try {
            given = Base64.getUrlDecoder().decode(parts[2]);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!MessageDigest.isEqual(expected, given)) return null;
        JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        // a minute of grace for a request that left just before its token expired
        if (payload.get("exp").getAsLong() + 60 < System.currentTimeMillis() / 1000) return null;
        return payload;
    }

    /** The game account a valid token was issued for, or null. */
    Store.Account accountOf(String token) {
        JsonObject payload = verify(token);
        if (payload == null) return null;
        return store.state().accounts.get(payload.get("game_account_id").getAsString());
    }

    /** A random printable nonce. */
    String nonce() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** The handshake for nonce: the server's clock in milliseconds, encrypted for the client. */
    String handshake(String nonce, long serverMillis) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest((TIME_CHECK_KEY_PREFIX + nonce).getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(Long.toString(serverMillis).getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(store.state().secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
