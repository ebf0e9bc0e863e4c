/*
 * Creates MessageDigest instances by algorithm name and computes MD5 hashes of byte arrays.
 */
package com.meizu.gamesdk.utils;

import com.meizu.gamesdk.exception.GameSdkRuntimeException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    public static MessageDigest getDigest(String algorithm) {
        try {
            // A missing algorithm becomes an unchecked GameSdkRuntimeException carrying only the
            // message.
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new GameSdkRuntimeException(e.getMessage());
        }
    }

    public static MessageDigest getMd5Digest() {
        return getDigest("MD5");
    }

    /**
     * Takes a fresh digest per call, so no state is shared between calls; the result is 16 bytes.
     */
    public static byte[] md5(byte[] bytes) {
        return getMd5Digest().digest(bytes);
    }
}
