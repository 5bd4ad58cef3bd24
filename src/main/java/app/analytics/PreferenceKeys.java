/*
 * Declares public string constants, each produced once by StringDecoder.decode when the class is
 * initialized and read by reference from other classes.
 */
package app.analytics;

import app.codec.StringDecoder;

public class PreferenceKeys {
	public static final String urlPrefixKey = StringDecoder.decode(new byte[] {}, "");
	public static final String uidKey = StringDecoder.decode(new byte[] {}, "");
	public static final String msgIdKey = StringDecoder.decode(new byte[] {}, "");
	public static final String wssUrlKey = StringDecoder.decode(new byte[] {}, "");

	public static final String appPauseTimeKey = StringDecoder.decode(new byte[] {},"");
	//used for MM2 version
	public static final String uidLongKey = StringDecoder.decode(new byte[] {},"");
	public static final String uidTokenKey = StringDecoder.decode(new byte[] {},"");
	public static final String mm2WssUrlPrefixKey = StringDecoder.decode(new byte[] {},"");
}
