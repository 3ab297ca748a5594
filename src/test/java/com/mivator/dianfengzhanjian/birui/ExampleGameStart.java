package com.mivator.dianfengzhanjian.birui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.AccountServer;
import stubs.server.PayServer;

/**
 * Starts the example game under Robolectric with the stand-in servers (the README's start command,
 * mvn -B test -Dtest=ExampleGameStart): the Lua callbacks are printed as they come, and what the
 * screen shows is saved to target/example-game.png. An example, not a test: its name keeps it out
 * of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGameStart {
    @Test
    public void start() throws Exception {
        AccountServer.start();
        PayServer.start();
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Android starts the screen that the SDK asked for over the game.
        Intent next = shadowOf(game).getNextStartedActivity();
        if (next != null) {
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View gameWindow = game.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(gameWindow.getWidth(), gameWindow.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View window = windows.getRootView(name);
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/example-game.png");
        FileOutputStream out = new FileOutputStream(png);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("The screen is saved in " + png.getAbsolutePath());
    }
}
