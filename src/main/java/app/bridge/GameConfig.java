/*
 * Shared singleton with two public mutable fields; DeferredDispatcher reads initialized to choose
 * between running and holding scripts.
 */
package app.bridge;

import android.app.Activity;

// 游戏运行状态：游戏是否已调用 init，当前游戏页面
public class GameConfig {

    private static final GameConfig INSTANCE = new GameConfig();

    public boolean initialized = false;

    public Activity activity;

    public static GameConfig getInstance() {
        return INSTANCE;
    }
}
