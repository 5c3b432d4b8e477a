/*
 * Hosts the game in one Activity: onCreate loads the native libraries and builds a FrameLayout
 * that stacks the GL view, a hidden edit text, a splash image and a video view. If the bundled
 * GameMedia version is newer than the copy in internal storage, one thread copies the assets while
 * a second thread polls the folder size into a progress dialog. gameReady stays false until that
 * copy finishes, and runGameFrame, called from the renderer, does nothing until then. Static
 * methods reach the instance singleton set in onCreate for login, payment, sharing and URLs.
 * Results go back through ClientJNI; Alipay results first pass through mainHandler on the main
 * looper.
 */
package com.syvenex.meet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.alipay.sdk.app.PayTask;
import com.m3839.sdk.login.HykbLogin;
import com.m3839.sdk.login.bean.HykbUser;
import com.m3839.sdk.login.listener.HykbUserListener;
import com.m3839.sdk.login.listener.HykbV2InitListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import alipay.PayResult;

public class MainActivity extends Activity {

    /**
     * Plain SYSTEM_UI_FLAG_IMMERSIVE lets a swipe bring the bars back, and they stay until the
     * flags are set again, so onWindowFocusChanged reapplies them.
     */
    public static final int IMMERSIVE_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
    /**
     * The what code for the Alipay result Message; mainHandler's switch acts only on this value.
     */
    public static final int MSG_PAY_RESULT = 1;
    public static final int MSG_RESERVED = 2;


    /**
     * Used both to create the WeChat API object and to register it in registerWeChat.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Filled by readSdkVersion in onCreate; getSdkVersion returns 0 before that.
     */
    public static int sdkVersion;
    /**
     * Assigned in onCreate; every static entry point and MainRenderer dereference it, so they
     * depend on onCreate having run.
     */
    public static MainActivity instance;
    public IWXAPI wxApi;
    /**
     * Set to the order id only when the WeChat request is accepted by sendReq.
     */
    public static String pendingOrderId = "";
    public KQEditText editText = null;
    /**
     * Static so that shareToFriends and MainRenderer can reach the GL view without an instance.
     */
    public static MainView mainView = null;

    public ImageView splashView = null;
    /**
     * Read by getWritableDir and getGameMediaDir, which therefore need onCreate to have run first.
     */
    public static Context appContext = null;
    public static FrameLayout rootLayout = null;
    public boolean engineInited = false;
    public boolean isRoot = false;
    /**
     * Becomes true at once when no copy is needed, or after the copy thread ends; the progress
     * loop and runGameFrame wait on it.
     */
    public static boolean gameReady = false;
    public int minSdkVersion = Build.VERSION_CODES.JELLY_BEAN_MR2;
    /**
     * Set by the HykbLogin init success callback; startHykbLogin returns early while it is false,
     * and initPlatform skips re-initialising once it is true.
     */
    public boolean sdkInitialized=false;
    public static ProgressDialog progressDialog;
    public static Thread progressThread;
    public static Thread copyThread;
    /**
     * Checked by both startPayment and canPay.
     */
    public boolean payEnabled=true;
    /**
     * True for 500 ms after a first back press; a second press inside that window asks native code
     * to confirm exit.
     */
    public boolean exitPending = false;

    /**
     * Runtime permission requests apply only from API 23 on; below that the call is skipped.
     * Failures are only printed.
     */
    static public void requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static public void logGameInfo(String info) {
        Log.d("KQ", info);
    }

    static public void updateApk()
    {
    }

    /**
     * Runs startHykbLogin on a new thread instead of on the caller's thread.
     */
    static public void login()
    {
        new Thread(new Runnable() {
            public void run() {
                instance.startHykbLogin();
            }
        }).start();
    }

    /**
     * Ends the whole process instead of signing out of the SDK.
     */
    static public void logout()
    {
        Log.d("KQ", "logout");
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * The browser is opened from a new worker thread via openInBrowser.
     */
    static public void openUrl(final String url)
    {
        Log.d("KQ", url);
        new Thread(new Runnable() {
            public void run() {
                instance.openInBrowser(url);
            }
        }).start();
    }

    /**
     * Builds a timestamped file name under the writable dir and only arms the renderer; the
     * capture happens on the next GL frame.
     */
    static public void shareToFriends()
    {
        Log.d("KQ", "shareToFriends");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);

        String strTime = df.format(new Date());

        String strPath = getWritableDir() + "/" + strTime + ".png";

        mainView.takeScreenShot(strPath);
    }

    /**
     * Returns the state it just assigned.
     */
    static public boolean setSdkInitialized(MainActivity instance,boolean state){
        return instance.sdkInitialized=state;
    }

    /**
     * Runs initPlatform: permission request, WeChat registration and, if needed, HykbLogin init.
     */
    static public void setUserDeviceID()
    {
        instance.initPlatform();
    }

    static public int getSdkVersion()
    {
     return sdkVersion;
    }

    /**
     * Uses the app's external files dir when storage is mounted, otherwise the cache dir; both
     * results end in "/".
     */
    static public String getWritableDir()
    {
        //判断手机存储卡是否可以使用
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {
            return appContext.getExternalFilesDir("").toString() + "/";
        }

        return appContext.getCacheDir().toString() + "/";
    }

    /**
     * Internal files dir target of the asset copy, also passed to native code as root and writable
     * path.
     */
    static public String getGameMediaDir()
    {
        return appContext.getFilesDir().toString() + "/GameMedia/";
    }

    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Compares the integer on the first line of the copied version.xml with the one in the assets.
     * With local 3 and asset 5 it returns true; with both 5 it returns false. A missing local file
     * also returns true. An unreadable asset file leaves assetVersion at 0, which returns false.
     */
    public final boolean needsUpdate () {
        String dataMediaDir = getGameMediaDir();
        String localVersionFilePath = dataMediaDir + "version.xml";

        InputStream in = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;

        File localVersionFile = new File(localVersionFilePath);
        if (!localVersionFile.exists()) return true;

        int localVersion = 0;
        try {
            inputStreamReader = new InputStreamReader(new FileInputStream(localVersionFile));
            reader = new BufferedReader(inputStreamReader);
            String line1 = reader.readLine();
            if (line1 != null) {
                localVersion = Integer.parseInt(line1);
            }
            reader.close();
            inputStreamReader.close();
            Log.d("KQ", String.format("Out Version: %d", localVersion));
        } catch (IOException e) {
            // an unreadable local version counts as 0, so the media is copied again
            localVersion = 0;
            // Closes the reader here because the normal close calls were skipped by the exception.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        int assetVersion = 0;
        try {
            final AssetManager assetMgr = getAssets();
            in = assetMgr.open("GameMedia/version.xml");
            inputStreamReader = new InputStreamReader(in);
            reader = new BufferedReader(inputStreamReader);
            String line2 = reader.readLine();
            if(line2 != null) {
                assetVersion = Integer.parseInt(line2);
            }
            in.close();
            Log.d("KQ", String.format("In Version: %d", assetVersion));
        } catch (IOException e) {
            // ignore it
        }

        // Only a strictly higher asset version triggers a new copy.
        if (assetVersion > localVersion) {
            return true;
        }

        return false;
    }

    /**
     * Forwards to startPayment on the singleton; payType 0 is Alipay and 1 is WeChat.
     */
    static public void payMoney(String payParam,String orderId,int payType)
    {
        instance.startPayment(payParam,orderId,payType);
    }

    /**
     * canPay ignores the type and returns payEnabled.
     */
    static public boolean isPayEnable(int payType)
    {
        return instance.canPay(payType);
    }

    static public void payMoneyFinish(int state){
    }

    /**
     * On success sdkInitialized is set; on failure the code is only logged, so startHykbLogin
     * keeps returning early.
     */
    public final void initHykbSdk()
    {
        HykbLogin.init(MainActivity.this, "YOUR_HYKB_GAME_ID", 0,new HykbV2InitListener(){
            @Override
            public void onSucceed() {
                Log.d("KQ", "onInitClick onInitSuccess");
                setSdkInitialized(MainActivity.this,true);
            }

            @Override
            public void onFailed(int i, String s) {
                Log.d("KQ", "onInitClick onInitError code:"+i+",message:"+s);
            }
        }) ;
    }

    /**
     * resolveActivity returns null when no app can handle the URI, and then nothing is started.
     */
    public void openInBrowser(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Type 0 runs Alipay's payV2 on a worker thread and sends the result map to mainHandler. Type
     * 1 builds a WeChat PayReq on the main thread. Other types do nothing.
     */
    public void startPayment(final String payParam,final String orderId,final int payType){
        if(!payEnabled) return;
        if(payType==0){//aliPay
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(MainActivity.this);
                    // payV2 blocks until the payment UI returns, which is why it runs off the main
                    // thread.
                    Map<String, String> result = alipay.payV2(payParam, true);
                    Message msg = new Message();
                    msg.what = MSG_PAY_RESULT;
                    msg.obj = result;
                    mainHandler.sendMessage(msg);
                }
            };
            new Thread(payRunnable).start();
        }

        if(payType==1){//wxpay
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject json;
                    try {
                        // A missing key makes getString throw, so no request is sent and only the
                        // stack trace is printed.
                        json = new JSONObject(payParam);
                        PayReq req = new PayReq();
                        req.appId = json.getString("appid");
                        req.partnerId = json.getString("partnerid");
                        req.prepayId = json.getString("prepayid");
                        req.nonceStr = json.getString("noncestr");
                        req.timeStamp = json.getString("timestamp");
                        req.packageValue = json.getString("package");
                        req.sign = json.getString("sign");
                        if (wxApi.sendReq(req)) {
                            pendingOrderId = orderId;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Pushes the current user's id and nickname into native code and marks the account as
     * verified; does nothing when there is no user.
     */
    public final void applyHykbUser() {
        HykbUser user = HykbLogin.getUser();
        if (user != null) {
            String uid = user.getUserId();
            //用户昵称
            String nick = user.getNick();

            ClientJNI.setIsRoot(false);
            ClientJNI.setPlateformAccount(uid);
            ClientJNI.setPlatformName(nick);
            ClientJNI.setIsVerifyAccount(0, true);
        }
    }

    /**
     * When a user already exists it is applied at once. Otherwise login is started and a listener
     * is set whose success callback applies the new user.
     */
    public void startHykbLogin(){
        if(!sdkInitialized) return;
        if(HykbLogin.getUser()!=null){
            applyHykbUser();
            return;
        }
        HykbLogin.login(MainActivity.this);
        HykbLogin.setUserListener(new HykbUserListener() {
            @Override
            public void onSwitchUser(HykbUser hykbUser) {

            }

            @Override
            public void onLoginFailed(int i, String s) {
                Log.d("KQ", "onLoginClick" +" onLoginFailed"
                        +" ," +"code:"+i+"，message:"+s);
            }

            @Override
            public void onLoginSucceed(HykbUser hykbUser) {
                onHykbLoginSucceeded(MainActivity.this);
            }
        });
    }

    public static void onHykbLoginSucceeded(MainActivity activity) {
        activity.applyHykbUser();
    }

    public boolean canPay(int type) {
        return payEnabled;
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent the
     * message.
     */
    @SuppressLint("HandlerLeak")
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        try {
                            JSONObject  json = new JSONObject(resultInfo);
                            String orderId =json.getJSONObject("alipay_trade_app_pay_response").get("out_trade_no").toString();
                            ClientJNI.payResult(0,orderId,"ali");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ClientJNI.payResult(3,"","ali");
                    }
                    break;
                default:break;
            }
        }
    };

    public int readSdkVersion() {
        sdkVersion = Build.VERSION.SDK_INT;

        return sdkVersion;
    }

    /**
     * Children added later draw above earlier ones, so the splash, brought to front, covers the GL
     * view until runGameFrame removes it. The video view is drawn on top of the window through
     * setZOrderOnTop.
     */
    public void initGameView(boolean isRoot)
    {
        this.isRoot = isRoot;
        Log.d("KQ", "MainActivity init");
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ViewGroup.LayoutParams glParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout = new FrameLayout(this);
        rootLayout.setLayoutParams(glParam);

        glParam = new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText = new KQEditText(this);
        editText.setLayoutParams(glParam);

        mainView = new MainView(getApplication());
        mainView.setKQEditText(editText);
        mainView.setMainViewRenderer(new MainRenderer(this));

        splashView = new ImageView(this);
        Bitmap bitmap = loadAssetBitmap("splash.png");
        splashView.setImageBitmap(bitmap);
        splashView.setBackgroundColor(Color.BLACK);

        // Uses the static instance, which onCreate assigns before calling this method.
        GameContext.VIDEO_VIEW = new VideoView(instance);
        GameContext.VIDEO_VIEW.setZOrderOnTop(true);
        GameContext.VIDEO_VIEW.getHolder().setFormat(PixelFormat.OPAQUE);

        rootLayout.addView(mainView);
        rootLayout.addView(editText);
        rootLayout.addView(this.splashView);
        rootLayout.addView(GameContext.VIDEO_VIEW);
        editText.setVisibility(View.GONE);
        GameContext.VIDEO_VIEW.setVisibility(View.INVISIBLE);

        rootLayout.bringChildToFront(this.splashView);

        setContentView(rootLayout);

        // Publishes the handler, asset manager and context through GameContext's static fields.
        GameContext.HANDLER = mainHandler;
        GameContext.ASSERTMGR = getApplication().getAssets();
        GameContext.CONTEXT = this;

        // When a copy is needed, gameReady stays false until the copy thread finishes.
        if (needsUpdate()) {
            showCopyProgress();
            startCopyTasks();
        } else {
            gameReady = true;
        }
    }

    /**
     * The later setCancelable(false) overrides the earlier true, so the dialog cannot be dismissed
     * by the user.
     */
    public final void showCopyProgress() {
        progressDialog = new ProgressDialog(instance, 0);
        progressDialog.setCancelable(true);
        progressDialog.setMax(366666);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在资源拷贝，不消耗流量...");
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setTitle("数据资源拷贝\n");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The copy thread sets gameReady when done. The progress thread wakes every 100 ms, sets the
     * dialog progress to the copied size, and cancels the dialog once gameReady is true.
     */
    public final void startCopyTasks() {
        copyThread = new Thread() {
            public void run() {
                // Re-checks gameReady so no copy runs if the flag is already set.
                if (!gameReady) {
                    copyGameMedia(MainActivity.this, "GameMedia", getGameMediaDir());
                }
                gameReady = true;
            }
        };
        copyThread.start();

        progressThread = new Thread() {
            public void run() {
                while (!gameReady) {
                    try {
                        Thread.sleep(100);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    File f = new File(getGameMediaDir());
                    // Converts bytes to KiB, so 2,097,152 bytes copied show as 2048.
                    int progressCount = (int)MainActivity.this.directorySize(f) / 1024;
                    getProgressDialog().setProgress(progressCount);
                }
                getProgressDialog().cancel();
            }
        };
        progressThread.start();
    }

    /**
     * Sums file lengths recursively; a missing directory counts as 0.
     */
    public long directorySize(File directory) {
        if(!directory.exists()){
            return 0;
        }
        long size = 0;
        File[] files = directory.listFiles();
        for (int i = 0; i < files.length; i ++) {
            size += files[i].isDirectory() ? directorySize(files[i]) : files[i].length();
        }

        return size;
    }

    public static Thread getProgressThread() {
        return progressThread;
    }

    public static void copyGameMedia(MainActivity instance, String assetsDir, String localDir) {
        instance.copyAssets(assetsDir, localDir);
    }

    // Copies an asset folder recursively; names containing a dot are taken as files
    public final void copyAssets(String assetsDir, String localDir) {
        Log.d("KQ", String.format("assetDir: %s, dataDir: %s", assetsDir, localDir));
        String[] names;
        try {
            // list returns both files and subfolders of the asset path.
            names = getResources().getAssets().list(assetsDir);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        File dir = new File(localDir);
        // A failed mkdirs is only logged; the later file writes then fail per entry.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("KQ", String.format("CopyAssets: fail to makedir for %s", localDir));
        }
        for (int i = 0; i < names.length; i++) {
            try {
                String name = names[i];
                if (name.contains(".")) {
                    InputStream in;
                    // An empty assetsDir means the asset root, so no separator is prefixed.
                    if (assetsDir.length() != 0) {
                        in = getAssets().open(assetsDir + "/" + name);
                    } else {
                        in = getAssets().open(name);
                    }
                    File outFile = new File(dir, name);
                    // The old file is deleted first because the stream below opens in append mode.
                    if (outFile.exists() && outFile.isFile()) {
                        outFile.delete();
                    }
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(outFile, true);
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        in.close();
                        if (out != null) {
                            out.close();
                        }
                    }
                    Log.d("KQ", "Copy file: " + localDir + name + " OK!");
                    continue;
                }
                // Recurses with both paths extended by the folder name; localDir keeps its
                // trailing "/".
                if (assetsDir.length() == 0) {
                    copyAssets(name, localDir + name + "/");
                } else {
                    copyAssets(assetsDir + "/" + name, localDir + name + "/");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by MainRenderer on the GL thread. It passes the media dir as both root and writable
     * path, initialises native code, then sets engineInited to open runGameFrame.
     */
    public void initNativeClient() {
        String path = getGameMediaDir();

        ClientJNI.setIsRoot(this.isRoot);
        ClientJNI.setRootPath(path);
        ClientJNI.setWriteablePath(path);
        ClientJNI.setAssetMgr(getApplication().getAssets());

        ClientJNI.init();
        ClientJNI.setNativeContext(this);

        Log.d("KQ", "init finish");
        this.engineInited = true;
    }

    /**
     * Steps native update and render once per frame. Removing the splash is posted to the UI
     * thread because this runs on the GL thread.
     */
    public void runGameFrame() {
        if (this.engineInited && gameReady) {
            ClientJNI.update();
            ClientJNI.render();
            // remove the splash once the engine is up
            if (this.splashView != null && ClientJNI.isEngineInited()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        rootLayout.removeView(splashView);
                        splashView = null;
                    }
                });
            }
        }
    }

    /**
     * Returns null if the asset cannot be opened or decoded.
     */
    public final Bitmap loadAssetBitmap(String fileName) {
        Bitmap bitmap = null;
        InputStream inputStream = null;

        AssetManager assetManager = this.getResources().getAssets();
        try {
            inputStream = assetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Requests storage permission, registers WeChat, and initialises HykbLogin only if it has not
     * yet succeeded.
     */
    public void initPlatform() {
        requestStoragePermission(this);
        registerWeChat();
        if(!sdkInitialized) initHykbSdk();
    }

    public final void registerWeChat(){
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    /**
     * instance and appContext must be set before initGameView, which uses both; the native
     * libraries are loaded before any ClientJNI call can run.
     */
    @Override
    @SuppressLint({"NewApi", "MissingPermission"})
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d("KQ", "MainActivity onCreate");

        super.onCreate(savedInstanceState);
        instance = this;
        appContext = this;
        readSdkVersion();

        if(getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_UI_FLAGS);
        }

        System.loadLibrary("fmod");
        System.loadLibrary("fmodstudio");
        System.loadLibrary("Client");
        System.loadLibrary("c++_shared");

        initGameView(false);
    }

    /**
     * Clearing CANRENDER stops MainRenderer from requesting further frames; before engine init,
     * native code is not told.
     */
    @Override
    @SuppressLint("SuspiciousIndentation")
    public void onPause() {
        Log.d("KQ", "MainActivity onPause");
        super.onPause();

        if (!this.engineInited) {
            return;
        }
        GameContext.CANRENDER = false;
        ClientJNI.onPause();
    }

    /**
     * Logs out of HykbLogin and releases the SDK before the Activity is destroyed.
     */
    @Override
    public void onDestroy() {
        HykbLogin.logout(this);
        HykbLogin.releaseSDK();
        super.onDestroy();
    }

    /**
     * Sets CANRENDER again and calls requestRender to restart the frame chain that onPause
     * stopped.
     */
    @Override
    @SuppressLint("SuspiciousIndentation")
    public void onResume() {
        Log.d("KQ", "MainActivity onResume");
        super.onResume();

        if (!this.engineInited) {
            return;
        }
        GameContext.CANRENDER = true;
        ClientJNI.onResume();
        if (mainView != null) {
            mainView.requestRender();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onWindowFocusChanged(boolean hasFocus) {
        if(getSdkVersion() >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_UI_FLAGS);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override public void onRestart(){
        super.onRestart();
    }

    @Override public void onStop(){
        super.onStop();
    }

    /**
     * The back key is consumed by handleBackKey and returns false; other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        Log.d("KQ", "onKeyDown: " + keyCode + event);

        switch (event.getKeyCode()){
            case KeyEvent.KEYCODE_BACK:
                this.handleBackKey();
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The first press arms a 500 ms Timer that clears exitPending; a second press before it fires
     * calls ClientJNI.exitConfirm.
     */
    public final void handleBackKey() {
        if (!this.exitPending) {
            Log.d("KQ", "exitApp first");
            this.exitPending = true;
            new Timer().schedule(new TimerTask() {
                public void run() {
                    MainActivity.this.exitPending = false;
                }
            }, 500L);
        } else {
            Log.d("KQ", "exitApp second");
            ClientJNI.exitConfirm();
        }
    }

}
