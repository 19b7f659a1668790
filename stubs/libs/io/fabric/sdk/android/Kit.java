// Stand-in for Fabric's Kit (io.fabric.sdk.android): a library that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);
}
