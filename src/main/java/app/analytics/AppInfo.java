/*
 * Reads facts about the installed app and the platform: the archive comment in the app's own APK,
 * the OS release, the default locale's language, the version name and code, the package name and
 * the debuggable flag. Version lookups go through getPackageInfo, and its null result for a
 * missing package reaches those callers.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

import app.codec.StringDecoder;

public class AppInfo {

    public static String getApkComment(Context context){
        String comment;
        File file = new File(context.getPackageCodePath());
        // ZipFile.getComment needs API 19 (KITKAT). Older releases skip the zip and get the
        // decoded fallback string, as does a failed read. The try-with-resources closes the
        // archive either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try (ZipFile zipFile = new ZipFile(file)) {
                comment = zipFile.getComment();
            } catch (IOException e) {
                e.printStackTrace();
                return StringDecoder.decode(new byte[]{}, "");
            }
            return comment;
        }
        return StringDecoder.decode(new byte[]{}, "");
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage(){
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public static String getVersionName(Context context) {
        return AppInfo.getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The long code goes through String into parseInt, so a value above
                // Integer.MAX_VALUE throws. The empty catch then keeps 0, as it does for any other
                // failure.
                versionCode = Integer.parseInt(String.valueOf(AppInfo.getPackageInfo(context).getLongVersionCode()));
            } else {
                versionCode = Integer.parseInt(String.valueOf(AppInfo.getPackageInfo(context).versionCode));
            }
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 requests only the basic fields. If the name is not found, pi stays null.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }
    public static boolean isDebug(Context context){
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
