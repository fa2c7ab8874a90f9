// Stand-in for the Sift Science Android SDK's siftscience.android.Sift (fraud and device telemetry).
// Sift's server cannot be had here: the instance keeps its config, user id and collected events in memory
// and sends nothing.
package siftscience.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Sift {

    private static Sift instance;

    private Context context;
    private Config config;
    private String userId;
    private boolean opened;
    private final List<Long> collectedEvents = new ArrayList<Long>();

    private Sift() {
    }

    public static synchronized void open(Context context) {
        get().context = context.getApplicationContext();
        instance.opened = true;
    }

    // the instance stays after close(), as in the real SDK
    public static synchronized Sift get() {
        if (instance == null) {
            instance = new Sift();
        }
        return instance;
    }

    public static synchronized void collect() {
        get().collectedEvents.add(System.currentTimeMillis());
    }

    public static synchronized void close() {
        if (instance != null) {
            instance.save();
            instance.opened = false;
        }
    }

    public synchronized void save() {
        // nothing to write: the state lives in memory only
    }

    public synchronized void setConfig(Config config) {
        this.config = config;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void unsetUserId() {
        this.userId = null;
    }

    public static class Config {

        public final String accountId;
        public final String beaconKey;

        private Config(String accountId, String beaconKey) {
            this.accountId = accountId;
            this.beaconKey = beaconKey;
        }

        public static class Builder {

            private String accountId;
            private String beaconKey;

            public Builder withAccountId(String accountId) {
                this.accountId = accountId;
                return this;
            }

            public Builder withBeaconKey(String beaconKey) {
                this.beaconKey = beaconKey;
                return this;
            }

            public Config build() {
                return new Config(accountId, beaconKey);
            }
        }
    }
}
