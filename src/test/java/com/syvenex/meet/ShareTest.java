/*
 * Covers two outward actions: a screenshot shared through the system chooser, and a URL opened in
 * a browser. shareToFriends leaves a capture for the next frame, which reads the screen with
 * glReadPixels. So the test drives one frame with a GL10 that fills the pixel buffer, reads the
 * PNG back from the writable directory, and takes the chooser intent from the shadow activity.
 */
package com.syvenex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ShareTest extends GameTestBase {
    @Test
    public void screenshotIsWrittenTheRightWayUpAndOffered() throws Exception {
        MainActivity activity = start().get();
        MainActivity.shareToFriends();
        // GL rows run bottom up: the first half read is the bottom of the screen, blue; the top is red
        frames(1, gl((proxy, method, args) -> {
            if (method.getName().equals("glReadPixels")) {
                // args[6] is glReadPixels' buffer and args[2], args[3] its width and height. With
                // the 1080 by 1920 surface, size is 2,073,600, so indices below 1,036,800 fill the
                // rows read first. putInt at i * 4 writes one four-byte pixel per index.
                ByteBuffer pixels = (ByteBuffer) args[6];
                int size = (int) args[2] * (int) args[3];
                for (int i = 0; i < size; i++) {
                    pixels.putInt(i * 4, i < size / 2 ? 0xffff0000 : 0xff0000ff);
                }
            }
            return null;
        }));

        // Only names ending in .png count, so a length of 1 shows that a single capture was saved.
        File[] files = new File(MainActivity.getWritableDir()).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, files.length);
        byte[] bytes = Files.readAllBytes(files[0].toPath());
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(1080, image.getWidth());
        // Rows 100 and 1800 lie well inside the top and bottom halves of 1920, so red above and
        // blue below shows the rows were flipped when saved.
        assertNear(Color.RED, image.getPixel(540, 100));
        assertNear(Color.BLUE, image.getPixel(540, 1800));

        // Intent.createChooser wraps the ACTION_SEND intent in EXTRA_INTENT and puts the title in
        // EXTRA_TITLE, so both are read from the chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme shows the file went out through FileProvider; the path ending in the
        // saved name ties the Uri to that PNG.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith(files[0].getName()));
    }

    private static void assertNear(int expected, int actual) {
        // Each colour channel may differ by at most 15 of 255; alpha is not compared.
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 16);
        assertTrue(Math.abs(Color.green(expected) - Color.green(actual)) < 16);
        assertTrue(Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void openUrlStartsABrowserWhenOneResolves() throws Exception {
        MainActivity activity = start().get();
        ShadowActivity shadow = shadowOf(activity);
        // With nothing resolving a VIEW intent for https, openUrl starts no activity; the sleep
        // gives its asynchronous path time to act before the check.
        MainActivity.openUrl("https://example.com/news");
        Thread.sleep(300);
        assertNull(shadow.getNextStartedActivity());

        // Registers a made-up browser whose filter matches VIEW on https with the DEFAULT
        // category, which an implicit intent passed to startActivity needs in order to resolve.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        MainActivity.openUrl("https://example.com/news");
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since a lambda may
        // capture only effectively final locals.
        assertTrue(waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals(Uri.parse("https://example.com/news"), started[0].getData());
    }
}
