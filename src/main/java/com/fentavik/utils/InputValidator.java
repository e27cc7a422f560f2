/*
 * Holds static form checks and two helpers. Each check returns false right after showing a short
 * toast through the application context, so a caller only needs to stop on false. formatPrice
 * rounds a price. calculateSize adds up file lengths, walking folders recursively.
 */
package com.fentavik.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.fentavik.R;
import com.ky.syntask.utils.AppConfig;

import java.io.File;
import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * Form checks. A failed check shows its own toast, so callers only stop.
 */
public class InputValidator {
    /**
     * Matches a 1 followed by exactly ten digits, eleven digits in all; a ten-digit string or one
     * with a space fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static boolean checkAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            toast(R.string.account_empty_tip);
            return false;
        }
        return true;
    }

    public static boolean isValidMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            toast(R.string.mobile_empty_tip);
            return false;
        }
        if (!MOBILE.matcher(mobile).matches()) {
            toast(R.string.mobile_format_tip);
            return false;
        }
        return true;
    }

    /**
     * A price rounded to two decimals.
     */
    public static double formatPrice(double price) {
        // BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675 becomes 2.68
        // rather than the 2.67 its binary value would give.
        return BigDecimal.valueOf(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Bytes held by a file, or by all files under a folder.
     */
    public static long calculateSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for an unreadable folder, which then adds nothing instead of
        // throwing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += calculateSize(child);
            }
        }
        return size;
    }

    private static void toast(int resId) {
        // Uses the application context, so a check works from any screen, even one that is
        // finishing.
        Toast.makeText(AppConfig.application, resId, Toast.LENGTH_SHORT).show();
    }
}
