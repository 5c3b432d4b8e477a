/*
 * Follows the sign-in path. setUserDeviceID asks for storage permission, registers with WeChat and
 * initialises HykbLogin. Only after that does login hand an account to the engine, as four
 * ClientJNI calls. HykbLogin here signs in the account that the hykb.userId and hykb.nick system
 * properties name, and answers later on the main looper, so tests set those properties and then
 * wait.
 */
package com.syvenex.meet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.m3839.sdk.login.HykbLogin;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SignInTest extends GameTestBase {
    /**
     * The engine calls for account u1 named Nick, in the order that a successful login makes them.
     */
    private static final List<String> SIGNED_IN = Arrays.asList("setIsRoot(false)",
            "setPlateformAccount(\"u1\")", "setPlatformName(\"Nick\")", "setIsVerifyAccount(0, true)");

    @After
    public void forgetAccount() {
        // System properties and HykbLogin's static user outlive a test, so both are cleared to
        // keep an account from carrying into the next one.
        System.clearProperty("hykb.userId");
        System.clearProperty("hykb.nick");
        HykbLogin.logout(null);
    }

    @Test
    public void platformSetUpAsksForStorageRegistersWeChatAndInitialisesSignIn() throws Exception {
        MainActivity activity = start().get();
        MainActivity.setUserDeviceID();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(activity.sdkInitialized);
        // registerApp was called: without the WeChat app it answers false
        assertTrue(log("MicroMsg.SDK.WXApiImplV10").contains("register app failed for wechat app signature check failed"));

        // A second start with the permission already granted: setUserDeviceID then requests
        // nothing, so no last request is recorded.
        MainActivity granted = start().get();
        shadowOf(granted).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity.setUserDeviceID();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void loginHandsTheAccountToTheEngine() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity.login();
        Thread.sleep(300);
        idle();
        // Login before setUserDeviceID hands nothing to the engine.
        assertTrue(engineCalls().isEmpty());

        MainActivity.setUserDeviceID();
        System.setProperty("hykb.userId", "u1");
        System.setProperty("hykb.nick", "Nick");
        MainActivity.login();
        assertTrue(waitFor(() -> engineCalls().equals(SIGNED_IN)));

        // a user already signed in goes to the engine at once
        MainActivity.login();
        // A login while u1 is signed in repeats the same four calls, so the log holds eight and
        // the last four equal SIGNED_IN.
        assertTrue(waitFor(() -> engineCalls().size() == 8));
        assertEquals(SIGNED_IN, engineCalls().subList(4, 8));

        controller.destroy();
        // Destroying the activity signs the user out, so HykbLogin no longer holds one.
        assertNull(HykbLogin.getUser());
    }

    @Test
    public void failedLoginIsLoggedAndTheEngineGetsNothing() throws Exception {
        start();
        MainActivity.setUserDeviceID();
        MainActivity.login();
        // With hykb.userId unset the login fails; the last KQ line names onLoginFailed and no
        // ClientJNI call is made.
        assertTrue(waitFor(() -> last(log("KQ")).contains("onLoginFailed")));
        assertTrue(engineCalls().isEmpty());
    }
}
