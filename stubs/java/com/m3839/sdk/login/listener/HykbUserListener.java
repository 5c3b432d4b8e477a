// Stand-in for the sign-in SDK's listener (no registry serves that SDK): HykbLogin.login's answer.
package com.m3839.sdk.login.listener;

import com.m3839.sdk.login.bean.HykbUser;

public interface HykbUserListener {
    void onSwitchUser(HykbUser user);

    void onLoginFailed(int code, String message);

    void onLoginSucceed(HykbUser user);
}
