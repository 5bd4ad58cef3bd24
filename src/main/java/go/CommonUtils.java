/*
 * Static helpers for an Android app: typed SharedPreferences storage, Keystore or AES string
 * encryption, private file I/O, network and proxy checks, HTTP POST, deflate plus Base64 text
 * packing, JSON-to-map parsing and app launching by package or deep link. All preference reads and
 * writes share one lazily created preferences instance, so the first Context passed to any of them
 * fixes the file for the life of the process. Encrypted strings, whether in preferences or files,
 * go through encrypt and decrypt with the package name as the key, so data written by one path
 * must be read back by its pair. Deep links are built from deepLinkPrefix and the referrer, then
 * pinned to an activity of targetPackage when one resolves.
 */
package go;

import app.utils.NetworkUtils;

import app.utils.Logger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;


import app.codec.StringDecoder;

import app.crypto.AesStringCipher;
import app.crypto.KeystoreCrypter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ApplySharedPref")
public class CommonUtils {
	/**
	 * Log tag shared by the rollPercentage messages.
	 */
	private static final String TAG = StringDecoder.decode(new byte[]{}, "");

	/**
	 * Public and mutable, so any caller can change the scheme or host prepended to every deep link
	 * that buildDeepLinkIntent builds; its starting value is set in the static block.
	 */
	public static String deepLinkPrefix = "";

	/**
	 * Package whose resolved activity buildDeepLinkIntent prefers when several apps can handle the
	 * link.
	 */
	private static String targetPackage = "";

	/**
	 * Set once by getPrefs and then reused for every later call, whatever Context those calls
	 * pass.
	 */
	private static SharedPreferences cachedPrefs;

	static {
		targetPackage = StringDecoder.decode(new byte[]{}, "");

		deepLinkPrefix = StringDecoder.decode(new byte[]{}, "");
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances; the file name is
	 * the caller's package name plus a decoded suffix.
	 */
	private static synchronized SharedPreferences getPrefs(Context context) {
		if (cachedPrefs == null) {
			cachedPrefs = context.getSharedPreferences(context.getPackageName() + StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE);
		}
		return cachedPrefs;
	}

	public static void saveInt(Context context, String key, int value) {
		if (context != null) {
			// commit() writes synchronously and blocks the calling thread until the value is on
			// disk; with a null context the value is silently dropped.
			CommonUtils.getPrefs(context).edit().putInt(key, value).commit();
		}
	}

	public static void saveFloat(Context context, String key, float value) {
		if (context != null) {
			CommonUtils.getPrefs(context).edit().putFloat(key, value).commit();
		}
	}

	public static void saveLong(Context context, String key, long value) {
		if (context != null) {
			CommonUtils.getPrefs(context).edit().putLong(key, value).commit();
		}
	}

	public static void saveEncryptedString(Context context, String key, String value) {
		if (context != null) {
			// Uses the package name as the verification key, which getDecryptedString also uses,
			// so the two must change together.
			String sv = CommonUtils.encrypt(context, value, context.getPackageName());
			CommonUtils.getPrefs(context).edit().putString(key, sv).commit();
		}
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		if (context != null) {
			CommonUtils.getPrefs(context).edit().putBoolean(key, value).commit();
		}
	}

	public static int getInt(Context context, String key, int defaultValue) {
		int rVal = defaultValue;
		if (context != null) {
			rVal = CommonUtils.getPrefs(context).getInt(key, defaultValue);
		}
		return rVal;
	}

	public static float getFloat(Context context, String key, float defaultValue) {
		float rVal = defaultValue;
		if (context != null) {
			rVal = CommonUtils.getPrefs(context).getFloat(key, defaultValue);
		}
		return rVal;
	}

	public static long getLong(Context context, String key, long defaultValue) {
		long rVal = defaultValue;
		if (context != null) {
			rVal = CommonUtils.getPrefs(context).getLong(key, defaultValue);
		}
		return rVal;
	}

	public static String getDecryptedString(Context context, String key, String defaultValue) {
		String rVal = defaultValue;
		if (context != null) {
			// A missing key yields the default, but a stored value that fails to decrypt yields
			// whatever decrypt returns, which is an empty string on API 23 and above.
			String ev = CommonUtils.getPrefs(context).getString(key, null);
			if (ev != null) {
				rVal = CommonUtils.decrypt(context, ev, context.getPackageName());
			}
		}
		return rVal;
	}

	public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
		Boolean rVal = defaultValue;
		if (context != null) {
			// contains() is checked first so that a stored false is told apart from an absent key;
			// a null default is returned as null only when the key is absent.
			rVal = CommonUtils.getPrefs(context).contains(key) ? CommonUtils.getPrefs(context).getBoolean(key, false) : defaultValue;
		}
		return rVal;
	}

	public static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Rounded rather than truncated: 10 dp at density 2.75 gives 27.5, which becomes 28 px.
		return Math.round(dp * density);
	}

	public static String normalizeSpaces(String s) {
		String ret = "";
		// Null and empty input both give an empty string.
		if (TextUtils.isEmpty(s)) {
			return ret;
		}
		// Every match of the decoded pattern becomes a single space, then the ends are trimmed.
		ret = s.replaceAll(StringDecoder.decode(new byte[]{}, ""), " ").trim();
		return ret;
	}

	public static String getNetworkName(Context context) {
		String sNetworkType = "";

		// Returns an empty string when there is no context or no manager, and a decoded label in
		// every other case.
		if (context == null) {
			return sNetworkType;
		}

		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
		if (manager == null) {
			return sNetworkType;
		}

		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				sNetworkType = StringDecoder.decode(new byte[]{}, "");
			} else if (info.getType() ==  ConnectivityManager.TYPE_MOBILE) {
				// On mobile the network's extra info is used as the name; if it is null or
				// normalizes to empty, a decoded fallback label is used instead.
				String carrierName = info.getExtraInfo();
				if (carrierName != null) {
					sNetworkType = CommonUtils.normalizeSpaces(carrierName);
				}
				if (TextUtils.isEmpty(sNetworkType)) {
					sNetworkType = StringDecoder.decode(new byte[]{}, "");
				}
			} else {
				sNetworkType = StringDecoder.decode(new byte[]{}, "");
			}
		} else {
			// No active network gets its own decoded label, distinct from the empty string
			// returned for a null context.
			sNetworkType = StringDecoder.decode(new byte[]{}, "");
		}

		return sNetworkType;
	}

	public static boolean isProxy() {
		final Properties props = System.getProperties();

		final String proxyHost = props.getProperty(StringDecoder.decode(new byte[]{}, ""));

		final String proxyPort = props.getProperty(StringDecoder.decode(new byte[]{}, ""));

		final String socksProxyHost = props.getProperty(StringDecoder.decode(new byte[]{}, ""));

		final String socksProxyPort = props.getProperty(StringDecoder.decode(new byte[]{}, ""));

		// Presence alone counts: a property set to any value, even an empty one, makes this return
		// true.
		return (proxyHost != null) || (proxyPort != null) || (socksProxyHost != null) || (socksProxyPort != null);
	}

	public static boolean hasTunnelInterface() {
		boolean retBol = false;
		final String containedMarker = StringDecoder.decode(new byte[]{}, "");
		final String exactName = StringDecoder.decode(new byte[]{}, "");
		final String otherMarker = StringDecoder.decode(new byte[]{}, "");
		try {
			// Every interface is scanned and the first name that contains one of two markers or
			// equals the exact name ends the search with true.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			String interfaceName = null;
			for (final NetworkInterface intf: interfaces) {
				interfaceName = intf.getName();
				// A null name is replaced by an empty string so the string checks cannot throw.
				if (interfaceName == null) {
					interfaceName = "";
				}
				if ((interfaceName.contains(containedMarker)) ||
				(interfaceName.equals(exactName)) ||
				interfaceName.contains(otherMarker)) {
					retBol = true;
					break;
				}
			}
		} catch (SocketException ex) {
			// A failure to list interfaces is logged and reported as no tunnel found.
			Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
		}
		return retBol;
	}

	public static void setReflectionFlag() {
		// The two try blocks are independent, so a failure in the first does not stop the second.
		try {
			final String firstClassName = StringDecoder.decode(new byte[]{}, "");
			Class<?> firstClass = Class.forName(firstClassName);
			Constructor<?> constructor = firstClass.getDeclaredConstructor(String.class);
			constructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			final String targetClassName = StringDecoder.decode(new byte[]{}, "");
			final String getterName = StringDecoder.decode(new byte[]{}, "");
			final String flagFieldName = StringDecoder.decode(new byte[]{}, "");
			Class<?> targetClass = Class.forName(targetClassName);
			Method getter = targetClass.getDeclaredMethod(getterName);
			getter.setAccessible(true);
			// invoke(null) means the getter must be static; its result is the instance on which
			// the private boolean field is then set to true.
			Object objectInstance = getter.invoke(null);
			Field flagField = targetClass.getDeclaredField(flagFieldName);
			flagField.setAccessible(true);
			flagField.setBoolean(objectInstance, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void launchApp(Context context, String packageName){
		try {
			 Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			 if (intent != null) {
				 // For one decoded package the launcher intent's component is replaced with a
				 // fixed component before starting.
				 if (packageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
					 intent.setComponent(new ComponentName(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")));
				 }
				 context.startActivity(intent);
			 } else {
					// No launch intent means the package is missing or has no launcher activity,
					// so the user gets a short toast instead.
					final String TOAST_TEXT = StringDecoder.decode(new byte[] { 108, 90, 92, 23, 20, 89, 72, 66, 21, 0, 91, 93, 75, 18, 91, 11, 64, 24, 93, 74, 92, 23, 64 }, "");
					Toast.makeText(context, TOAST_TEXT, Toast.LENGTH_SHORT).show();
			 }
		} catch (Exception e) {
					// Any exception while resolving or starting, for example a null package name
					// or an activity that cannot be started, is shown as a different toast.
					final String TOAST_TEXT = StringDecoder.decode(new byte[]{}, "");
					Toast.makeText(context, TOAST_TEXT, Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		boolean installed = false;
		try {
			// Installed here means having a launch intent, so an installed package without a
			// launcher activity reports false.
			Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if( appIntent == null ) {
				installed = false;
			} else {
				installed = true;
			}
		} catch (Exception e) {
			installed = false;
		}
		return installed;
	}

	public static String getMetaDataString(Context context, String name) {
	    String data = "";
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// An absent key returns null, while missing metadata or a lookup failure is caught and
			// leaves the empty string.
			data = ai.metaData.getString(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public static int getUnixTime() {
		// Milliseconds are divided down to whole seconds and then narrowed to int; for example
		// 1700000000123 ms gives 1700000000.
		return (int) (System.currentTimeMillis() / 1000L);
	}

	public static String postRequest(String urlStr, String data) {
		HttpURLConnection conn = null;
		try {

			URL url = new URL(urlStr);

			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod(StringDecoder.decode(new byte[]{}, ""));
			// Both the connect and read timeouts are five seconds.
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);

			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setUseCaches(false);
			OutputStream out = conn.getOutputStream();
			// The body is encoded with the platform default charset.
			out.write(data.getBytes());
			out.flush();

			int code = conn.getResponseCode();
			Logger.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + code);
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	            String line = "";
	            StringBuilder sb = new StringBuilder();
	            // Lines are joined without separators, so the returned body loses its line breaks.
	            while ((line = reader.readLine()) != null) {
	                sb.append(line);
	            }

				return sb.toString();
	        } else {
	        	// Any status other than 200, like an IOException, ends with a null result.
	        	Logger.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + code + StringDecoder.decode(new byte[]{}, "") + urlStr);
	        }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String encrypt(Context mContext, String s, String key) {
		String es = "";
		// From API 23 the Keystore-backed cipher is used; below that AesStringCipher keys on the
		// package name and the key parameter is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				KeystoreCrypter emanager = KeystoreCrypter.getInstance(mContext);
				// the key is appended so decrypt can verify it
				if (!TextUtils.isEmpty(key)) {
					s += StringDecoder.decode(new byte[]{}, "") + key;
				}
				es = emanager.encrypt(s, null);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the result is an empty string, not null.
				es = "";
			}
		} else {
			es = AesStringCipher.encrypt(s, mContext.getPackageName());
		}
		return es;
	}

	public static String decrypt(Context mContext, String es, String key) {
		String s = "";
		// Null or empty ciphertext gives an empty string without touching either cipher.
		if (TextUtils.isEmpty(es)) {
			return s;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				KeystoreCrypter emanager = KeystoreCrypter.getInstance(mContext);
				s = emanager.decrypt(es, null);
				// The suffix check runs only when both the key and the decrypted text are
				// non-empty, so empty plaintext passes through unchecked.
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(s)) {
					String endsStr = StringDecoder.decode(new byte[]{}, "") + key;
					if (!s.endsWith(endsStr)) {
						return "";
					}
					// Cuts at the last occurrence of separator plus key: plaintext "abc" followed
					// by separator and "com.x" with key "com.x" returns "abc".
					s = s.substring(0, s.lastIndexOf(endsStr));
				}
			} catch (Exception e) {
				e.printStackTrace();
				s = "";
			}
		} else {
			s = AesStringCipher.decrypt(es, mContext.getPackageName());
		}
		return s;
	}

	public static void writeFile(Context context, String fileName, String s, boolean isEncrypt) {
		BufferedWriter writer = null;
		try {
			// MODE_PRIVATE replaces any existing file of the same name; errors are printed and the
			// caller gets no signal.
			FileOutputStream stream =  context.openFileOutput(fileName, Context.MODE_PRIVATE);
			writer = new BufferedWriter(new OutputStreamWriter(stream));
			if (isEncrypt) {
				s = CommonUtils.encrypt(context, s, context.getPackageName());
			}
			writer.write(s);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
	}

	public static String readFile(Context context, String fileName, boolean isEncrypt) {
		StringBuilder strBuilder = new StringBuilder();
		BufferedReader reader = null;
		try {
			FileInputStream stream =  context.openFileInput(fileName);
			reader = new BufferedReader(new InputStreamReader(stream));
			String line = "";
			// Lines are concatenated without line breaks, so multi-line content is not reproduced
			// exactly.
			while ((line = reader.readLine()) != null) {
				strBuilder.append(line);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A missing or unreadable file returns null, which callers must tell apart from an
			// empty file.
			return null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}

		}
		if (isEncrypt) {
			// Decrypts with the package name as key, matching writeFile's encryption.
			return CommonUtils.decrypt(context, strBuilder.toString(), context.getPackageName());
		} else {
			return strBuilder.toString();
		}
	}

	public static boolean rollPercentage(double percent) {
		// Values at or above 100 always pass and values at or below 0 never do, with no random
		// draw.
		if (percent >= 100) {
			Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
			return true;
		}
		if (percent <= 0) {
			Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
			return false;
		}
		double current = Math.random() * 100;
		Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + percent + StringDecoder.decode(new byte[]{}, "") + current);
		// current is uniform in [0, 100), so the chance of true is about percent/100: with 30, a
		// draw of 12.1 passes and 42.7 fails.
		return percent >= current;
	}

	public static Map<String, String> parseJsonToMap(String json) {

		Map<String, String> map = null;
		// Null or empty input gives null, and so does malformed JSON.
		if (TextUtils.isEmpty(json)) {
			return map;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			map = new HashMap<String, String>();
			Iterator keys = jsonObject.keys();
			String tmpK;
			while (keys.hasNext()) {
				tmpK = (String)keys.next();
				// Empty keys are skipped.
				if (!TextUtils.isEmpty(tmpK)) {
					if (jsonObject.has(tmpK)) {
						// getString turns numbers and booleans into their text, and nested objects
						// or arrays into their JSON text.
						map.put(tmpK, jsonObject.getString(tmpK));
					} else {
						map.put(tmpK, "");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return map;
	}

	   public static String compress(String text)
	   {
	      ByteArrayOutputStream bos = null;
	      DeflaterOutputStream outputStream = null;
		  String rStr = null;
		  try {
			 bos = new ByteArrayOutputStream();
			outputStream = new DeflaterOutputStream(bos);
			// All three branches deflate the text and Base64 the bytes; they differ only in the
			// Base64 encoder and charset the API level offers.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				outputStream.write(text.getBytes(StandardCharsets.UTF_8));
				// finish() flushes the remaining deflated bytes into bos before it is read.
				outputStream.finish();
				rStr = new String(java.util.Base64.getEncoder().encode(bos.toByteArray()), StandardCharsets.UTF_8);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				outputStream.write(text.getBytes(StandardCharsets.UTF_8));
				outputStream.finish();
				// android.util.Base64 with DEFAULT inserts line breaks into long output, unlike
				// the java.util encoder used from API 26.
				rStr = new String(android.util.Base64.encode(bos.toByteArray(), android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
			} else {
				// Before API 19 the platform default charset is used instead of UTF-8.
				outputStream.write(text.getBytes());
				outputStream.finish();
				rStr = new String(android.util.Base64.encode(bos.toByteArray(), android.util.Base64.DEFAULT));
			}

		 } catch (IOException ex) {
		    ex.printStackTrace();
		 } finally {
			 try {
				 outputStream.close();
			 } catch (IOException ex2) {
			 	 ex2.printStackTrace();
			 }
		 }
		 // Null when compression fails.
		 return rStr;
    }

    public static String decompress(String compressedStr)
    {
		String decompressedStr = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InflaterOutputStream inflaterStream = new InflaterOutputStream(bos);
   		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Reverses compress: Base64-decode, inflate into bos, then build a string from
				// bos.
				byte[] bytedata = java.util.Base64.getDecoder().decode(compressedStr.getBytes(StandardCharsets.UTF_8));
				inflaterStream.write(bytedata);
				decompressedStr = new String(bos.toByteArray(), StandardCharsets.UTF_8);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				byte[] bytedata = android.util.Base64.decode(compressedStr.getBytes(StandardCharsets.UTF_8), android.util.Base64.DEFAULT);
				inflaterStream.write(bytedata);
				decompressedStr = new String(bos.toByteArray(), StandardCharsets.UTF_8);
			} else {
				byte[] bytedata = android.util.Base64.decode(compressedStr.getBytes(), android.util.Base64.DEFAULT);
				inflaterStream.write(bytedata);
				decompressedStr = new String(bos.toByteArray());
			}

		} catch (Exception ex) {
          // Any failure, including malformed Base64 or deflate data, is printed and gives null.
          ex.printStackTrace();
       } finally {
		   try {
			   inflaterStream.close();
		   } catch (IOException ex2) {
			   ex2.printStackTrace();
		   }
	   }

       return decompressedStr;
    }

	private static Intent buildDeepLinkIntent(Context context, String referrer, boolean checkConnectivity, String extraData) {
		// When asked, returns null while offline so the caller starts nothing.
		if (checkConnectivity && !NetworkUtils.isNetworkAvailable(context)) {
			return null;
		}
		String referrerDeepLink = "";
		String appName = context.getPackageName();
    	int trimL = 4;
		if (appName.length() > trimL) {
			// Drops the first four characters and then turns dots into underscores:
			// "com.example.app" becomes "example_app".
			appName = appName.substring(trimL, appName.length());
		}
		String transAppname = appName.replace('.', '_');
		// A referrer that is empty or equal to this app's own package is replaced by the package
		// name alone, with no app name or extra data.
		if (!TextUtils.isEmpty(referrer) && !TextUtils.equals(referrer, context.getPackageName())) {
			referrerDeepLink = referrer + StringDecoder.decode(new byte[]{}, "") + transAppname;
			if (!TextUtils.isEmpty(extraData)) {
				referrerDeepLink += StringDecoder.decode(new byte[]{}, "") + extraData;
			}
		} else {
			referrerDeepLink = context.getPackageName();
		}
		String url = deepLinkPrefix + referrerDeepLink;
		// The action is decoded and the URI is deepLinkPrefix plus the link built above.
		Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""), Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		final List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : resInfos) {
			ActivityInfo ai = info.activityInfo;
			// The first resolved activity from targetPackage becomes the explicit component; if
			// none matches, the intent stays implicit and the system chooses the handler.
			if (TextUtils.equals(ai.applicationInfo.packageName, targetPackage)) {
				ComponentName targetComponentName = new ComponentName(ai.applicationInfo.packageName, ai.name);
				intent.setComponent(targetComponentName);
				break;
			}
		}
		return intent;
	}

	public static void openDeepLink(Activity activity, String referrer, String extraData) {
		
		try {
			// Connectivity is always checked here, so an offline device opens nothing.
			Intent intent = buildDeepLinkIntent(activity, referrer, true, extraData);
			if (intent != null) {
				activity.startActivity(intent);
			} else {
				return;
			}
		} catch (Exception e) {
			// Launch failures such as no matching activity are printed and not passed to the
			// caller.
			e.printStackTrace();
		}

	}
}
