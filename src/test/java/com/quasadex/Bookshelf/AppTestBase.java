package com.quasadex.Bookshelf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.stub.ServerStub;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its manifest starts it, against the stand-in server on this machine.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    static {
        // Retrofit delivers its callbacks on the main thread, as on a device, only where the VM is Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @BeforeClass
    public static void startServer() throws Exception {
        ServerStub.start();
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }

    /** Starts the launcher activity and the shelf it opens, and waits until the shelf shows its sections. */
    public static GridViewActivity startApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent next = shadowOf(Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(android.app.Activity.class), launcher)
                .setup().get()).getNextStartedActivity();
        final GridViewActivity activity = Robolectric.buildActivity(GridViewActivity.class, next).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((LinearLayout) activity.findViewById(R.id.linear_layout)).getChildCount() > 0;
            }
        });
        return activity;
    }
}
