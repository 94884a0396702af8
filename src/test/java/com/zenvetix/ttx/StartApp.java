/*
 * Runs a single Robolectric test that drives the app from launch to the home screen through
 * AppRun.toHome, which calls print for each screen it reaches. The home activity that toHome
 * returns is then drawn into a bitmap and written out as a PNG.
 */
package com.zenvetix.ttx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the app as Android would start it, from the launcher activity through the start-up
 * flow to the home screen, printing each screen's texts and saving the home screen's picture as
 * target/home.png. Run alone with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void startsToTheHomeScreen() throws IOException {
        Activity screen = AppRun.toHome(StartApp::print);
        save(screen.getWindow().getDecorView(), new File("target/home.png"));
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppRun.visibleTexts(screen));
    }

    /**
     * The bitmap takes the decor view's laid-out size; a view with zero width or height would make
     * createBitmap throw.
     */
    private static void save(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
