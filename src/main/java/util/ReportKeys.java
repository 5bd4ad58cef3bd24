/*
 * Holds one report key string, decoded once at class load.
 */
package util;

import app.codec.StringDecoder;

public class ReportKeys {

    public static final String REPORT_ERROR_KEY;
    
    static {
        REPORT_ERROR_KEY = StringDecoder.decode(new byte[]{}, "");
    }
}
