// Stand-in for Fabric (io.fabric.sdk.android.Fabric), the service that starts its kits such as Crashlytics.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart(context.getApplicationContext());
        }
    }
}
