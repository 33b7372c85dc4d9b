/*
 * Turns one params string into a fresh random key and the key-XORed bytes, both as text, for a
 * single request. encode is the only entry point, and the shared SecureRandom is the only state it
 * keeps.
 */
package com.github.params.crypto;

import android.util.Base64;
import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * The encoding of the parameters the app's web pages (feedback, questionnaire) send to the
 * server: {@code key} and {@code params} of one request. The key is 16 random bytes written as
 * 32 hex digits, new for every call; params is the UTF-8 text XORed byte by byte with the key's
 * bytes (repeated), in Base64 without line breaks. The server XORs again with the key it is
 * given. The key travels with the data, so this keeps the text from plain sight only; it is no
 * secret.
 */
public final class ParamsEncryptor {
    private static final SecureRandom RANDOM = new SecureRandom();

    private ParamsEncryptor() {
    }

    /** first: the key (hex), second: the encoded params. */
    public static Pair<String, String> encode(String params) {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        byte[] data = params.getBytes(StandardCharsets.UTF_8);
        // The key index wraps with i % 16, so the 17th byte (i = 16) is XORed with key[0] again,
        // and an empty string gives empty params.
        for (int i = 0; i < data.length; i++) data[i] ^= key[i % key.length];
        StringBuilder hex = new StringBuilder();
        // b & 0xff maps a negative byte to 0..255 so that -1 is written as "ff" and not
        // sign-extended; every byte gives exactly two digits.
        for (byte b : key) hex.append(String.format("%02x", b & 0xff));
        return new Pair<>(hex.toString(), Base64.encodeToString(data, Base64.NO_WRAP));
    }
}
