/*
 * Static helpers that gather device and app facts (MAC address, version, network class, screen
 * size, installer package) and supply MD5 hex, AES-CBC with zero fill, stream reading and quiet
 * closing. Most methods stand alone. getWifiMacAddress calls getHardwareAddressFromInterfaces
 * first on Android M and later. getInstallerPackage caches its answer in the static
 * installerPackage field. getDomain gives the base address that the request tasks prepend to their
 * paths. Many helpers catch failures and return "", null or 0 instead of throwing, so callers must
 * check results.
 */
package com.prirato.base.request;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.prirato.base.PriraTo;
import com.prirato.base.text.StringLookup;
import com.prirato.base.log.Logger;
import com.prirato.base.core.CommonHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DeviceInfoUtils {

    /**
     * Cache for getInstallerPackage: null means not yet resolved. After the first call it holds
     * the installer name or "", even after a failure, so later calls return it without querying.
     * Being public, other code can overwrite it.
     */
    public static String installerPackage;

    public static String md5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // getBytes uses the platform default charset, so non-ASCII input hashes differently
            // across charsets; a null string throws NullPointerException, which is not caught.
            md.update(string.getBytes());
            byte[] mds = md.digest();

            StringBuilder sb = new StringBuilder(mds.length * 2);
            for (byte b : mds) {
                // Each byte gives exactly two hex digits, high nibble then low, so leading zeros
                // survive: 0x0A becomes "0a" and a digest is always 32 characters.
                sb.append(Integer.toHexString((b & 0xf0) >>> 4));
                sb.append(Integer.toHexString(b & 0x0f));
            }

            return sb.toString().toLowerCase(Locale.US);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Chooses a source by SDK level: before M, WifiInfo; exactly M, the wlan0/eth0 interface and
     * then sysfs files; after M, the interface and then WifiInfo. Returns "" when WifiManager is
     * unavailable and null when the M path finds nothing.
     */
    public static String getWifiMacAddress(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return "";
            }
            WifiInfo info = wifi.getConnectionInfo();
            return info.getMacAddress();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            String address = getHardwareAddressFromInterfaces();
            if (TextUtils.isEmpty(address)) {
                try {
                    // Paths are tried in this order, and the first line of the first file that
                    // yields one is returned, even if that line is empty.
                    String fPaths[] = {"/sys/class/net/wlan0/address", "/sys/class/net/eth0/address", "/sys/devices/virtual/net/wlan0/address"};
                    String macAddress;
                    for (int i = 0; i < fPaths.length; i++) {
                        macAddress = null;
                        FileReader fileReader = null;
                        BufferedReader bufferedReader = null;
                        try {
                            fileReader = new FileReader(fPaths[i]);
                            bufferedReader = new BufferedReader(new FileReader(fPaths[i]), 1024);
                            macAddress = bufferedReader.readLine();
                        } catch (Exception e) {
                        } finally {
                            // Each reader is closed in its own try block so a failure closing one
                            // does not skip the other; read errors are ignored and the loop moves
                            // to the next path.
                            try {
                                if (fileReader != null) {
                                    fileReader.close();
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (bufferedReader != null) {
                                    bufferedReader.close();
                                }
                            } catch (Exception e) {
                            }
                        }

                        if (macAddress != null) {
                            return macAddress;
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                return address;
            }
        } else {
            String macAddress = getHardwareAddressFromInterfaces();
            if (!TextUtils.isEmpty(macAddress)) {
                return macAddress;
            } else {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifi == null) {
                    return "";
                }
                WifiInfo info = wifi.getConnectionInfo();
                return info.getMacAddress();
            }
        }

        // Reached only from the M branch when the interfaces and all three files give nothing.
        return null;
    }

    /**
     * Returns 0 when the app's own package lookup fails.
     */
    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return packageInfo.versionCode;
        }
        return 0;
    }

    /**
     * Returns null when the lookup fails or versionName is unset, unlike getVersionCode, which
     * falls back to 0.
     */
    public static String getVersionName(Context context) {
        String ver = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (packageInfo != null) {
                ver = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Maps the active connection to an int: 0 for none or not connected, 2 for Wi-Fi, and 4, 5 or
     * 6 by subtype for mobile; other connection types and unmatched subtypes stay 0. The
     * ConnectivityManager is assumed non-null.
     */
    public static int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 2;
        }
        else if (nType == ConnectivityManager.TYPE_MOBILE) {
            String subTypeName = networkInfo.getSubtypeName();
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netType = 4;
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    netType = 5;
                    break;

                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    netType = 6;
                    break;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = 6;
                    break;
                default:
                    // Unlisted subtypes fall back to a name match, so a subtype reported as
                    // "WCDMA" still yields 5; the name is assumed non-null.
                    if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA") || subTypeName.equalsIgnoreCase("CDMA2000")) {
                        netType = 5;
                    }
                    break;
            }
        }
        return netType;
    }

    /**
     * Uses the custom domain stored through CommonHelper when it is non-empty and a built-in
     * default otherwise; the lookup runs twice, once to test and once to return.
     */
    public static String getDomain() {
        if (TextUtils.isEmpty(CommonHelper.getCustomDomain(PriraTo.getContext(), StringLookup.decode(""))))
            return StringLookup.decode("");
        return CommonHelper.getCustomDomain(PriraTo.getContext(), StringLookup.decode(""));
    }

    /**
     * Joins lines without separators, so "a\nb" gives "ab", and returns null if reading fails.
     * Closing the reader also closes the stream, so callers cannot reuse it.
     */
    public static String readStreamToString(InputStream in, Charset charset) {
        InputStreamReader reader = null;
        String str = null;
        try {
            reader = new InputStreamReader(in, charset);
            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            str = sb.toString();
        } catch (Exception | Error e) {
            // Errors as well as exceptions are logged and swallowed; str then stays null.
            Logger.error("InputStreamUtil", e.toString());
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * A null argument does nothing; any Exception or Error thrown by close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (Exception | Error e) {
            // ignore
        }
    }

    /**
     * Uses AES-CBC without cipher padding, so the content is zero-filled to a block multiple
     * first. Returns null on any failure, such as a key that is not 16, 24 or 32 UTF-8 bytes or an
     * IV that is not 16 bytes (the IV uses the default charset).
     */
    public static byte[] aesEncrypt(byte[] content, String aesKey, String theIv) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();
            int len = content.length;
            if (len % blockSize != 0) {
                // Rounds up to the block size: 20 bytes with 16-byte blocks gives 20 + (16 - 4) =
                // 32, 32 stays 32, and empty content stays 0.
                len += blockSize - len % blockSize;
            }
            byte[] plaintext = new byte[len];
            // The new array starts zero-filled, so the bytes past content.length are 0x00, and the
            // ciphertext does not record the original length.
            System.arraycopy(content, 0, plaintext, 0, content.length);

            SecretKeySpec keyspec = new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES");
            IvParameterSpec iv = new IvParameterSpec(theIv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, iv);
            result = cipher.doFinal(plaintext);
        } catch (Exception | Error e) {
            Logger.error(null, "encrypt error : " + e);
        }
        return result;
    }

    /**
     * Returns the MAC of the first interface named wlan0 or eth0 in enumeration order, as
     * lowercase colon-separated hex. Returns null if neither exists, if the first match has no
     * address (the other name is then not checked), or on any exception.
     */
    public static String getHardwareAddressFromInterfaces() {
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            while (nets.hasMoreElements()) {
                NetworkInterface netInterface = nets.nextElement();
                if ("wlan0".equals(netInterface.getName()) || "eth0".equals(netInterface.getName())) {
                    byte[] addr = netInterface.getHardwareAddress();
                    if (addr == null || addr.length == 0) {
                        return null;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (int i = 0; i < addr.length; i++) {
                        // %02X prints a byte as its unsigned value, so {0x02, (byte) 0xAB} builds
                        // "02:AB:", then the trailing colon is removed and lowercasing gives
                        // "02:ab".
                        buf.append(String.format("%02X:", addr[i]));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString().toLowerCase(Locale.getDefault());
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Resolves once and caches: on Android R and later it asks InstallSourceInfo, and if that
     * gives null or empty it falls back to getInstallerPackageName. A null result becomes "" so an
     * unknown installer is cached too, and any failure also caches "".
     */
    public static String getInstallerPackage(Context context) {
        if (installerPackage != null) {
            return installerPackage;
        }
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InstallSourceInfo src = pm.getInstallSourceInfo(packageName);
                if (src != null) {
                    installerPackage = src.getInstallingPackageName();
                }
            }
            if (TextUtils.isEmpty(installerPackage)) {
                installerPackage = pm.getInstallerPackageName(packageName);
            }
            if (installerPackage == null) {
                installerPackage = "";
            }
            return installerPackage;
        } catch (Exception | Error e) {
            e.printStackTrace();
            installerPackage = "";
            return installerPackage;
        }
    }

    /**
     * Height in pixels of the default display; 0 if the window service or display lookup throws.
     */
    public static int getScreenHeight(Context context) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Width counterpart of getScreenHeight, with the same 0 fallback.
     */
    public static int getScreenWidth(Context context) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
