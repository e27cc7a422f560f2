/*
 * Hashes a string with the configured salt appended and returns uppercase hex MD5, or an empty
 * string if MD5 is unavailable.
 */
package com.ky.syntask.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5WithSalt(String str) {
        String result = "";
        if(str == null) {
            str = "";
        }
        // A null input is hashed as the salt alone. The bytes come from the platform's default
        // charset.
        str += AppConfig.md5Salt;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String s = "";
            for (byte b : md.digest(str.getBytes())) {
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() == 1)
                    temp = "0" + temp;
                s += temp;
            }
            result = s.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
