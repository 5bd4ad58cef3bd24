/*
 * Reads identifiers kept through AppUtils under decoded keys, using the Context that
 * AppContext.init stored.
 */
package app.analytics;

import app.common.AppUtils;

import app.codec.StringDecoder;

/**
 * 存储的ID等数据工具类
 */
public class StoredIds {

    /**
     * 获取存储的用户ID
     *
     * @return 用户ID
     */
    public static String getStoredUserId() {
        return AppUtils.getString(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), "");
    }

    /**
     * 获取存储的时间戳
     *
     * @return 时间戳
     */
    public static long getStoredTimestamp() {
        // A default of -1 marks an absent timestamp, which keeps it distinct from a stored 0.
        return AppUtils.getLong(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), -1);
    }

    /**
     * 获取存储的token
     *
     * @return token
     */
    public static String getStoredToken() {
        return AppUtils.getString(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), "");
    }
}
