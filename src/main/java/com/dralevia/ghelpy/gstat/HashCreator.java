/*
 * Produces the lowercase hex MD5 of a string, using the platform default charset for its bytes.
 */
package com.dralevia.ghelpy.gstat;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash creator class
 */
class HashCreator {

    public static String createMD5Hash(String data) throws NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        byte[] digest = m.digest(data.getBytes());
        return convertToHex(digest);
    }

    private static String convertToHex(byte[] data) {
        BigInteger number = new BigInteger(1, data);
        String hashText = number.toString(16);
        // BigInteger drops leading zero digits, so a digest starting with byte 0x0a prints as
        // "a…"; padding restores all 32 characters.
        while (hashText.length() < 32) {
            hashText = "0" + hashText;
        }
        return hashText;
    }
}
