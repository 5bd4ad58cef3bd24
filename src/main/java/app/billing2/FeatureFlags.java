/*
 * Singleton that gives a stable A/B split. The first isGroupB call picks a group at random and
 * saves it under one preference key; later calls reread the saved value.
 */
package app.billing2;

import java.util.Random;

import util.MainHandlerHolder;
import util.PrefsStore;

// 本安装随机分入 A 组或 B 组一次，并保存在偏好设置中
public class FeatureFlags {

    private static final String GROUP_KEY = "feature_group";
    private static final FeatureFlags INSTANCE = new FeatureFlags();

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two first calls cannot each draw and store a different group. Any
     * stored value other than B counts as group A.
     */
    public synchronized boolean isGroupB() {
        String group = PrefsStore.getString(MainHandlerHolder.getContext(), GROUP_KEY, null);
        if (group == null) {
            group = new Random().nextBoolean() ? "B" : "A";
            PrefsStore.putString(MainHandlerHolder.getContext(), GROUP_KEY, group);
        }
        return "B".equals(group);
    }
}
