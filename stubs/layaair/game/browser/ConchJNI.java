// Stand-in for the LayaAir engine's ConchJNI (the engine is the host program that runs the game's JS; see README).
package layaair.game.browser;

import java.util.ArrayList;
import java.util.List;

public class ConchJNI {

    /** Each script handed to the JS engine, in order, for tests and the host example to read. */
    public static final List<String> scripts = new ArrayList<>();

    /**
     * Only records; no script runs.
     */
    public static void RunJS(String script) {
        scripts.add(script);
    }
}
