/*
 * Holds three key strings, decoded once in the static block when the class first loads and fixed
 * after that.
 */
package app.common;

import app.codec.StringDecoder;

public class AdjustKeys {

    public static final String noOrganicNetworkKey;

    public static final String networkKey;

    public static final String attributionTimeKey;

    static {
        noOrganicNetworkKey = StringDecoder.decode(new byte[0], "");
        networkKey = StringDecoder.decode(new byte[0], "");
        attributionTimeKey = StringDecoder.decode(new byte[0], "");
    }
}
