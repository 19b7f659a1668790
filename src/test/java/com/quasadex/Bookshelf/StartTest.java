/*
 * Starts the app through AppTestBase.startApp and gathers the text of every visible TextView by
 * walking the window's views depth first. It requires Animals among those texts and prints them
 * all. It then draws the laid-out window into a bitmap of the size set by @Config and writes it as
 * a PNG.
 */
package com.quasadex.Bookshelf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasadex.Bookshelf.activities.GridViewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The start: launcher, SplashActivity, GridViewActivity and the catalogue from the server. It prints the texts on
 * the screen and saves a screenshot to target/screens/start.png.
 */
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheServersBooksInSections() throws Exception {
        GridViewActivity activity = startApp();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // Printed so the texts can be read in the test output even when the check passes.
        System.out.println("Texts on the screen: " + texts);
        assertTrue(texts.toString(), texts.contains("Animals"));

        // The bitmap uses the root's laid-out size, which is 1024x768 pixels at mdpi under the
        // @Config qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
