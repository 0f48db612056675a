// Stand-in for the analytics service's configuration trackerconfig.TrackerConfig.
package trackerconfig;

public class TrackerConfig {
    private boolean logEnabled;

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }
}
