package com.alsator.p628;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import interfaceserver.InterfaceServer;

/**
 * The app's start in its host: MainActivity is built through onCreate, onStart and onResume under Robolectric, with
 * the interface server stand-in running; the screen is written to target/screen.png and its texts are printed.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
    public static void main(String[] args) throws Exception {
        InterfaceServer server = new InterfaceServer();
        server.start();
        server.pointAppHere();
        int failures = JUnitCore.runClasses(AppStart.class).getFailureCount();
        server.stop();
        System.exit(failures == 0 ? 0 : 1);
    }

    @Test
    public void showScreen() throws Exception {
        start();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream output = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("Screen written to target/screen.png; it shows:");
        for (String text : shownTexts())
            System.out.println("  " + text);
    }
}
