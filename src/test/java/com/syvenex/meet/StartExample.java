package com.syvenex.meet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

// The README's start, not a test: does the host's part that a device would do. It starts the game,
// saves what the screen shows (the splash) to target/screen.png, drives the renderer as the GL
// thread would until the engine runs and the splash is gone, and prints the KQ log.
public class StartExample extends GameTestBase {
    @Test
    public void run() throws Exception {
        MainActivity activity = start().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        GL10 gl = gl((proxy, method, args) -> null);
        MainRenderer renderer = MainActivity.mainView.mRenderer;
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 1080, 1920);
        for (int frame = 0; frame < 100 && activity.splashView != null; frame++) {
            renderer.onDrawFrame(gl);
            idle();
        }

        System.out.println("---- KQ log ----");
        for (String line : log("KQ")) {
            System.out.println(line);
        }
        System.out.println("---- screen at start: target/screen.png; splash gone: " + (activity.splashView == null));
    }
}
