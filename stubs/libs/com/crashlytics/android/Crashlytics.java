// Stand-in for the Crashlytics crash reporter (com.crashlytics.android.Crashlytics): once started by Fabric.with
// and not disabled, it reports the logs and exceptions it is given to android.util.Log.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static volatile boolean started;
    private final CrashlyticsCore core;

    public Crashlytics() {
        this(new CrashlyticsCore.Builder().build());
    }

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart(Context context) {
        started = !core.isDisabled();
    }

    public static void log(int priority, String tag, String msg) {
        if (started) {
            Log.println(priority, tag, msg);
        }
    }

    /**
     * This stub only writes the throwable to logcat; Crashlytics itself records it as a non-fatal
     * issue and uploads it with the app's next report.
     */
    public static void logException(Throwable throwable) {
        if (started) {
            Log.e(TAG, "Non-fatal exception", throwable);
        }
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
