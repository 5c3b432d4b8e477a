package com.syvenex.meet;

import android.content.Context;
import android.opengl.GLSurfaceView;

// The GL view that the engine draws in, through MainRenderer
public class MainView extends GLSurfaceView {
    protected KQEditText mEditText;
    protected MainRenderer mRenderer;

    public MainView(Context context) {
        super(context);
    }

    public void setKQEditText(KQEditText editText) {
        mEditText = editText;
    }

    public void setMainViewRenderer(MainRenderer renderer) {
        mRenderer = renderer;
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        // the renderer asks for each next frame
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void takeScreenShot(String strPath) {
        mRenderer.takeScreenShot(strPath);
    }
}
