/*
 * Walks the start sequence a device would go through. It checks the view tree MainActivity builds
 * and the copy of bundled resources, which a version file gates. It follows the frame loop that
 * starts the engine and removes the splash, then the lifecycle, the back key and the paths the
 * engine asks for. Frame counts matter: in these tests 15 frames only pass the size on, the 16th
 * runs the engine's setup, and the 17th its first update.
 */
package com.syvenex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class StartTest extends GameTestBase {
    @Test
    public void startBuildsTheGameView() throws Exception {
        MainActivity activity = start().get();

        // After start, the decor view must carry exactly IMMERSIVE_UI_FLAGS.
        assertEquals(MainActivity.IMMERSIVE_UI_FLAGS, activity.getWindow().getDecorView().getSystemUiVisibility());
        // Children by index: the GL view at the back, then the hidden text field, the invisible
        // video view, and the splash in front at index 3.
        assertEquals(4, MainActivity.rootLayout.getChildCount());
        assertSame(MainActivity.mainView, MainActivity.rootLayout.getChildAt(0));
        assertNotNull(MainActivity.mainView.mRenderer);
        assertSame(activity.editText, MainActivity.rootLayout.getChildAt(1));
        assertEquals(View.GONE, activity.editText.getVisibility());
        assertSame(GameContext.VIDEO_VIEW, MainActivity.rootLayout.getChildAt(2));
        assertEquals(View.INVISIBLE, GameContext.VIDEO_VIEW.getVisibility());
        // the splash is in front, with assets/splash.png
        ImageView splash = (ImageView) MainActivity.rootLayout.getChildAt(3);
        assertSame(activity.splashView, splash);
        assertNotNull(splash.getDrawable());
        // GameContext's statics must point at this activity's own objects, since other code reads
        // them rather than the activity.
        assertSame(activity.mainHandler, GameContext.HANDLER);
        assertNotNull(GameContext.ASSERTMGR);
        assertSame(activity, GameContext.CONTEXT);
    }

    @Test
    public void resourcesAreCopiedWhenTheBundledVersionIsNewer() throws Exception {
        MainActivity activity = start().get();
        // On the first start the copy runs, shows a ProgressDialog and dismisses it when done,
        // leaving version 1 in GameMedia/version.xml and gameReady true.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertFalse(dialog.isShowing());
        assertTrue(MainActivity.gameReady);
        File media = new File(activity.getFilesDir(), "GameMedia");
        assertEquals("1", Files.readAllLines(new File(media, "version.xml").toPath()).get(0));

        // the same version: nothing to copy
        ShadowDialog.reset();
        // gameReady is cleared by hand, so its return to true shows that this start set it again,
        // and the reset dialog log shows no ProgressDialog was made.
        MainActivity.gameReady = false;
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(MainActivity.gameReady);

        // an older copy is replaced
        Files.write(new File(media, "version.xml").toPath(), "0\n".getBytes());
        // A stored version 0 is older than the bundled 1, so start copies again and rewrites the
        // file.
        MainActivity.gameReady = false;
        start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("1", Files.readAllLines(new File(media, "version.xml").toPath()).get(0));

        // the progress ticks leave the empty media folder alone while the copy waits for the assets
        new File(media, "version.xml").delete();
        MainActivity.gameReady = false;
        // While the test holds the AssetManager's lock for 350 ms, the copy waits, and the media
        // folder must still be a directory.
        synchronized (activity.getResources().getAssets()) {
            activity.startCopyTasks();
            Thread.sleep(350);
            assertTrue(media.isDirectory());
        }
        // Once the lock is released, both threads are joined, and the copy finishes with version
        // 1.
        MainActivity.copyThread.join();
        MainActivity.progressThread.join();
        assertEquals("1", Files.readAllLines(new File(media, "version.xml").toPath()).get(0));
    }

    @Test
    public void frameLoopStartsTheEngineAndRemovesTheSplash() throws Exception {
        MainActivity activity = start().get();
        String media = MainActivity.getGameMediaDir();
        // Fifteen frames reach only setRect; the engine is not started.
        frames(15);
        assertEquals(Arrays.asList("setRect(1080, 1920)"), engineCalls());
        assertFalse(activity.engineInited);

        // The sixteenth frame runs the setup. The root and writable paths are both the media dir,
        // and init comes before setNativeContext. The splash stays until the next frame.
        frames(1);
        List<String> calls = engineCalls();
        assertEquals(Arrays.asList("setRect(1080, 1920)", "setIsRoot(false)", "setRootPath(\"" + media + "\")",
                "setWriteablePath(\"" + media + "\")"), calls.subList(0, 4));
        // The AssetManager and the Context are logged by their default toString, so only the
        // class-name prefix is stable.
        assertTrue(calls.get(4).startsWith("setAssetMgr(android.content.res.AssetManager"));
        assertEquals("init()", calls.get(5));
        assertTrue(calls.get(6).startsWith("setNativeContext(com.syvenex.meet.MainActivity"));
        assertNotNull(activity.splashView);

        frames(1);
        // On the seventeenth frame the engine updates, renders and reports itself inited, which
        // removes the splash and leaves three children.
        assertEquals(Arrays.asList("update()", "render()", "isEngineInited() = true"), engineCalls().subList(7, 10));
        assertNull(activity.splashView);
        assertEquals(3, MainActivity.rootLayout.getChildCount());
    }

    @Test
    public void pauseAndResumeReachTheEngineOnceItRuns() throws Exception {
        ActivityController<MainActivity> controller = start();
        controller.pause().resume();
        // Before the engine runs, pause and resume reach no engine method.
        assertTrue(engineCalls().isEmpty());

        // After sixteen frames the engine is set up, so pause clears CANRENDER and calls onPause,
        // and resume restores both.
        frames(16);
        controller.pause();
        assertFalse(GameContext.CANRENDER);
        assertEquals("onPause()", last(engineCalls()));
        controller.resume();
        assertTrue(GameContext.CANRENDER);
        assertEquals("onResume()", last(engineCalls()));
    }

    @Test
    public void secondBackPressWithinHalfASecondConfirmsTheExit() throws Exception {
        MainActivity activity = start().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is not consumed. After 800 ms the next press counts as a new first
        // press, and only a third press within half a second of it calls exitConfirm.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        Thread.sleep(800);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(engineCalls().contains("exitConfirm()"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(Arrays.asList("exitConfirm()"), engineCalls());
    }

    @Test
    public void answersTheEnginesQuestions() throws Exception {
        MainActivity activity = start().get();
        // getSdkVersion reports the running SDK level, 35 under this test's Robolectric setup.
        assertEquals(35, MainActivity.getSdkVersion());
        assertEquals(activity.getFilesDir() + "/GameMedia/", MainActivity.getGameMediaDir());
        // Without mounted external storage the writable dir is the cache dir; once storage is
        // mounted, it is the external files dir. Both end with a slash.
        assertEquals(activity.getCacheDir() + "/", MainActivity.getWritableDir());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(activity.getExternalFilesDir("") + "/", MainActivity.getWritableDir());
        MainActivity.logGameInfo("from the engine");
        // logGameInfo writes the engine's message unchanged under the KQ tag.
        assertEquals("from the engine", last(log("KQ")));
    }
}
