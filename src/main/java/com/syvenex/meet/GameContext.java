package com.syvenex.meet;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.widget.VideoView;

// What MainActivity shares with the rest of the game
public class GameContext {
    // the renderer asks for the next frame only while this is true
    public static boolean CANRENDER = true;
    public static VideoView VIDEO_VIEW;
    public static Handler HANDLER;
    public static AssetManager ASSERTMGR;
    public static Context CONTEXT;
}
