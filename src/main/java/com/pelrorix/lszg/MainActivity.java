/*
 * Hosts a web-based game in a single WebView and connects it to the QuickSDK account and payment
 * SDK. onCreate sets up a main-thread Handler and the SDK notifiers, asks for runtime permissions,
 * and initialises the SDK once those are settled; meanwhile initView loads a local asset page.
 * When initialisation succeeds, message 500 starts the SDK login. A successful login or account
 * switch then loads the server-list URL with a signed query string into the WebView. Page scripts
 * call back through the "android" bridge to report role data, start payments or ask for a login.
 * Logout destroys and rebuilds the WebView, then logs in again.
 */
package com.pelrorix.lszg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every lifecycle callback is forwarded to the Sdk singleton method of the same name, so the SDK
 * sees the same state changes as this activity.
 */
public class MainActivity extends Activity {
    /**
     * Passed to the SDK in onCreate before initialisation; false means not landscape.
     */
    boolean isLandscape = false; // 设置游戏横竖屏
    /**
     * Static, so it outlives a single activity instance; destroyWebView nulls it and initView
     * replaces it, and onPause and onResume check it for null before use.
     */
    private static WebView mWebView;
    // 网址
    private String URL = "https://game.example/csfsa/login/serverlist?";
    /**
     * Appended to the app's private files directory in initView: for a files directory F, the
     * WebView database and application-cache path becomes F + "/webcache".
     */
    private static final String APP_CACHE_DIRNAME = "/webcache"; // webview
    // 缓存的地址
    public final String TAG = "du";
    /**
     * Loaded from the APK assets as the first page, shown until a login loads the server list over
     * it.
     */
    private final String staticHtml = "loading_csfs.html";// assets本地
    /**
     * Created in initHttpHandler at the start of onCreate, before the notifiers that post to it
     * are registered.
     */
    private Handler mHandler;
    /**
     * Set only by the init success callback; initQuickSdk skips Sdk.init once it is true, so later
     * permission or activity results do not initialise again.
     */
    private boolean isInitSuccess = false;
    /**
     * True only between an onPause that paused an existing WebView and the next onResume, so
     * onResume resumes the WebView only when it was actually paused.
     */
    private boolean isOnPause;
    // MD5秘钥
    String Md5_Key = "YOUR_MD5_KEY";

    //productCode
    private final String productCode = "YOUR_PRODUCT_CODE";
    //productKey
    private final String productKey = "YOUR_PRODUCT_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is shown only briefly, because initView at the end of onCreate replaces the
        // content view with the WebView.
        setContentView(R.layout.activity_main);
        Log.d("gamebox", "----------- onCreate ----------");
        //初始化消息处理
        initHttpHandler();

        //设置游戏横竖屏
        QuickSDK.getInstance().setIsLandScape(isLandscape);

        //设置SDK回调
        initQkNotifiers();
        // 动态权限申请
        try {
            // All three permissions must already be granted to initialise straight away; otherwise
            // initialisation waits for onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    initQuickSdk();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } catch (Exception e) {
            // If the checks themselves throw, only two of the three permissions are requested,
            // under the same request code 1.
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        //调用onCreate方法
        Sdk.getInstance().onCreate(this);
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the request was interrupted, for example by another pending
        // request, and is treated as a cancel with no new request.
        if (grantResults.length == 0) {
            return; // 申请被打断(如另一申请未结束),视为取消
        }
        // Only the first result is checked, and that is READ_PHONE_STATE in every array this
        // activity requests, so the other two answers do not change the outcome.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initQuickSdk();
        } else {
            Log.e(TAG, "权限申请失败");
            // shouldShowRequestPermissionRationale returns false after "don't ask again", so the
            // SDK is initialised without the permission instead of requesting again.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permissions[0])) {
                initQuickSdk(); // 已选"不再询问",再申请会立即被拒而无限循环
                return;
            }
            // The same three permissions are requested again and this method runs with the new
            // answer, repeating until a grant, an empty result or a permanent refusal.
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //调用onStart方法
        Sdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //调用onRestart方法
        Sdk.getInstance().onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //调用onPause方法
        Sdk.getInstance().onPause(this);
        try {
            if (mWebView != null) {

                mWebView.onPause();
                // Records that this WebView was paused, so onResume only resumes a WebView paused
                // here.
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("gamebox", "----------- onResume ----------");
        //调用onResume方法
        Sdk.getInstance().onResume(this);
        try {
            // Skips resuming a WebView that was never paused, such as on the first onResume after
            // onCreate.
            if (isOnPause) {
                if (mWebView != null) {
                    mWebView.onResume();
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {

            //调用onStop方法
            Sdk.getInstance().onStop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //调用onDestroy方法
        Sdk.getInstance().onDestroy(this);

        // The WebView is released last, after the SDK has been told the activity is being
        // destroyed.
        destroyWebView();

    }

    /**
     * 释放webView资源
     */
    private void destroyWebView() {
        // History and child views are cleared before destroy, since a destroyed WebView must not
        // be called again.
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();

            mWebView = null;
        }
        // Reset here so the WebView that initView builds next is not resumed as if it had been
        // paused.
        isOnPause = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("gamebox", "----------- onnewIntent ----------");
        //调用onNewIntent方法
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("gamebox", "----------- onActivityResult ---------- code = "
                + requestCode);

        // For request code 10, the overlay permission is checked only on Android M and later and a
        // refusal just shows a toast; the SDK is initialised whether or not it was granted.
        if(requestCode == 10) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)){
                    Toast.makeText(this,"not granted",Toast.LENGTH_SHORT).show();
                }
            }
            initQuickSdk();
        }
        //调用onActivityResult方法
        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    // 创建并加载WebView
    private void initView() {

        // A new WebView is created on each call, since the logout path (message 700) calls this
        // again after destroyWebView.
        mWebView = new WebView(this);

        WebSettings mWebSettings = mWebView.getSettings();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");

        // 开启缓存机制
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebSettings.setDomStorageEnabled(true);// 允许使用DOM storage

        // JavaScript must be on for page scripts to reach the "android" bridge registered below.
        mWebSettings.setJavaScriptEnabled(true);

        // Replaces the inflated layout, so the WebView fills the whole activity.
        setContentView(mWebView);

        String cacheDirPath = getFilesDir().getAbsolutePath()
                + APP_CACHE_DIRNAME;

        mWebView.requestFocus();
        // webChrome and webClient only fall through to the framework defaults; the next call
        // exposes a ClickTransferHistory object to page scripts under the name "android".
        mWebView.setWebChromeClient(webChrome);
        mWebView.setWebViewClient(webClient);
        //注册系统回调(js调用安卓)
        mWebView.addJavascriptInterface(new ClickTransferHistory(), "android");

        Log.i(TAG, "cacheDirPath=" + cacheDirPath);
        // 设置数据库缓存路径
        mWebView.getSettings().setDatabasePath(cacheDirPath);
        // 设置 Application Caches 缓存目录
        mWebView.getSettings().setAppCachePath(cacheDirPath);

        mWebView.getSettings().setAppCacheEnabled(true);
        // The first page comes from the APK assets, so it shows without a network; the server list
        // loads only after a login.
        mWebView.loadUrl("file:///android_asset/" + staticHtml);

    }

    /**
     * 拦截返回物理按钮
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of the back key are consumed, and onBackPressed runs only on
        // the up event, so one press gives exactly one call.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //back按钮
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // 结束程序
        if (QuickSDK.getInstance().isShowExitDialog()) {
            // When the SDK reports it shows its own exit dialog, exit is handed to it directly;
            // otherwise this activity asks first. In both cases the activity closes only in
            // ExitNotifier.onSuccess.
            Sdk.getInstance().exit(this);
        } else {
            Log.d(TAG, "退出提示");
            // The negative button has no listener, so "否" only closes the dialog.
            AlertDialog.Builder build = new AlertDialog.Builder(this)
                    .setTitle("退出")
                    .setMessage("是否退出游戏？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Sdk.getInstance().exit(MainActivity.this);
                        }
                    })
                    .setNegativeButton("否", null);
            build.show();
        }
    }

    WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    };
    WebChromeClient webChrome = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    private void initQkNotifiers() {
        QuickSDK.getInstance()
                //初始化动作回调
                .setInitNotifier(new InitNotifier() {

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "初始化成功");
                        // Set before posting, so any later initQuickSdk call, such as one from a
                        // late permission result, skips Sdk.init.
                        isInitSuccess = true;
                        // Login starts through message 500 rather than directly, so it runs on the
                        // main thread after the current work there, including onCreate and
                        // initView, and goes through the 2-second guard in the handler.
                        mHandler.sendEmptyMessage(500);
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        Log.d(TAG, "初始化失败:" + message + trace);
                    }
                })
                //登陆动作回调
                .setLoginNotifier(new LoginNotifier() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        if (userInfo != null) {
                            Log.d(TAG,
                                    "登陆成功" + "\n\r" + "UserID:  " + userInfo.getUID()
                                            + "\n\r" + "UserName:  " + userInfo.getUserName());
                            // URL ends with "?", so the appended pairs form the whole query
                            // string.
                            String url = URL;
                            // *******后台鉴权使用时执行以下操作********//
                            String uid = userInfo.getUID();
                            String timeStr = String.valueOf(System.currentTimeMillis());
                            // Drops the last three digits of the millisecond clock to get whole
                            // seconds: "1700000000123" becomes 1700000000.
                            int timestamp = Integer.parseInt(timeStr.substring(0, timeStr.length() - 3));
                            Log.d(TAG, "时间戳" + timestamp);
                            // The signature input joins uid, seconds and key with no separators.
                            // For uid "42", time 1700000000 and key K this gives "421700000000"
                            // followed by K, which MD5Utils.md5 hashes.
                            String signSource = uid + timestamp + Md5_Key;
                            String sign = MD5Utils.md5(signSource);
                            //用户名+登录成功或切换用户成功的时间戳+Key
                            url += "account=" + uid + "&time=" + timestamp + "&sign=" + sign + "&token=" + userInfo.getToken();

                            // *******后台鉴权使用时执行以上上操作********//
                            mWebView.loadUrl(url);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "取消登陆");
                        // A cancelled login asks again through 500. If that message comes within 2
                        // seconds of the previous 500, isCallLogining is still set and the message
                        // is dropped.
                        mHandler.sendEmptyMessage(500);
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        Log.d(TAG, "登陆失败:" + message);
                    }
                })
                //注销动作回调
                .setLogoutNotifier(new LogoutNotifier() {

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "注销成功");
                        // The old page is thrown away. Message 700 rebuilds the WebView, and the
                        // 500 sent 100 ms later starts a new login. Both go through the same
                        // main-looper queue, so the rebuild is always handled before the login.
                        destroyWebView();
                        mHandler.sendEmptyMessage(700);
                        //再登录
                        mHandler.sendEmptyMessageDelayed(500, 100);
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        Log.d(TAG, "注销失败:" + message);
                    }
                })
                //切换账号动作回调
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {

                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        if (userInfo != null) {
                            Log.d(TAG,
                                    "切换账号成功" + "\n\r" + "UserID:  " + userInfo.getUID()
                                            + "\n\r" + "UserName:  " + userInfo.getUserName());
                            // Same URL and signature as the login path, built from the new
                            // account's UID and token and a fresh timestamp.
                            String url = URL;
                            // *******后台鉴权使用时执行以下操作********//
                            String uid = userInfo.getUID();
                            String timeStr = String.valueOf(System.currentTimeMillis());
                            int timestamp = Integer.parseInt(timeStr.substring(0, timeStr.length() - 3));
                            Log.d(TAG, "时间戳" + timestamp);
                            String signSource = uid + timestamp + Md5_Key;
                            String sign = MD5Utils.md5(signSource);
                            //用户名+登录成功或切换用户成功的时间戳+Key
                            url += "account=" + uid + "&time=" + timestamp + "&sign=" + sign + "&token=" + userInfo.getToken();
                            // *******后台鉴权使用时执行以上上操作********//
                            mWebView.loadUrl(url);
                        }
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        Log.d(TAG, "切换账号失败:" + message);
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "取消切换账号");
                    }
                })
                //支付动作回调
                .setPayNotifier(new PayNotifier() {
                    @Override
                    public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                        Log.d(TAG, "支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID);
                    }

                    @Override
                    public void onCancel(String cpOrderID) {
                        Log.d(TAG, "支付取消，cpOrderID:" + cpOrderID);
                    }

                    @Override
                    public void onFailed(String cpOrderID, String message, String trace) {
                        Log.d(TAG, "支付失败:pay failed,cpOrderID:" + cpOrderID + ",message:" + message);
                    }
                })
                //退出游戏动作回调
                .setExitNotifier(new ExitNotifier() {

                    @Override
                    public void onSuccess() {
                        // The activity closes only here, once Sdk.exit called from onBackPressed
                        // reports success.
                        finish();
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        Log.d(TAG, "退出失败：" + message);
                    }
                });
    }

    public class ClickTransferHistory {

        /**
         * 接收JS传来的角色信息
         */
        @JavascriptInterface
        public void sendRoleInfo(String result) {
            Log.d(TAG, "parameterGotFromJS ： " + result);
            try {
                // A malformed string or a missing key throws JSONException, which is caught and
                // printed, and then nothing reaches the SDK.
                JSONObject jsonObj = new JSONObject(result);
                setUserInfo(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 接收JS传来的支付参数
         */
        @JavascriptInterface
        public void pay(String payMsg) {
            Log.d(TAG, "pay" + payMsg);
            try {
                JSONObject jsonObj = new JSONObject(payMsg);
                payInterface(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 登录
         */
        @JavascriptInterface
        public void login() {
            // Posting 500 keeps the 2-second guard, so repeated calls from the page within that
            // window start only one login.
            mHandler.sendEmptyMessage(500);
        }
    }

    public void setUserInfo(JSONObject jsonObj) throws JSONException {

        //获取相应Json数据并赋值
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        // Every key is required: getString and getInt throw on a missing key before any role data
        // reaches the SDK.
        gameRoleInfo.setServerID(jsonObj.getString("ServerID"));
        gameRoleInfo.setServerName(jsonObj.getString("ServerName"));
        gameRoleInfo.setGameRoleName(jsonObj.getString("GameRoleName"));
        gameRoleInfo.setGameRoleID(jsonObj.getString("GameRoleID"));
        gameRoleInfo.setGameUserLevel(jsonObj.getString("GameUserLevel"));
        gameRoleInfo.setGameBalance(jsonObj.getString("GameBalance"));
        gameRoleInfo.setVipLevel(jsonObj.getString("VipLevel"));
        gameRoleInfo.setPartyName(jsonObj.getString("PartyName"));
        gameRoleInfo.setRoleCreateTime(jsonObj.getString("RoleCreateTime"));
        // PartyId and GameRolePower are read as integers and turned back into text for the SDK.
        gameRoleInfo.setPartyId(String.valueOf(jsonObj.getInt("PartyId")));
        gameRoleInfo.setGameRoleGender(jsonObj.getString("GameRoleGender"));
        gameRoleInfo.setGameRolePower(String.valueOf(jsonObj.getInt("GameRolePower")));
        gameRoleInfo.setPartyRoleId(jsonObj.getString("PartyRoleId"));
        gameRoleInfo.setPartyRoleName(jsonObj.getString("PartyRoleName"));
        gameRoleInfo.setProfessionId(jsonObj.getString("ProfessionId"));
        gameRoleInfo.setProfession(jsonObj.getString("Profession"));
        gameRoleInfo.setFriendlist(jsonObj.getString("Friendlist"));
        // Only the exact Type "createRole" passes true, marking a new role; any other value passes
        // false, marking an update of role data.
        if ("createRole".equals(jsonObj.getString("Type"))) {
            //创建角色
            User.getInstance().setGameRoleInfo(this, gameRoleInfo, true);
        } else {
            // 角色信息上传
            User.getInstance().setGameRoleInfo(this, gameRoleInfo, false);
        }

    }

    public void payInterface(JSONObject jsonObj) throws JSONException {
        // Only the role fields used for payment are filled, a subset of those set in setUserInfo.
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(jsonObj.getString("ServerID"));
        gameRoleInfo.setServerName(jsonObj.getString("ServerName"));
        gameRoleInfo.setGameRoleName(jsonObj.getString("GameRoleName"));
        // 角色ID
        gameRoleInfo.setGameRoleID(jsonObj.getString("GameRoleID"));
        // 角色等级
        gameRoleInfo.setGameUserLevel(jsonObj.getString("GameUserLevel"));
        // 角色所拥有的VIP等级
        gameRoleInfo.setVipLevel(jsonObj.getString("VipLevel"));
        // 角色游戏币
        gameRoleInfo.setGameBalance(jsonObj.getString("GameBalance"));

        // 角色所在帮派名称
        gameRoleInfo.setPartyName(jsonObj.getString("PartyName"));

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(jsonObj.getString("CpOrderID"));
        // The goods name is fixed; the page supplies only order ID, count, amount, goods ID and
        // extras.
        orderInfo.setGoodsName("元宝");
        // Count and Amount are read as strings and parsed, so each must hold integer text such as
        // "60".
        orderInfo.setCount(Integer.parseInt(jsonObj.getString("Count")));
        orderInfo.setAmount(Integer.parseInt(jsonObj.getString("Amount")));
        orderInfo.setGoodsID(jsonObj.getString("GoodsID"));

        orderInfo.setExtrasParams(jsonObj.getString("ExtrasParams"));
        // The payment result arrives later through PayNotifier, which only logs it.
        Payment.getInstance().pay(this, orderInfo, gameRoleInfo);
    }

    /**
     * Set by message 500 and cleared by 600 two seconds later; while it is set, further 500
     * messages are ignored.
     */
    private boolean isCallLogining = false;

    public void initHttpHandler() {
        // Bound to the main looper, so messages from the SDK callbacks and the JS bridge are all
        // handled on the UI thread.
        mHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // obj is null for the empty messages 500, 600 and 700; the cast value is used only
                // by the 200 logging.
                String result = (String) msg.obj;
                switch (msg.what) {
                    case 200:
                        Log.e("TAG", "返回参数===" + result);
                        break;

                    case 404:
                        Log.e("TAG", "请求失败!");
                        break;
                    case 500:
                        // Example: a 500 at 0 ms calls login and schedules 600 for 2000 ms; a
                        // second 500 at 500 ms returns here, and one at 2500 ms logs in again.
                        if (isCallLogining) {
                            return;
                        }
                        isCallLogining = true;
                        //调用登陆,每次登陆成功后会执行上面的回调方法
                        User.getInstance().login(MainActivity.this);
                        mHandler.sendEmptyMessageDelayed(600, 2000);
                        break;
                    case 600:
                        isCallLogining = false;
                        break;
                    case 700:
                        // Runs after destroyWebView in the logout callback, so the new WebView
                        // starts again from the asset page.
                        initView();
                        break;
                }
            }
        };
    }

    public void sendHttpMsg(String url) {
        Log.e("TAG", "发送BI URL:" + url);
        // The request runs on its own thread and gets the handler and code 200; handleMessage only
        // logs what arrives as 200 or 404.
        HttpGetThread thread = new HttpGetThread(mHandler, url, 200);
        thread.start();
    }

    private void initQuickSdk() {
        Log.d("Gamebox", "调用初始化");
        // Sdk.init is skipped only after the success callback has run; before that, every caller
        // invokes it again.
        if (!isInitSuccess) {
            Sdk.getInstance().init(this, productCode, productKey);
        }
    }

}
