/*
 * Gathers device and environment facts: the secure-settings id, maker and model with spacing
 * normalised, network type and connectivity, and screen size in real pixels. It also runs a check
 * built from build tags, file paths and a shell command, and produces a Base64 digest of the app's
 * first signing certificate. Each lookup is a standalone static call, and several read the global
 * Context from AppContext. Many catch failures and return a fallback such as -1, false or a string
 * instead of throwing.
 */
package app.analytics;

import go.CommonUtils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import app.codec.StringDecoder;

/**
 * 设备信息工具类
 */
class DeviceInfo {

    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), StringDecoder.decode(new byte[]{}, ""));
            // An empty or null setting is replaced by the decoded fallback, and any exception from
            // the resolver lookup yields the same fallback.
            return TextUtils.isEmpty(androidId) ? StringDecoder.decode(new byte[]{}, "") : androidId;
        } catch (Exception e) {
            return StringDecoder.decode(new byte[]{}, "");
        }
    }

    public static String getManufacturer() {
        return CommonUtils.normalizeSpaces(Build.MANUFACTURER);
    }

    public static String getModel() {
        return CommonUtils.normalizeSpaces(Build.MODEL);
    }

    public static String getNetworkName(Context context) {
        return CommonUtils.getNetworkName(context);
    }

    public static int getActiveNetworkType(Context context) {
        // Returns -1 both when the service is unavailable and when no network is active, so
        // callers cannot tell these apart. Otherwise it returns the ConnectivityManager TYPE_*
        // constant of the active network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        if (cm == null) {
            return -1;
        }
        @SuppressWarnings("deprecation")
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return -1;
        }
        return activeNetwork.getType();
    }

    public static boolean isRooted() {
        // TAGS is null-checked before contains. A match on the decoded marker ends the check early
        // with true.
        if (Build.TAGS != null && Build.TAGS.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return true;
        }
        String[] paths = {
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "")
        };
        try {
            // Paths are probed in order, and the first one that exists returns true. An exception
            // from exists is printed, and the check falls through to the command.
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] cmd = {
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "")
        };
        // runCommand returns null when the process cannot start and a list otherwise. So true here
        // means the command started and printed at least one line.
        ArrayList<String> output = runCommand(cmd);
        if (output != null && output.size() > 0) {
            return true;

        }
        return false;
    }

    /**
     * Starts the command, then reads its standard output line by line until end of stream and
     * returns every line read. It returns null only when exec itself fails, and a read error keeps
     * the lines gathered so far.
     */
    private static ArrayList<String> runCommand(String[] command) {
        ArrayList<String> lines = new ArrayList<>();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            return null;
        }
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = "";
        try {
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        if (cm == null) return false;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) return false;
        if (!networkInfo.isAvailable()) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = cm.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo info = cm.getNetworkInfo(network);
                if (info != null && info.getType() != ConnectivityManager.TYPE_VPN) {
                    if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                        return true;
                    }
                }
            }
        } else {
            // Before LOLLIPOP there is no getAllNetworks, so every NetworkInfo is scanned and any
            // connected one returns true, VPN or not.
            NetworkInfo[] netinfos = cm.getAllNetworkInfo();
            if (netinfos == null) return false;
            for (NetworkInfo info : netinfos) {
                if (info.isConnected()) return true;
            }
        }
        return false;
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        // getRealMetrics counts the whole display including system bars, not just the app window.
        // The result is the width, then the decoded separator, then the height.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return width + StringDecoder.decode(new byte[]{}, "") + height;
    }

    /**
     * Same lookup as getAndroidId, but the Context comes from AppContext. Before init, the null
     * Context throws inside the try and the decoded fallback is returned.
     */
    public static String getAndroidIdFromAppContext() {
        try {
            Context context = AppContext.getContext();
            String androidId = Settings.Secure.getString(context.getContentResolver(), StringDecoder.decode(new byte[]{}, ""));
            if (TextUtils.isEmpty(androidId)){
                return StringDecoder.decode(new byte[]{}, "");
            }else {
                return androidId;
            }
        } catch (Exception e) {
            return StringDecoder.decode(new byte[]{}, "");
        }
    }

    public static String getSigningCertHash(){
        if (AppInfo.isDebug(AppContext.getContext())){
            return "";
        }else {
            try {
                Context context = AppContext.getContext();
                if (context == null)
                    return "";

                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                PackageInfo packageInfo = null;
                try {
                    // GET_SIGNATURES fills packageInfo.signatures. Only the first entry is hashed,
                    // so an app with several signers is represented by one of them.
                    packageInfo = packageManager.getPackageInfo(packageName,
                            PackageManager.GET_SIGNATURES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                byte[] cert = packageInfo.signatures[0].toByteArray();
                ByteArrayInputStream input = new ByteArrayInputStream(cert);

                CertificateFactory cf = null;
                try {
                    // The factory parses the encoded signature bytes into an X509Certificate. Its
                    // encoded form is then digested with the decoded algorithm name and
                    // Base64-encoded on one line because of NO_WRAP.
                    cf = CertificateFactory.getInstance(StringDecoder.decode(new byte[]{}, ""));
                } catch (CertificateException e) {
                    e.printStackTrace();
                }
                X509Certificate certificate = null;
                try {
                    certificate = (X509Certificate) cf.generateCertificate(input);
                } catch (CertificateException e) {
                    e.printStackTrace();
                }
                String certHash = null;
                try {
                    MessageDigest md = null;
                    md = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, ""));
                    byte[] certDigest = md.digest(certificate.getEncoded());
                    certHash = Base64.encodeToString(certDigest, Base64.NO_WRAP);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (CertificateEncodingException e) {
                    e.printStackTrace();
                }

                // Each inner catch only prints and leaves its variable null. A later step that
                // uses that null throws, and the outer catch turns this into an empty string,
                // while a failed digest on its own returns null.
                return certHash;
            } catch (Exception e) {
                return "";
            }
        }
    }
}
