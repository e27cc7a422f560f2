/*
 * Reports the SDK version, a model and brand string, and a device fingerprint built from hardware
 * and system identifiers. The fingerprint joins several ids and build values into one string and
 * returns its MD5 as 32 uppercase hex characters.
 */
package com.ky.syntask.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {
    public static String getSdkVersion() {
        return Build.VERSION.SDK;
    }

    public static String getDeviceModel() {
        // Gives "model,<MODEL>;brand,<BRAND>", for example "model,M1;brand,B2".
        return ("model," + Build.MODEL + ";brand," + Build.BRAND);
    }

    public static String getDeviceFingerprint() {
        TelephonyManager tm = (TelephonyManager) AppConfig.application.getSystemService(Context.TELEPHONY_SERVICE);

        String tmDevice = null;
        // Without the phone-state permission, or on current versions, the id is refused.
        try {
            tmDevice = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // "35" followed by thirteen digits, each the length of one Build field modulo 10. For
        // example, a BOARD of "abcdefg", length 7, adds the digit 7.
        final String arStr = "35" + Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;

        final String tmAndroid = Settings.Secure.getString(AppConfig.application.getContentResolver(), Settings.Secure.ANDROID_ID);

        final String tmWlan = ((WifiManager) AppConfig.application.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();

        // A device without Bluetooth has no adapter.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final String tmBt = adapter == null ? null : adapter.getAddress();

        // String concatenation turns any null part, such as a refused device id or a missing
        // adapter, into the text "null", so the fingerprint still forms.
        final String tmAll = tmDevice + arStr + tmAndroid + tmWlan + tmBt;

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        md.update(tmAll.getBytes(), 0, tmAll.length());

        byte[] digest = md.digest();

        String md5 = new String();
        // Each byte is masked to the range 0 to 255 and padded to two hex digits: 0x0A gives "0a",
        // which is uppercased later to "0A".
        for (int i = 0; i < digest.length; i++) {
            int c = digest[i] & 0xFF;

            if (c <= 0x0F) {
                md5 += "0";
            }
            md5 += Integer.toHexString(c);
        }
        md5 = md5.toUpperCase();

        return md5;
    }
}
