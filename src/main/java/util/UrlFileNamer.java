/*
 * Turns a URL into a cache file name by taking the SHA-256 digest of its UTF-8 bytes and writing
 * it as 64 lowercase hex characters, two per byte.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names the cache files of the images: the same URL always gets the same name, and different URLs
 * (an image and its thumbnail) get different ones, made only of hex digits.
 */
public class UrlFileNamer {

    public static String toFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero, so byte 0x0a gives "0a"; a negative byte prints as
                // its unsigned value, so -1 gives "ff".
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
