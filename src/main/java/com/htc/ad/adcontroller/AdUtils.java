/*
 * Static helpers for the ad controller: a network check, reading a stream into a string, the Wi-Fi
 * MAC address and an MD5 hex digest.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class AdUtils {

    
    /**
     * False when there is no active network or it is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }
    
    /**
     * Returns null for a null stream. An IOException part-way returns whatever was read so far,
     * decoded with the platform default charset. The stream is not closed here.
     */
    public static String readStream(InputStream in) {
        int BUF_SIZE = 1024;
        byte[] buffer = new byte[BUF_SIZE];
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(out.toByteArray());
    }

    public static String getMacAddress() {
        final String DEFAULT_MAC = "020000000000";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the interface named wlan0 (in any case) is used; if there is none, the loop
                // ends and DEFAULT_MAC is returned.
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // A wlan0 interface without a hardware address yields an empty string, not the
                // default.
                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02x", aMac & 0xFF));
                }
                // Each byte becomes two hex digits, so a six-byte address gives a 12-character
                // upper-case string.
                return buf.toString().toUpperCase(Locale.getDefault());
            }
        } catch (Exception ignored) {
        }
        return DEFAULT_MAC;
    }

    /**
     * Any exception is caught and null is returned, including the NullPointerException from a null
     * input.
     */
    public static String md5(String string) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(string.getBytes());
            BigInteger bi = new BigInteger(1, hash);
            result = bi.toString(16);
            // BigInteger drops leading zeros, so a digest whose first byte is 0x0f prints as 31
            // digits and gets one "0" prepended.
            while (result.length() < 32) {
                result = "0" + result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
}
