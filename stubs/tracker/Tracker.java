// Stand-in for the analytics service tracker.Tracker. There is no analytics server here:
// init() starts nothing; it logs the app and activity when the config enables logs.
package tracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import trackerconfig.TrackerConfig;

public class Tracker {
    private static volatile TrackerConfig config = new TrackerConfig();

    public static void setConfig(TrackerConfig trackerConfig) {
        config = trackerConfig;
    }

    public static void init(Context context, Activity activity) {
        if (config.isLogEnabled()) {
            Log.i("Tracker", "init: " + context.getPackageName() + " / " + activity.getLocalClassName());
        }
    }
}
