/*
 * Reads the file in a loop into an MD5 digest taken from DigestUtils, then formats the 16 result
 * bytes as hex.
 */
package com.meizu.gamesdk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Utils {

    /**
     * The file's md5 as 32 hex digits, lower case when lowerCase is set, else upper case; null
     * when the file cannot be read.
     */
    public static String getFileMD5(File file, boolean lowerCase) {
        InputStream in = null;
        try {
            MessageDigest digest = DigestUtils.getMd5Digest();
            in = new FileInputStream(file);
            // The buffer only bounds memory use; any file size works.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the read count is digested, because the last read usually fills less than
                // the buffer.
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // The mask makes a signed byte such as -1 into 255, which formats as ff rather
                // than ffffffff.
                sb.append(String.format(lowerCase ? "%02x" : "%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.w("MD5Utils", e);
            return null;
        } finally {
            // Close runs after success and after failure; a failed close is only logged and leaves
            // the return value as it was.
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                Log.w("MD5Utils", e);
            }
        }
    }
}
