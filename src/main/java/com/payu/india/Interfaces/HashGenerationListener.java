/*
 * Signing is a two-step handshake. A task asks generateHash for a hash, and the implementation
 * answers through the callback it was given, possibly later. Because of this, the request can go
 * ahead only after onHashGenerated runs.
 */
package com.payu.india.Interfaces;

import java.util.HashMap;

/**
 * The merchant's signer: it hashes a request's signing string with the merchant's salt and hands
 * the hash back, under the request's hashName, when it has it.
 */
public interface HashGenerationListener {

    /**
     * @param params "signing_string" and "hashName"
     */
    void generateHash(HashMap<String, String> params, HashCallback callback);

    /** Takes the signed hashes, by hashName, and starts the request. */
    interface HashCallback {
        void onHashGenerated(HashMap<String, String> signedHashes);
    }
}
