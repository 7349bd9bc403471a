/*
 * Process-wide store: setHashes keeps hashes signed elsewhere, and getHashHeaders gives a task the
 * key and the hash for its hashName. Both methods lock the single instance, so a set of headers
 * never mixes an old key with new hashes.
 */
package com.payu.india.Payu;

import java.util.HashMap;

/**
 * Holds the hashes that the merchant's signer made, by hashName, with the merchant's key, and
 * turns them into the headers that sign a task's request.
 */
public class HashGenerator {

    private static final HashGenerator INSTANCE = new HashGenerator();

    private final HashMap<String, String> hashes = new HashMap<>();
    private String key;

    public static HashGenerator getInstance() {
        return INSTANCE;
    }

    /** What the signer hashes for a request: its body, or "" for one without. */
    public String getSigningString(String postData) {
        return postData == null ? "" : postData;
    }

    /** Keeps the signed hashes; a later hash under the same hashName replaces the earlier one. */
    public synchronized void setHashes(HashMap<String, String> signedHashes, String key) {
        // Merges, so hashes kept by earlier calls under other names stay.
        hashes.putAll(signedHashes);
        this.key = key;
    }

    /** The headers "key" (the merchant's key) and "hash" (the hash kept under hashName). */
    public synchronized HashMap<String, String> getHashHeaders(String hashName) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("key", key);
        // Null when nothing is kept under hashName; getHttpsApiConnection then leaves the header
        // out, as it does a key that is still null before setHashes.
        headers.put("hash", hashes.get(hashName));
        return headers;
    }
}
