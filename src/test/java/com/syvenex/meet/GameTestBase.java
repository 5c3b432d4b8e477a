/*
 * Gives each test a fresh game run. Static state is reset before each test, and start builds
 * MainActivity through Robolectric and waits for its copy threads. Helpers read the KQ log, pump
 * the main looper and play the GL thread's part with a GL10 made by a dynamic proxy. Tests see the
 * engine only through that log, so engineCalls keeps the KQ lines that begin with ClientJNI.
 */
package com.syvenex.meet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Starts the game as the host does; MainActivity's and MainRenderer's statics outlive a test, so each starts afresh
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    @Before
    public void resetStatics() throws Exception {
        // gameReady and the renderer's mInited and mbFirst flags decide what start and each frame
        // do; resetting them makes the engine's start sequence run anew in every test.
        MainActivity.gameReady = false;
        GameContext.CANRENDER = true;
        setStatic(MainRenderer.class, "mInited", false);
        setStatic(MainRenderer.class, "mbFirst", true);
    }

    /**
     * getDeclaredField finds only fields declared on that class itself, so a misspelt or inherited
     * name throws NoSuchFieldException; a null target works because the fields are static.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // builds MainActivity and lets the resource copy finish
    static ActivityController<MainActivity> start() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // copyThread is null when no copy was started; otherwise both threads are joined, so their
        // work is finished before idle() runs what they posted.
        if (MainActivity.copyThread != null) {
            MainActivity.copyThread.join();
            MainActivity.progressThread.join();
        }
        idle();
        return controller;
    }

    static void idle() {
        // Robolectric's main looper runs posted work only when idled; this runs every task that is
        // due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    // the engine's calls, as the engine stand-in reports them
    static List<String> engineCalls() {
        List<String> calls = new ArrayList<>();
        for (String line : log("KQ")) {
            // The prefix is cut off, so a logged "ClientJNI.init()" becomes "init()".
            if (line.startsWith("ClientJNI.")) {
                calls.add(line.substring("ClientJNI.".length()));
            }
        }
        return calls;
    }

    static String last(List<String> lines) {
        // An empty list throws IndexOutOfBoundsException.
        return lines.get(lines.size() - 1);
    }

    // runs the main looper until the condition holds, for answers that worker threads post
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, so about 5 seconds, and then returns false;
        // the condition is checked before the first sleep, so one that already holds returns at
        // once.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
            idle();
        }
        return false;
    }

    static GL10 gl(InvocationHandler handler) {
        // Every GL10 call goes to the handler; returning null suits void methods, but a method
        // with a primitive return type would then throw NullPointerException on unboxing.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, handler);
    }

    // the GL thread's part: the surface, then frames
    static void frames(int count) {
        frames(count, gl((proxy, method, args) -> null));
    }

    static void frames(int count, GL10 gl) {
        MainRenderer renderer = MainActivity.mainView.mRenderer;
        // Each batch first reports a 1080 by 1920 surface, which the engine receives as
        // setRect(1080, 1920). The batch ends with idle(), so UI work the frames posted runs too.
        renderer.onSurfaceChanged(gl, 1080, 1920);
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(gl);
        }
        idle();
    }
}
