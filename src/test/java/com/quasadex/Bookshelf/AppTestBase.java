package com.quasadex.Bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.BindMobile;
import com.quasadex.Bookshelf.models.ChildModel;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.SharedPrefs;
import com.quasadex.stub.ServerStub;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its manifest starts it, against the stand-in server on this machine.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    private static long lastMobile;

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

    /** A finger's press and release on the view. */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the covers on the shelf until one opens a pager holding this book, and shows that book's page. */
    public static View openBookPage(GridViewActivity shelf, int reference) throws Exception {
        for (View cover : all(shelf.getWindow().getDecorView(), R.id.grid_item_image)) {
            tap(cover);
            List<GridItem> books = App.getInstance().getBooks();
            for (int i = 0; i < books.size(); i++) {
                if (books.get(i).getReference() == reference) {
                    ViewPager pager = (ViewPager) shelf.findViewById(R.id.pager);
                    pager.setCurrentItem(i);
                    shadowOf(getMainLooper()).idle();
                    return pageAt(pager, i).getView();
                }
            }
        }
        throw new AssertionError("no cover of book " + reference);
    }

    public static Fragment pageAt(ViewPager pager, int position) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** The view and its descendants with this id, or all of them for NO_ID. */
    public static List<View> all(View v, int id) {
        List<View> out = new ArrayList<>();
        if (id == View.NO_ID || v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    /** A mobile number no other test uses. */
    public static synchronized String newMobile() {
        lastMobile = Math.max(lastMobile + 1, 13500000000L + System.currentTimeMillis() % 100000000L);
        return String.valueOf(lastMobile);
    }

    /** Registers a new mobile with the SMS code the server sends; nobody is logged in by it. */
    public static String newAccount(String password) throws Exception {
        final String mobile = newMobile();
        ApiService.obtainCode(mobile, null);
        waitFor(() -> ServerStub.lastSmsCode(mobile) != null);
        final boolean[] done = {false};
        ApiService.register(mobile, password, ServerStub.lastSmsCode(mobile), false, false, new DataCallback<BindMobile>() {
            @Override
            public void success(@Nullable BindMobile result) {
                done[0] = result.getCode() == 200;
            }

            @Override
            public void failure(Throwable e) {
            }
        });
        waitFor(() -> done[0]);
        return mobile;
    }

    /** Logs the mobile in through the login server, as the login screen does, without opening it. */
    public static void logInDirectly(final String mobile, String password) throws Exception {
        ApiService.moblieLogin(mobile, password, false, false, null);
        waitFor(() -> SharedPrefs.getLocalUser() != null && mobile.equals(SharedPrefs.getLocalUser().getMobile()));
    }

    /** The logged-in user's children, as the server lists them. */
    public static List<ChildModel> children() throws Exception {
        final List<List<ChildModel>> reply = new ArrayList<>();
        ApiService.getChildren(new DataCallback<ArrayList<ChildModel>>() {
            @Override
            public void success(@Nullable ArrayList<ChildModel> result) {
                reply.add(result);
            }

            @Override
            public void failure(Throwable e) {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply.size() > 0;
            }
        });
        return reply.get(0);
    }
}
