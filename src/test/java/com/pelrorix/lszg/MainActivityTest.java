/*
 * Robolectric tests that drive MainActivity through its lifecycle and through the QuickSDK
 * notifiers it registers. They read back what it did from the WebView's last loaded URL, its
 * "android" JavaScript interface, the log, dialogs and toasts. Each test builds its own activity,
 * optionally granting the three permissions first. The SDK classes answer synchronously, so init
 * and the guest login have already run when setup() returns. Tests that log in a second time first
 * advance the paused main looper by two seconds, because a login within two seconds of the
 * previous one is ignored.
 */
package com.pelrorix.lszg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The order matters: answerPermissions sends one result per entry in this same order, and the
     * permission test compares the requested list against it.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Page the WebView shows first on create and again after a logout rebuilds it.
     */
    private static final String LOADING_PAGE = "file:///android_asset/loading_csfs.html";

    /**
     * Permissions are granted before the activity is built so that its create step already sees
     * them. setup() then runs create, start, postCreate, resume and visible in order.
     */
    private ActivityController<MainActivity> start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Looks the WebView up on every call as the first child of the content frame, so the helpers
     * also find the new WebView created after a logout.
     */
    private static WebView webView(MainActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Every login signs a fresh URL with a new token, so a change in this value is how the tests
     * detect that another login ran.
     */
    private static String url(MainActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /**
     * The object registered under the JavaScript name "android". The tests call its methods
     * directly as page script would.
     */
    private static MainActivity.ClickTransferHistory bridge(MainActivity activity) {
        return (MainActivity.ClickTransferHistory) shadowOf(webView(activity)).getJavascriptInterface("android");
    }

    /**
     * Matches a substring against every log entry captured so far.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Answers the pending permission request the way the system's permission screen does. */
    private static void answerPermissions(MainActivity activity, int result) {
        // Names and results are parallel arrays, with all three permissions given the same result.
        // The "@android:requestPermissions:" key is the route Activity uses to deliver a
        // permission answer to onRequestPermissionsResult. Request code 1 matches the code the
        // activity asks with, as asserted in the permission test.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result, result});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, answer);
    }

    /**
     * Advances the paused main looper's clock and runs every task that has come due. idleFor(0)
     * runs only tasks that are already due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The prefix check also fixes the query order as account, then time. For uid "player2" and
     * time "1700000000", sign must equal md5("player21700000000" + Md5_Key). The time is in
     * seconds and must be within 60 of now. The token is passed through unchanged.
     */
    private static void assertSignedUrl(MainActivity activity, String uid, String token) {
        String url = url(activity);
        assertTrue(url, url.startsWith("https://game.example/csfsa/login/serverlist?account=" + uid + "&time="));
        Uri uri = Uri.parse(url);
        String time = uri.getQueryParameter("time");
        assertTrue(time, Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(time)) < 60);
        assertEquals(MD5Utils.md5(uid + time + activity.Md5_Key), uri.getQueryParameter("sign"));
        assertEquals(token, uri.getQueryParameter("token"));
    }

    /**
     * Each text field holds its own key in lowercase, for example ServerID gives "serverid".
     * GameRoleID is "role-" plus the type, so a test can tell which call's role was stored. Count
     * "6" and Amount "60" are strings, while the pay test expects the ints 6 and 60.
     */
    private static String role(String type) throws Exception {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"ServerID", "ServerName", "GameRoleName", "GameUserLevel", "GameBalance",
                "VipLevel", "PartyName", "RoleCreateTime", "GameRoleGender", "PartyRoleId", "PartyRoleName",
                "ProfessionId", "Profession", "Friendlist", "GoodsID", "ExtrasParams"}) {
            json.put(key, key.toLowerCase());
        }
        return json.put("GameRoleID", "role-" + type).put("PartyId", 3).put("GameRolePower", 900)
                .put("Type", type).put("CpOrderID", "order-1").put("Count", "6").put("Amount", "60").toString();
    }

    @Test
    public void startWithPermissionsShowsLoadingPageWithBridgeInitsSdkAndLogsIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Only create() is run, so the loading page, the bridge and SDK init are checked before
        // the activity starts. With the permissions already granted, no permission request is
        // made.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();

        WebView webView = webView(activity);
        assertEquals(LOADING_PAGE, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(bridge(activity));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(logged("初始化成功"));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The login log is checked only after the activity has been started, resumed and made
        // visible.
        controller.start().resume().visible();
        assertTrue(logged("登陆成功"));
    }

    @Test
    public void startWithoutPermissionsAsksUntilGrantedThenInitsSdk() {
        ActivityController<MainActivity> controller = start(false);
        // the screen turns while the permission screen is open: the new activity's second request is cancelled
        controller.recreate();
        MainActivity activity = controller.get();
        // After the recreate, the latest request is the full permission list under code 1, and
        // init has still not run.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        assertFalse(logged("初始化成功"));

        // an ordinary refusal: the system would show its permission screen again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        // When the system would show its screen again, a refusal leads to a new request object,
        // and init keeps waiting.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertFalse(logged("初始化成功"));

        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(logged("初始化成功"));
    }

    @Test
    public void permissionsRefusedWithDontAskAgainStopAskingAndInitSdk() {
        MainActivity activity = start(false).get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();

        answerPermissions(activity, PackageManager.PERMISSION_DENIED); // no rationale: "don't ask again" was chosen
        // With no rationale, the same request object remains the latest, so the activity does not
        // ask again, yet init goes ahead.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertTrue(logged("初始化成功"));
    }

    /**
     * Timeline: setup logs in at time 0. A second init success at time 0 is ignored, and the URL
     * still has not changed 1000 ms later, so the login was not just postponed. At 2000 ms another
     * init success logs in and signs a new URL.
     */
    @Test
    public void initSuccessLogsInAtMostOnceInTwoSeconds() {
        MainActivity activity = start(true).get();
        String first = url(activity);

        QuickSDK.getInstance().getInitNotifier().onSuccess();
        idleFor(1000);
        assertEquals(first, url(activity));

        idleFor(1000);
        QuickSDK.getInstance().getInitNotifier().onSuccess();
        idleFor(0);
        assertNotEquals(first, url(activity));
    }

    @Test
    public void loginSignsUrlAndCancelLogsInAgain() {
        MainActivity activity = start(true).get();
        String first = url(activity);
        // The first login is the guest account signed in during setup, carrying whatever token it
        // got.
        assertSignedUrl(activity, User.GUEST_UID, Uri.parse(first).getQueryParameter("token"));

        idleFor(2000);
        QuickSDK.getInstance().getLoginNotifier().onCancel();
        idleFor(0);
        // A cancelled login, arriving after the two-second gap, starts a new login.
        assertNotEquals(first, url(activity));

        // A failed login only logs its message.
        QuickSDK.getInstance().getLoginNotifier().onFailed("no network", "");
        assertTrue(logged("登陆失败:no network"));
    }

    @Test
    public void accountSwitchLoadsSignedUrlOfOtherAccount() {
        MainActivity activity = start(true).get();
        UserInfo other = new UserInfo();
        other.setUID("player2");
        other.setToken("token2");
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(other);
        // The other account's URL is checked right after onSuccess, with no looper idling, so
        // loading it happens synchronously.
        assertSignedUrl(activity, "player2", "token2");
    }

    @Test
    public void logoutRebuildsWebViewOnLoadingPageAndLogsInAgain() {
        MainActivity activity = start(true).get();
        WebView old = webView(activity);
        idleFor(2000);

        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        // The old WebView is destroyed synchronously, while its replacement only appears after the
        // looper runs queued tasks.
        assertTrue(shadowOf(old).wasDestroyCalled());
        idleFor(0);
        assertNotSame(old, webView(activity));
        assertEquals(LOADING_PAGE, url(activity));

        // A guest login follows the rebuild within 100 ms of looper time.
        idleFor(100);
        assertTrue(url(activity).contains("account=" + User.GUEST_UID));
    }

    @Test
    public void bridgeSendRoleInfoSendsRoleWithCreateFlag() throws Exception {
        MainActivity activity = start(true).get();
        // Type "createRole" stores the role with the create flag set, and any other type clears
        // it.
        bridge(activity).sendRoleInfo(role("createRole"));
        assertEquals("role-createRole", User.getInstance().getGameRoleInfo().getGameRoleID());
        assertTrue(User.getInstance().isCreateRole());

        bridge(activity).sendRoleInfo(role("levelUp"));
        assertEquals("role-levelUp", User.getInstance().getGameRoleInfo().getGameRoleID());
        assertFalse(User.getInstance().isCreateRole());

        Object sent = User.getInstance().getGameRoleInfo();
        // Malformed JSON throws nothing out of the bridge and leaves the previously stored role
        // object in place.
        bridge(activity).sendRoleInfo("{not json");
        assertSame(sent, User.getInstance().getGameRoleInfo());
    }

    @Test
    public void bridgePayHandsOrderAndRoleToPaymentAndUnpaidAnswerArrives() throws Exception {
        MainActivity activity = start(true).get();
        bridge(activity).pay(role("pay"));

        // The goods name is fixed by the activity, while count and amount are parsed from the
        // role's strings "6" and "60".
        assertEquals("元宝", Payment.getInstance().getOrderInfo().getGoodsName());
        assertEquals(6, Payment.getInstance().getOrderInfo().getCount());
        assertEquals(60, Payment.getInstance().getOrderInfo().getAmount());
        assertEquals("role-pay", Payment.getInstance().getGameRoleInfo().getGameRoleID());
        // Payment answers onFailed, and the activity logs its own text, carrying the cpOrderID
        // "order-1" from role().
        assertTrue(logged("支付失败:pay failed,cpOrderID:order-1"));
    }

    @Test
    public void bridgeLoginLogsIn() {
        MainActivity activity = start(true).get();
        String first = url(activity);
        // Two seconds are advanced first, so the bridge's login is not swallowed by the gate.
        idleFor(2000);
        bridge(activity).login();
        idleFor(0);
        assertNotEquals(first, url(activity));
    }

    @Test
    public void backKeyAsksBeforeExiting() {
        MainActivity activity = start(true).get();
        // The SDK reports no exit screen of its own, so the activity shows its own confirmation
        // dialog on back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏？", shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog without finishing the activity, while the
        // positive one finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overlayPermissionReturnToastsAndInitsSdk() {
        // Without permissions no init has run yet, so the init log can only come from this result.
        // Request code 10 with overlays refused shows the toast and still initialises the SDK.
        MainActivity activity = start(false).get();
        ShadowSettings.setCanDrawOverlays(false);
        activity.onActivityResult(10, 0, null);
        assertEquals("not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("初始化成功"));
    }

    @Test
    public void lifecycleReachesWebView() {
        // Pause, resume and destroy of the activity must each reach the same WebView.
        ActivityController<MainActivity> controller = start(true);
        WebView webView = webView(controller.get());
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void sendHttpMsgLogsReplyOrFailure() throws Exception {
        // Port 0 lets the system choose a free port. The body includes non-ASCII text to check
        // UTF-8 decoding end to end.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "pong 你好".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        int closedPort;
        // Binding a socket and closing it again yields a port that nothing listens on, so the
        // second request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            MainActivity activity = start(true).get();
            activity.sendHttpMsg("http://127.0.0.1:" + server.getAddress().getPort() + "/bi");
            activity.sendHttpMsg("http://127.0.0.1:" + closedPort + "/bi");
            // Polls for up to 250 × 20 ms = 5 s. Idling the main looper on each pass delivers the
            // handler messages posted by the two HTTP threads.
            for (int i = 0; i < 250 && !(logged("返回参数===pong 你好") && logged("请求失败!")); i++) {
                Thread.sleep(20);
                idleFor(0);
            }
            assertTrue(logged("返回参数===pong 你好"));
            assertTrue(logged("请求失败!"));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }
}
