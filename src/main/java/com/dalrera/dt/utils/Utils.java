/*
 * Gathers unrelated helpers: blank checks, toasts, request signing with an MD5 hex digest, app
 * version lookup, network state, a per-install device id kept in SharedPreferences, Base64 gzip
 * decoding, Base64 image encoding and dp-to-pixel conversion.
 */
package com.dalrera.dt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * 通用工具
 */
public class Utils {

    /**
     * Blank text after trimming counts as null, and so does the exact string "null"; " null " with
     * spaces around it does not.
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 签名：除 sign 外的参数按键名排序，拼成 key=value&... 后取 MD5
     */
    public static String getSignValue(Map<String, String> maps) {
        // TreeMap orders the keys by String order, so {b=2, a=1, sign=x} becomes "a=1&b=2&" before
        // hashing, with the trailing ampersand kept. A null value is written as empty text.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(maps).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
            }
        }
        return encode(sb.toString());
    }

    /**
     * MD5 摘要（小写十六进制）
     */
    public static String encode(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns each byte into 0 to 255, so -1 prints as "ff" and 10 as
                // "0a". Every byte takes two digits, giving 32 characters for the 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Java requires MD5 and UTF-8 to be present, so these checked exceptions are rethrown
            // unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A package that cannot be found gives 0 here, and getVerName below gives an empty name.
     */
    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 设备标识：首次生成后保存在本地
     */
    public static String getUUID(Context context) {
        // The id lives in a private preferences file and is created only when none is stored;
        // commit writes it before returning, and later calls return the stored value.
        SharedPreferences sp = context.getSharedPreferences("device_mark", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        if (isNull(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /**
     * 推送内容解压：Base64 编码的 gzip 数据
     */
    public static String uncompress(String str) throws IOException {
        if (isNull(str)) {
            return str;
        }
        byte[] data;
        try {
            // Invalid Base64 is rethrown as IOException, so callers handle bad Base64 and bad gzip
            // data through one exception type.
            data = Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            copy(in, out);
        }
        return out.toString("UTF-8");
    }

    /**
     * NO_WRAP keeps the Base64 on a single line; a file that can't be read gives an empty string
     * instead of an exception.
     */
    public static String imageToBase64(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(new File(path))) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, which
     * gives 8 rather than 7.
     */
    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(int dip, Context context) {
        return dip2px(context, dip);
    }
}
