package com.quasadex.Bookshelf.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. It opens the shelf and finishes.
 */
public class SplashActivity extends Activity {
    /**
     * GridViewActivity opens the login on start while this is set and nobody is logged in.
     */
    public static boolean showLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, GridViewActivity.class));
        finish();
    }
}
