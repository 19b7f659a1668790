package com.quasadex.Bookshelf.activities;

import android.app.Activity;

import com.quasadex.Bookshelf.utils.Methods;

/**
 * Base activity which hides the status bar in the device.
 *
 */

public abstract class BaseActivity extends Activity {
    public BaseActivity() {
    }

    /**
     * Hides the system UI again each time any subclass comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Methods.hideSystemUI(this);
    }
}
