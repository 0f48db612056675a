// Stand-in for the Cocos engine's com.cocos.lib.CocosJavascriptJavaBridge. There is no script
// engine here: each script handed over is recorded in `scripts` (for a test or the start example) and printed.
package com.cocos.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CocosJavascriptJavaBridge {
    /** Every script handed to evalString, in order. */
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static void evalString(String script) {
        scripts.add(script);
        System.out.println("[script] " + script);
    }
}
