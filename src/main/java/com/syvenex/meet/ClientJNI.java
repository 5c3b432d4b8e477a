/*
 * Declares the native engine's entry points as static methods with no Java bodies, so each call
 * runs in native code. As StartTest drives it, setup comes first: screen size, root flag, paths,
 * asset manager, then init, then the Context. After that each frame calls update, render and
 * isEngineInited. Pause, resume, payment results, account details and exit confirmation each
 * arrive as single calls.
 */
package com.syvenex.meet;

import android.content.Context;
import android.content.res.AssetManager;

// The native engine's Java face: implemented in libClient.so, which MainActivity loads
public class ClientJNI {
    public static native void setRect(int width, int height);

    public static native void init();

    public static native void update();

    public static native void render();

    public static native boolean isEngineInited();

    public static native void setIsRoot(boolean isRoot);

    public static native void setPlateformAccount(String account);

    public static native void setPlatformName(String name);

    public static native void setIsVerifyAccount(int type, boolean verified);

    /**
     * The tests see 3 with an empty id for an unpaid Alipay order and 0 with the trade number for
     * a paid one, always with channel "ali".
     */
    public static native void payResult(int result, String orderId, String channel);

    public static native void setRootPath(String path);

    public static native void setWriteablePath(String path);

    public static native void setAssetMgr(AssetManager assetMgr);

    public static native void setNativeContext(Context context);

    public static native void onPause();

    public static native void onResume();

    public static native void exitConfirm();
}
