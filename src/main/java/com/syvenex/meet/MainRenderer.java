/*
 * Drives the game from the GL thread. Each frame is counted; the first frame sends the surface
 * size to native code. From frame 16 on, initNativeClient runs once and later frames call
 * runGameFrame. A screenshot armed by takeScreenShot is taken on the next frame: the pixels are
 * read, flipped and colour-fixed, written as a JPEG, and a share dialog is shown on the UI thread.
 * Each frame requests the next one while GameContext.CANRENDER is set.
 */
package com.syvenex.meet;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainRenderer implements GLSurfaceView.Renderer {
    protected Context mContext;
    /**
     * Static, so native init happens once per process even if a new renderer is created.
     */
    private static boolean mInited;
    private int mCount;
    private boolean m_bTakeScreenShot = false;
    private String m_strScreenShotPath = "";
    private int m_width;
    private int m_height;
    /**
     * Static as well, so setRect is sent only on the very first frame in the process.
     */
    private static boolean mbFirst = true;

    public MainRenderer(Context context) {
        mContext = context;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        mCount++;

        if (mbFirst) {
            mbFirst = false;
            // Uses the size stored by onSurfaceChanged, which GLSurfaceView calls before the first
            // onDrawFrame.
            ClientJNI.setRect(m_width, m_height);
        }

        if (mInited) {
            MainActivity.instance.runGameFrame();
        } else {
            // Native init waits until 16 frames have been drawn.
            if (mCount >= 16) {
                MainActivity.instance.initNativeClient();
                mInited = true;
            }
        }

        if (m_bTakeScreenShot) {
            m_bTakeScreenShot = false;
            _takeScreenShot(gl);
        }

        if (MainActivity.mainView != null && GameContext.CANRENDER) {
            MainActivity.mainView.requestRender();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.i("KQ", "onSurfaceChanged");

        m_width = width;
        m_height = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.i("KQ", "onSurfaceCreated");
    }

    //截屏
    public void takeScreenShot(String strPath) {
        m_strScreenShotPath = strPath;
        m_bTakeScreenShot = true;
    }

    //将gl的缓冲区内容读出来生成Bitmap
    private Bitmap _getBitmapFromGL(int w, int h, GL10 gl) {
        int size = w * h;
        ByteBuffer pixelBuffer = ByteBuffer.allocate(size * 4);
        pixelBuffer.order(ByteOrder.nativeOrder());
        gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
        int pixelArray[] = new int[size];
        pixelBuffer.asIntBuffer().get(pixelArray);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        //gl的行是自下而上的，从最后一行开始以负步长写入，实现上下翻转
        bitmap.setPixels(pixelArray, size - w, -w, 0, 0, w, h);
        short shortArray[] = new short[size];
        ShortBuffer shortBuffer = ShortBuffer.wrap(shortArray);
        bitmap.copyPixelsToBuffer(shortBuffer);
        //交换红蓝通道
        for (int i = 0; i < size; i++) {
            short pixel = shortArray[i];
            // On a little-endian device, RGBA bytes read as ints give 0xAABBGGRR, so red and blue
            // arrive swapped. This swaps the 5-bit fields: pure 565 red 0xF800 becomes 0x001F,
            // while green 0x07E0 stays.
            shortArray[i] = (short) ((pixel & 0xf800) >> 11 | ((pixel & 0x1f) << 11 | pixel & 0x7e0));
        }
        ((Buffer) shortBuffer).rewind();
        bitmap.copyPixelsFromBuffer(shortBuffer);
        // Returns an ARGB_8888 copy of the RGB_565 working bitmap.
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Compression failures or exceptions return without showing the share dialog; the bitmap is
     * recycled in every case.
     */
    private void _takeScreenShot(GL10 gl) {
        if (mContext == null) {
            return;
        }

        Bitmap bmp = _getBitmapFromGL(m_width, m_height, gl);

        final String path = m_strScreenShotPath;
        File file = new File(path);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                return;
            }
            stream.flush();
        } catch (Exception e) {
            return;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                bmp.recycle();
            } catch (Exception e) {
            }
        }

        MainActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                AndroidShare as = new AndroidShare(mContext, "分享", path);
                as.show();
            }
        });
    }

}
