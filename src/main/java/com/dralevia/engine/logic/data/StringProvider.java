/*
 * Turns strings into Base64 text of AES ciphertext and back, using a key derived from
 * Feep.SECRET_KEY(). wrap puts Pad.getPad() on both sides of the input before encrypting, and
 * unwrap decrypts and cuts that pad length off each end, so both directions need the same pad and
 * key. Each method writes into its own static CharArray and returns that buffer, so the next call
 * of the same method overwrites an earlier result.
 */
package com.dralevia.engine.logic.data;

import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.fonts.Feep;
import com.dralevia.engine.utils.Pad;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringProvider {
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static CharArray builderEn = new CharArray();
    private static CharArray builderDe = new CharArray();

    public static CharSequence wrap(String data) {
        try {
            builderEn.setLength(0);

            SecretKeySpec generatedKey = generateSecretKey(Feep.SECRET_KEY());
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, generatedKey);
            builderEn.append(Pad.getPad());
            builderEn.append(data);
            builderEn.append(Pad.getPad());

            byte[] encryptedData = cipher.doFinal(builderEn.toString().getBytes(StandardCharsets.UTF_8));

            builderEn.setLength(0); // Using to dump buffer into char array
            builderEn.append(Base64Coder.encode(encryptedData));
            return builderEn;
        } catch (Exception e) {
            // On any exception the stack trace is printed and null is returned instead of a
            // partial result.
            e.printStackTrace();
        }
        return null;
    }

    public static CharSequence unwrap(CharSequence data) {
        try {
            builderDe.setLength(0);
            builderDe.append(data);

            final SecretKeySpec keySpec = generateSecretKey(Feep.SECRET_KEY());
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] encryptedData = Base64Coder.decode(builderDe.items, 0, builderDe.length(), Base64Coder.regularMap); // We encrypt it using regular map
            byte[] unencryptedData = cipher.doFinal(encryptedData);
            String fwk = new String(unencryptedData, StandardCharsets.UTF_8);

            builderDe.setLength(0);
            // append(text, start, end) keeps only what lies between the two pads: with a pad of
            // length 3 and decrypted text of length 10, indices 3 up to 7 (exclusive) remain.
            builderDe.append(fwk, Pad.getPad().length(), fwk.length() - Pad.getPad().length());
            return builderDe;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hashes the UTF-8 bytes of the secret with SHA-256; the digest is always 32 bytes, so copyOf
     * keeps it whole and the result is an AES-256 key.
     */
    private static SecretKeySpec generateSecretKey(String secretKey) throws Exception{
        // Convert the secret key to a byte array
        byte[] keyBytes = secretKey.getBytes(StandardCharsets.UTF_8);

        // Create a key specification for the algorithm (e.g., AES)
        SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyBytes),32), ALGORITHM);

        return keySpec;
    }
}
