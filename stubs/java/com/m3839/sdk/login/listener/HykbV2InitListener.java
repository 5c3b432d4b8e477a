// Stand-in for the sign-in SDK's listener (no registry serves that SDK): HykbLogin.init's answer.
package com.m3839.sdk.login.listener;

public interface HykbV2InitListener {
    void onSucceed();

    void onFailed(int code, String message);
}
