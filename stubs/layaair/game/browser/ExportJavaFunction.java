// Stand-in for the LayaAir engine's ExportJavaFunction (the engine is the host program that runs the game's JS; see README).
package layaair.game.browser;

import java.util.ArrayList;
import java.util.List;

public class ExportJavaFunction {

    /** Each callback handed to JS, as "method(value)", for tests and the host example to read. */
    public static final List<String> callbacks = new ArrayList<>();

    /**
     * Ignores callback; nothing reaches JS.
     */
    public static void CallBackToJS(Object callback, String method, Object value) {
        callbacks.add(method + "(" + value + ")");
    }
}
