package com.zenvetix.ttx;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ScrollView;

import com.zenvetix.ttx.module.introduce.IntroduceActivity;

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
        Activity screen = AppRun.launch();
        print(screen);
        while (!screen.getClass().getName().equals(com.zenvetix.ttx.app.ActivityNames.HOME)) {
            if (screen instanceof IntroduceActivity) {
                // The welcome page: the user scrolls down to its buttons and enters.
                AppRun.scrollToEnd((ScrollView) screen.findViewById(R.id.observer_scrollview));
                screen.findViewById(R.id.enter_button).performClick();
            }
            Intent next = AppRun.nextStarted(20000);
            assertNotNull("no screen after " + screen.getClass().getSimpleName(), next);
            screen = AppRun.start(next);
            print(screen);
        }
        save(screen.getWindow().getDecorView(), new File("target/home.png"));
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppRun.visibleTexts(screen));
    }

    private static void save(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
