/*
 * Singleton that checks analytics event names, parameter maps and key-value pairs against fixed
 * limits, returning false to reject them.
 */
package text;

import java.util.Map;
import java.util.regex.Pattern;

// 事件过滤：事件名 1-40 个字母、数字或下划线，最多 25 个参数，每个值的文本最多 100 个字符
public class TextFilter {

    private static final TextFilter INSTANCE = new TextFilter();
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_]{1,40}");
    private static final int MAX_PARAMS = 25;
    private static final int MAX_VALUE_LENGTH = 100;

    public static TextFilter getInstance() {
        return INSTANCE;
    }

    public boolean filterParams(String name, Map<String, Object> params) {
        if (name == null || !NAME.matcher(name).matches()) {
            return false;
        }
        // A null map passes once the name is valid; map keys are not checked here, only the
        // parameter count and the values.
        if (params == null) {
            return true;
        }
        if (params.size() > MAX_PARAMS) {
            return false;
        }
        for (Object value : params.values()) {
            if (!allowValue(value)) {
                return false;
            }
        }
        return true;
    }

    public boolean allowPair(String key, String value) {
        return key != null && NAME.matcher(key).matches() && allowValue(value);
    }

    private boolean allowValue(Object value) {
        // String.valueOf turns null into "null", so a null value counts as four characters; 100
        // characters pass and 101 fail.
        return String.valueOf(value).length() <= MAX_VALUE_LENGTH;
    }
}
