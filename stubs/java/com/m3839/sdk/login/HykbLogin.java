// Stand-in for the sign-in SDK (no registry serves it, and no sign-in service is reached here).
// init always succeeds; login signs in the account named by the system properties
// hykb.userId and hykb.nick, or fails when hykb.userId is not set. The answer reaches the
// listener later, on the main looper, as the SDK's would.
package com.m3839.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.m3839.sdk.login.bean.HykbUser;
import com.m3839.sdk.login.listener.HykbUserListener;
import com.m3839.sdk.login.listener.HykbV2InitListener;

public class HykbLogin {
    private static HykbUser user;
    private static HykbUserListener userListener;

    public static void init(Context context, String gameId, int screenOrientation, HykbV2InitListener listener) {
        listener.onSucceed();
    }

    public static void login(Activity activity) {
        final String userId = System.getProperty("hykb.userId");
        final String nick = System.getProperty("hykb.nick", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    if (userListener != null) {
                        userListener.onLoginFailed(-1, "no account: set hykb.userId");
                    }
                    return;
                }
                user = new HykbUser(userId, nick);
                if (userListener != null) {
                    userListener.onLoginSucceed(user);
                }
            }
        });
    }

    public static void setUserListener(HykbUserListener listener) {
        userListener = listener;
    }

    public static HykbUser getUser() {
        return user;
    }

    public static void logout(Activity activity) {
        user = null;
    }

    public static void releaseSDK() {
        userListener = null;
    }
}
