/*
 * Compares the app's own package name with two decoded strings and reports whether it equals
 * either one. Four more decoded strings are exposed as public constants for other code.
 */
package app.billing;

import android.content.Context;
import android.text.TextUtils;

import app.codec.StringDecoder;

public final class AppInstallChecker {
    public static final String CONSTANT_ONE = StringDecoder.decode(new byte[]{}, "");
    public static final String CONSTANT_TWO = StringDecoder.decode(new byte[]{}, "");
    public static final String CONSTANT_THREE = StringDecoder.decode(new byte[]{}, "");
    public static final String CONSTANT_FOUR = StringDecoder.decode(new byte[]{}, "");

    /**
     * TextUtils.equals compares the two values and returns true as soon as the first decoded value
     * matches, so the second decode only runs when the first one differs.
     */
    public static boolean isFromStore(Context context) {
        return TextUtils.equals(StringDecoder.decode(new byte[]{}, ""), context.getPackageName()) ||
                TextUtils.equals(StringDecoder.decode(new byte[]{}, ""), context.getPackageName());
    }
}
