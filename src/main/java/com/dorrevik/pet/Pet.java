/*
 * Hosts a cocos2d-x game inside an Android activity and serves as the Java side the native game
 * calls into through its public static methods. onCreate wires up the GL view, the splash and
 * loading screens, the Dorrevik account and payment SDK, and Umeng analytics and update checks. A
 * background thread advances a progress bar while the native side loads; setSplashGone flips the
 * shared isInitEnd flag, and messages to the static mHandler then show or hide the loading views
 * on the main thread. The static statics mActivity, mContext, mGLView and dorrevik are set in
 * onCreate, and every static helper relies on them, so none may run before onCreate. Work for the
 * game is pushed onto the GL thread with queueEvent, and SDK dialogs are opened on the UI thread
 * with runOnUiThread.
 */
package com.dorrevik.pet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.DorrevikError;
import com.dorrevik.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * All state is static so the native code can reach it through static calls without an activity
 * reference; a second instance of the activity would overwrite the shared views and context.
 */
public class Pet extends Cocos2dxActivity {
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * Message codes for mHandler; each is handled once in handleMessage, and any other code is
     * ignored.
     */
    protected static final int DJEND = 2;
    protected static final int LOADEND = 1;
    protected static final int LOADSTART = 0;
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    /**
     * Used as a prefix both for the login uid and for the payment extInfo, so the two share the
     * same leading value.
     */
    private static final String PID = "501";
    private static final String SERVER_ID = "1";
    private static Cocos2dxGLSurfaceView mGLView = null;
    private static Context mContext = null;
    private static ImageView mSplash = null;
    private static RelativeLayout mLoadLayout = null;
    private static ProgressBar mProgressBar = null;
    private static Activity mActivity = null;
    /**
     * An empty string means nobody is logged in; isLogined tests only for emptiness.
     */
    private static String mUserId = "";
    private static Dorrevik dorrevik = null;
    /**
     * Stays 0 until setSplashGone sets it to 1; the progress thread polls it and LOADSTART checks
     * it, so it is the only signal that ends the slow progress phase.
     */
    private static int isInitEnd = 0;
    /**
     * Created during static initialization with the no-argument constructor, so it is bound to the
     * Looper of the thread that first initializes the class, and its messages run there.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADSTART:
                    // LOADSTART is sent one second after the progress thread starts, so the
                    // loading layout only appears if init has not finished within that second.
                    if (Pet.isInitEnd == 0) {
                        Pet.mLoadLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                case LOADEND:
                    // The SDK check comes first because mProgressBar is only looked up on SDK
                    // levels above GINGERBREAD_MR1; on older devices it stays null and the &&
                    // skips the visibility call.
                    if (Pet.getSDKlv() > Build.VERSION_CODES.GINGERBREAD_MR1 && Pet.mProgressBar.getVisibility() == View.VISIBLE) {
                        Pet.mProgressBar.setProgress(200);
                    }
                    Pet.mLoadLayout.setVisibility(View.GONE);
                    Pet.mSplash.setVisibility(View.GONE);
                    return;
                case DJEND:
                    // Passes the uid to native code only when one is set; the UI-thread hop reads
                    // the login state, and queueEvent then moves the native call onto the GL
                    // thread.
                    Pet.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Pet.isLogined()) {
                                Pet.mGLView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        Pet.nativeatLogin(Pet.loginUid());
                                    }
                                });
                            }
                        }
                    });
                    return;
                default:
                    return;
            }
        }
    };
    static UmengUpdateListener updateListener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // Status 0 opens the update dialog with the returned response; statuses 1 to 3 only
            // show a toast, and any other status does nothing.
            switch (updateStatus) {
                case 0:
                    UmengUpdateAgent.showUpdateDialog(Pet.mContext, updateInfo);
                    return;
                case 1:
                    Toast.makeText(Pet.mActivity, "没有更新", Toast.LENGTH_SHORT).show();
                    return;
                case 2:
                    Toast.makeText(Pet.mActivity, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                    return;
                case 3:
                    Toast.makeText(Pet.mActivity, "超时", Toast.LENGTH_SHORT).show();
                    return;
                default:
                    return;
            }
        }
    };
    private Handler mUiHandler = new Handler();

    private static native void nativeatLogin(String uid);

    private static native String nativegetPicName(int index);

    private static native void nativegshare();

    private static native void nativesoundresume();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before loadSplash and init because both look views up by id,
        // and mActivity must be set first because loadSplash loads its animation with it.
        super.onCreate(savedInstanceState);
        String packageName = getApplication().getPackageName();
        super.setPackageName(packageName);
        mContext = getApplicationContext();
        mActivity = this;
        setContentView(R.layout.helloworld_demo);
        loadSplash();
        init();
        // The Dorrevik instance is created after the views, so the login, payment and
        // member-center helpers only work once onCreate has reached this point.
        dorrevik = Dorrevik.getInstance(this, MERCHANT_ID, APP_ID, SERVER_ID, APP_KEY);
        // This startup check installs no update listener, so it falls back to the SDK's default
        // update handling; goUpdate is the path that registers updateListener.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setOnDownloadListener(null);
        UmengUpdateAgent.update(mActivity);
        // Resuming within 60 seconds of a pause continues the same analytics session.
        MobclickAgent.setSessionContinueMillis(60000L);
        MobclickAgent.onError(this);
        MobclickAgent.updateOnlineConfig(this);
    }

    private void init() {
        mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.helloworld_gl_surfaceview);
        mGLView.setTextField((EditText) findViewById(R.id.textField));
        // post runs after the view has been laid out, so getHeight and getWidth return the real
        // size rather than 0.
        mGLView.post(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivity.screenHeight = Pet.mGLView.getHeight();
                Cocos2dxActivity.screenWidth = Pet.mGLView.getWidth();
            }
        });
    }

    private void loadSplash() {
        Animation stubAnimIn = AnimationUtils.loadAnimation(mActivity, R.anim.alpha);
        mSplash = (ImageView) findViewById(R.id.splash);
        mSplash.setVisibility(View.VISIBLE);
        mSplash.startAnimation(stubAnimIn);
        mLoadLayout = (RelativeLayout) findViewById(R.id.loadinglayout);
        // On SDK levels of GINGERBREAD_MR1 and below no progress thread starts and LOADSTART is
        // never sent, so the loading layout is never shown there; only the LOADEND from
        // setSplashGone hides the splash.
        if (getSDKlv() > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
            // Advances the progress bar slowly until init ends, then fills it quickly and hides the splash
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Pet.mHandler.sendEmptyMessageDelayed(LOADSTART, 1000L);
                    // Slow phase: one step every 150 ms, so 200 steps take about 30 seconds. If
                    // init has not ended by then the loop exits without sending LOADEND, and
                    // hiding is left to setSplashGone.
                    int i = 0;
                    while (i < 200) {
                        if (Pet.isInitEnd != 1) {
                            try {
                                Pet.mProgressBar.setProgress(i);
                                Thread.sleep(150L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            i++;
                        } else {
                            // Fast phase: for example, if init ends at i = 80, j runs from 80
                            // through 200, which is 121 steps of 5 ms, or about 0.6 seconds, then
                            // LOADEND follows one second later.
                            int j = i;
                            while (true) {
                                if (j > 200) {
                                    Pet.mHandler.sendEmptyMessageDelayed(LOADEND, 1000L);
                                    return;
                                }
                                try {
                                    Pet.mProgressBar.setProgress(j);
                                    Thread.sleep(5L);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                j++;
                            }
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
        // The native sound resume runs on the GL thread, after mGLView.onResume has restarted it.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Pet.nativesoundresume();
            }
        });
        MobclickAgent.onResume(mContext);
        if (dorrevik != null) {
            dorrevik.resume(mActivity);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
        if (dorrevik != null) {
            dorrevik.pause();
        }
    }

    /**
     * dorrevik is nulled after destroy(). onResume and onPause check for null before using it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dorrevik != null) {
            dorrevik.destroy();
            dorrevik = null;
        }
    }

    static {
        // The libraries load when the class initializes, before any native method can be called;
        // cocos2d and cocosdenshion come first, ahead of the game library.
        System.loadLibrary("cocos2d");
        System.loadLibrary("cocosdenshion");
        System.loadLibrary("helloworld");
    }

    /**
     * Called from native code on a non-UI thread, so the dialog is opened through runOnUiThread.
     * It relies on dorrevik being set, so it only works between onCreate and onDestroy.
     */
    public static void onLogin() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("wy", "openLoginDialog");
                Pet.dorrevik.openLoginDialog(Pet.mActivity, new CallbackListener() {
                    @Override
                    public void onLoginSuccess(Bundle account) {
                        // The uid is PID followed by the account's dj_mid. A login error leaves
                        // mUserId unchanged.
                        Pet.mUserId = PID + account.getString("dj_mid");
                    }

                    @Override
                    public void onLoginError(DorrevikError error) {
                    }

                    @Override
                    public void onError(Error error) {
                    }
                });
            }
        });
    }

    public static String loginUid() {
        return mUserId;
    }

    public static boolean isLogined() {
        return !TextUtils.isEmpty(mUserId);
    }

    /**
     * Clearing mUserId first makes isLogined false at once, even before the logout finishes. An
     * SDK session is logged out and then the login dialog reopens; with no session the dialog
     * opens directly.
     */
    public static void onChangeUid() {
        mUserId = "";
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Util.isLogined(Pet.mActivity)) {
                    Pet.dorrevik.logout(Pet.mActivity, new CallbackListener() {
                        @Override
                        public void onLogoutSuccess() {
                            Util.alert(Pet.mActivity, "logout ok");
                            Pet.onLogin();
                        }

                        @Override
                        public void onLogoutError(DorrevikError error) {
                        }

                        @Override
                        public void onError(Error error) {
                        }
                    });
                } else {
                    Pet.onLogin();
                }
            }
        });
    }

    /**
     * The callbacks only show alerts; no diamonds are granted on this side, and the success
     * message says they arrive later.
     */
    public static void newBuyDiamond(final int unit, final int money, final String dx_id) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String productName = String.format("钻石%d个", unit);
                // extInfo uses the same PID prefix: dx_id "abc" gives "501-abc". For unit = 60,
                // productName is "钻石60个". money is passed through unchanged.
                String extInfo = PID + "-" + dx_id;
                Pet.dorrevik.openPaymentDialog(Pet.mActivity, money, productName, extInfo, new CallbackListener() {
                    @Override
                    public void onPaymentSuccess(String orderNo) {
                        Util.alert(Pet.mActivity, "支付成功，钻石稍后自动发放");
                    }

                    @Override
                    public void onPaymentError(DorrevikError error, String orderNo) {
                        Util.alert(Pet.mActivity, "支付失败 :" + error.getMErrorMessage());
                    }

                    @Override
                    public void onError(Error error) {
                        Util.alert(Pet.mActivity, "支付失败 ：" + error.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Falls back in order from the telephony device id to the Wi-Fi MAC address, then to the
     * android_id setting, and to a fixed string if all three are null.
     */
    public static String getIMEI() {
        String IMEI;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (imei != null) {
            IMEI = imei;
        } else {
            String macAddress = getLocalMacAddress();
            if (macAddress != null) {
                IMEI = macAddress;
            } else {
                IMEI = getAndroidId();
            }
        }
        if (IMEI == null) {
            return "Android UNKonw IMEI";
        }
        return IMEI;
    }

    public static String getAndroidId() {
        // Reads the "android_id" key through Settings.System; the result may be null, which
        // getIMEI handles.
        return Settings.System.getString(mContext.getContentResolver(), "android_id");
    }

    /**
     * Returns null when there is no Wi-Fi manager or no connection info.
     */
    public static String getLocalMacAddress() {
        String macAddress = null;
        WifiInfo info = null;
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null) {
            info = wifiMgr.getConnectionInfo();
        }
        if (info != null) {
            macAddress = info.getMacAddress();
        }
        return macAddress;
    }

    /**
     * Two paths then lead to LOADEND: the progress thread sees the flag and sends its own, and
     * this one arrives two seconds later. Each only hides the views, so the message may be handled
     * twice.
     */
    public static void setSplashGone() {
        isInitEnd = 1;
        mHandler.sendEmptyMessageDelayed(LOADEND, 2000L);
    }

    public static String getLocalInfo() {
        // Model and release are joined by one comma, for example model "X1" on release "4.4" gives
        // "X1,4.4".
        return Build.MODEL + "," + Build.VERSION.RELEASE;
    }

    public static int getSDKlv() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Each event id is reported at most once per installation: a true flag under that id in the
     * "UserDefault" preferences blocks later calls. Both onEvent overloads share these keys, so an
     * id sent through one is skipped by the other.
     */
    public static void onEvent(String event_id) {
        SharedPreferences pref = mContext.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
        if (!pref.getBoolean(event_id, false)) {
            MobclickAgent.onEvent(mActivity, event_id);
            SharedPreferences.Editor user = pref.edit();
            user.putBoolean(event_id, true);
            user.commit();
        }
    }

    /**
     * A missing package is not caught here; NameNotFoundException goes to the caller.
     */
    public static String appVersion() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
        return packInfo.versionName;
    }

    public static String appName() {
        return mContext.getResources().getString(R.string.app_name);
    }

    /**
     * A Back key-down is handed to the GL thread and consumed, so the activity's default Back
     * handling never runs for it. Key-up events still reach super.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Pet.mGLView.onKeyDown(KeyEvent.KEYCODE_BACK, event);
                        }
                    });
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The member-center callbacks are all empty, so closing the dialog or an error has no effect
     * here.
     */
    public static void goBBS() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Pet.dorrevik.openMemberCenterDialog(Pet.mActivity, new CallbackListener() {
                    @Override
                    public void onMemberCenterBack() {
                    }

                    @Override
                    public void onMemberCenterError(DorrevikError error) {
                    }

                    @Override
                    public void onError(Error error) {
                    }
                });
            }
        });
    }

    /**
     * Unlike the check in onCreate, this one registers updateListener and a download listener, so
     * the player sees a toast for every outcome and for the download result code.
     */
    public static void goUpdate() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.setUpdateListener(Pet.updateListener);
                UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
                    @Override
                    public void OnDownloadEnd(int result) {
                        Toast.makeText(Pet.mActivity, "下载结果:" + result, Toast.LENGTH_SHORT).show();
                    }
                });
                UmengUpdateAgent.update(Pet.mActivity);
            }
        });
    }

    public static void onTake(int num) {
    }

    /**
     * Only the exact online-config value "true" gives true; any other value gives false.
     * isShowSnowParticle and isCheck follow the same rule with their own keys.
     */
    public static boolean isShield() {
        boolean res = false;
        if (MobclickAgent.getConfigParams(mContext, "isShield").equals("true")) {
            res = true;
        }
        return res;
    }

    public static int getFileVersion() {
        // The config value is parsed as a decimal int; a value that is not a number throws
        // NumberFormatException to the caller.
        return Integer.parseInt(MobclickAgent.getConfigParams(mContext, "fileVersion"));
    }

    public static int getDebugFileVersion() {
        return Integer.parseInt(MobclickAgent.getConfigParams(mContext, "debugFileVersion"));
    }

    public static void mobclickUpdateOnlineConfig() {
        // Fetches fresh online config; the getters above read whatever values were last fetched.
        MobclickAgent.updateOnlineConfig(mContext);
    }

    public static void onEvent(String event_id, String event_str) {
        SharedPreferences pref = mContext.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
        if (!pref.getBoolean(event_id, false)) {
            MobclickAgent.onEvent(mActivity, event_id, event_str);
            SharedPreferences.Editor user = pref.edit();
            user.putBoolean(event_id, true);
            user.commit();
        }
    }

    public static boolean isShowSnowParticle() {
        boolean res = false;
        if (MobclickAgent.getConfigParams(mContext, "particle_snow").equals("true")) {
            res = true;
        }
        return res;
    }

    public static boolean isCheck() {
        boolean res = false;
        if (MobclickAgent.getConfigParams(mContext, "isCheck").equals("true")) {
            res = true;
        }
        return res;
    }

    public static void InitLostBegin() {
        // Starts a timed "InitLost" event; InitLostEnd must be called with the same id to close
        // it.
        MobclickAgent.onEventBegin(mContext, "InitLost");
    }

    public static void InitLostEnd() {
        MobclickAgent.onEventEnd(mContext, "InitLost");
    }
}
