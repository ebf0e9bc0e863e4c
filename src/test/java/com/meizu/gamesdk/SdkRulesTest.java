/*
 * Checks single SDK rules in isolation under Robolectric, without the simulated phone the other
 * tests use. Parsing and code-mapping helpers are called directly, while platform calls get a bare
 * Activity built by Robolectric. Answers that arrive through the main looper are collected in
 * lists and released by idling that looper. Tests that change static fields reset them first or
 * put them back in a finally block, so later tests see the defaults.
 */
package com.meizu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;

import com.meizu.gamesdk.gamecenter.platform.LoginController;
import com.meizu.gamesdk.gamecenter.platform.SdkInstallHelper;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.model.LoginResultCode;
import com.meizu.gamesdk.model.model.GameAppInfo;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.model.model.PayResultCode;
import com.meizu.gamesdk.online.common.AppMonitor;
import com.meizu.gamesdk.online.common.event.role.RoleInfoSP;
import com.meizu.gamesdk.online.common.exception.ParamsException;
import com.meizu.gamesdk.online.core.MzGameCenterPlatform;
import com.meizu.gamesdk.online.core.MzTalvoViaPlatform;
import com.meizu.gamesdk.online.platform.proxy.v2.TalvoViaPlatformProxyV2;
import com.meizu.gamesdk.online.platform.proxy.v2.gamecenter.platform.PlatformImpl;
import com.meizu.gamesdk.permissions.MzPermissions;
import com.meizu.gamesdk.permissions.MzPermissionsFragment;
import com.meizu.gamesdk.permissions.OnRequestPermissionsCallback;
import com.meizu.gamesdk.platform.CompatConstants;
import com.meizu.gamesdk.update.UpdateTimer;
import com.meizu.gamesdk.utils.GameHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import b.a.a.b.PayOrder;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /**
     * Context passed to the storage and timer helpers and used to reach the connectivity service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void payInfoIsAJsonOrderWithItsKeys() throws Exception {
        // createTime is a JSON number and extra is a nested object; cpUserInfo is absent and comes
        // back as the empty string.
        String order = "{\"uid\":\"u1\",\"cost\":\"6.00\",\"orderId\":\"o1\",\"productId\":\"p1\","
                + "\"productName\":\"gems\",\"createTime\":1700000000,\"extra\":{\"sign\":\"s\"}}";
        PayOrder pm = PayOrder.parse(order);
        assertEquals("u1", pm.uid);
        assertEquals("6.00", pm.cost);
        assertEquals("o1", pm.orderId);
        assertEquals("p1", pm.productId);
        assertEquals("", pm.cpUserInfo);
        assertEquals("gems", pm.productName);
        assertEquals(1700000000L, pm.createTime);
        // extra comes back as JSON text, so it is parsed again to read sign.
        assertEquals("s", new JSONObject(pm.extra).getString("sign"));

        // Each of these throws JSONException: text that is not JSON, an order without cost, and a
        // createTime that is not a number.
        assertThrows(JSONException.class, () -> PayOrder.parse("order o1"));
        assertThrows(JSONException.class, () -> PayOrder.parse(order.replace("\"cost\":\"6.00\",", "")));
        assertThrows(JSONException.class, () -> PayOrder.parse(order.replace("1700000000", "\"soon\"")));
    }

    @Test
    public void resultCodesKeepKnownCodesOnly() {
        assertEquals(2, LoginResultCode.fixCode(2));
        assertEquals(102, LoginResultCode.fixCode(102));
        // Unknown login codes such as 77 fall back to 101, while the known codes 2 and 102 are
        // kept.
        assertEquals(101, LoginResultCode.fixCode(77));
        assertEquals(100, PayResultCode.fixCode(100));
        // 102 is a known login code but not a known payment code, so payment maps it to 101.
        assertEquals(101, PayResultCode.fixCode(102));
    }

    @Test
    public void compareVersionOrdersDottedVersions() {
        assertTrue(SdkInstallHelper.compareVersion("4.8.5", "4.8.0") > 0);
        // The parts compare as numbers, so 8 < 10 makes 4.8.0 the lower version, even though the
        // text "4.8.0" sorts after "4.10.0".
        assertTrue(SdkInstallHelper.compareVersion("4.8.0", "4.10.0") < 0);
        assertEquals(0, SdkInstallHelper.compareVersion("4.8.0", "4.8.0"));
    }

    @Test
    public void roleInfoIsSavedAsStringsReadAndCleared() {
        assertTrue(RoleInfoSP.getRoleInfoParams(app).isEmpty());
        Bundle role = new Bundle();
        role.putString("roleId", "r1");
        role.putInt("roleLevel", 3);
        // The null value is left out and the int level is stored as the string "3", which gives
        // two entries.
        role.putString("roleName", null);

        RoleInfoSP.save(app, role);
        assertTrue(RoleInfoSP.contains(app));
        Map<String, String> params = RoleInfoSP.getRoleInfoParams(app);
        assertEquals(2, params.size());
        assertEquals("r1", params.get("roleId"));
        assertEquals("3", params.get("roleLevel"));

        RoleInfoSP.clear(app);
        assertFalse(RoleInfoSP.contains(app));
        assertTrue(RoleInfoSP.getRoleInfoParams(app).isEmpty());
    }

    @Test
    public void appMonitorCountsTheAppsActivities() {
        final List<String> events = new ArrayList<>();
        // Clearing the singleton lets initialize and register start with no tracked activities and
        // no earlier callbacks.
        AppMonitor.sInstance = null;
        AppMonitor.get().initialize(app);
        AppMonitor.get().register(new AppMonitor.Callback() {
            public void onAppForeground() { events.add("foreground"); }
            public void onAppBackground() { events.add("background"); }
            public void onAppUIDestroyed() { events.add("destroyed"); }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // With two activities started, stopping one is not yet background, so only the foreground
        // event from startup has been reported.
        first.pause().stop();
        assertEquals(List.of("foreground"), events);
        second.pause().stop();
        second.destroy();
        // Background is reported once the last started activity stops, and destroyed once the last
        // activity is destroyed.
        assertEquals(List.of("foreground", "background"), events);
        first.destroy();
        assertEquals(List.of("foreground", "background", "destroyed"), events);
    }

    @Test
    public void submitRoleInfoNeedsIdAndName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle role = new Bundle();
        // A null bundle and a bundle without roleId both throw; with roleId set, the missing name
        // is reported in a message that starts with roleName.
        assertThrows(ParamsException.class, () -> MzGameCenterPlatform.submitRoleInfo(activity, null));
        assertThrows(ParamsException.class, () -> MzGameCenterPlatform.submitRoleInfo(activity, role));
        role.putString("roleId", "r1");
        ParamsException noName = assertThrows(ParamsException.class, () -> MzGameCenterPlatform.submitRoleInfo(activity, role));
        assertTrue(noName.getMessage().startsWith("roleName"));
    }

    @Test
    public void loginOffTheMainThreadAnswersCodeFourOnTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
        Thread caller = new Thread(() -> MzGameCenterPlatform.login(activity, new MzLoginListener() {
            @Override
            public void onLoginResult(int code, MzAccountInfo info, String msg) {
                codes.add(code);
            }
        }));
        caller.start();
        // After join the listener still has not run, because the answer is posted to the main
        // looper and runs only when that looper is idled below.
        caller.join();
        assertTrue(codes.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(4), codes);
        // Code 4 comes together with a toast showing the given text.
        assertEquals("请在主线程调用登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void carGameTransferGoesToTheCarServiceOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both fields are static, so the finally block restores their defaults for the other
        // tests.
        GameHelper.isCarGame = true;
        CompatConstants.CAR_GAME_SERVICE_PACKAGE_NAME = "com.flyme.auto.gamecenter";
        try {
            // Request code 1 starts the login transfer, and with the car flag set the intent
            // targets the car service package assigned above.
            new LoginController(activity, (code, info, msg) -> { }, new GameAppInfo("3170679", "key")).startRequest(1);
            Intent transfer = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.meizu.gamecenter.service.transfer", transfer.getAction());
            assertEquals("com.flyme.auto.gamecenter", transfer.getPackage());
        } finally {
            GameHelper.isCarGame = false;
            CompatConstants.CAR_GAME_SERVICE_PACKAGE_NAME = "";
        }
    }

    @Test
    public void permissionRequestsThatCannotAskAreDeniedAndRemoved() {
        final List<String> answers = new ArrayList<>();
        OnRequestPermissionsCallback callback = new OnRequestPermissionsCallback() {
            public void rationale() { }
            public void onGranted() { answers.add("granted"); }
            public void onDenied() { answers.add("denied"); }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Code 2 is requested on a live activity and the install request on a finished one, and
        // both end in onDenied.
        new MzPermissions().request(activity, 2, callback);
        shadowOf(Looper.getMainLooper()).idle();
        activity.finish();
        new MzPermissions().request(activity, MzPermissionsFragment.VALUE_INPUT_INSTALL, callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("denied", "denied"), answers);
        // The helper fragment is removed afterwards, so no fragment with MzPermissions.TAG
        // remains.
        assertNull(activity.getFragmentManager().findFragmentByTag(MzPermissions.TAG));
    }

    @Test
    public void gameInfoCannotChange() {
        PlatformImpl platform = new PlatformImpl();
        platform.init(app, "3170679", "key");
        // Repeating init with the same id and key is accepted; only a different key is refused.
        platform.init(app, "3170679", "key");
        assertThrows(IllegalArgumentException.class, () -> platform.init(app, "3170679", "other key"));
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected one of the given type, whose type decides
        // how long UpdateTimer waits.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void updateChecksWaitADayOnWifiAndThreeDaysOtherwise() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // The first check passes and records the time, so a second check made straight after it
        // fails.
        assertTrue(UpdateTimer.checkUpdateTime(app));
        assertFalse(UpdateTimer.checkUpdateTime(app));

        // Two days after the last check is too soon on mobile, which waits three days, but enough
        // on wifi, which waits one.
        long twoDaysAgo = System.currentTimeMillis() - 2L * UpdateTimer.MS_ONE_DAY;
        UpdateTimer.setLastCheckUpdateTime(app, twoDaysAgo);
        assertFalse(UpdateTimer.checkUpdateTime(app));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertTrue(UpdateTimer.checkUpdateTime(app));

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        UpdateTimer.setLastCheckUpdateTime(app, System.currentTimeMillis() - 4L * UpdateTimer.MS_ONE_DAY);
        assertTrue(UpdateTimer.checkUpdateTime(app));
        // After invalidation the next check passes whatever the last recorded time was.
        UpdateTimer.invalidateLastCheckUpdateTime(app);
        assertTrue(UpdateTimer.checkUpdateTime(app));
    }

    private int barGravity(Activity activity, int gravity) {
        MzTalvoViaPlatform platform = new MzTalvoViaPlatform(activity, gravity);
        // Reads the starting gravity through the proxy's inner object, where the constructor
        // stores it.
        return ((TalvoViaPlatformProxyV2) platform.mTalvoVia).mTalvoVia.mInitPos;
    }

    @Test
    public void barCornerCodesMapToGravityAndOtherValuesPassOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The three corner constants become Gravity flag pairs, GRAVITY_DEFAULT becomes 0, and any
        // other value such as Gravity.CENTER is passed on unchanged.
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, barGravity(activity, MzTalvoViaPlatform.GRAVITY_LEFT_BOTTOM));
        assertEquals(Gravity.RIGHT | Gravity.TOP, barGravity(activity, MzTalvoViaPlatform.GRAVITY_RIGHT_TOP));
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, barGravity(activity, MzTalvoViaPlatform.GRAVITY_RIGHT_BOTTOM));
        assertEquals(0, barGravity(activity, MzTalvoViaPlatform.GRAVITY_DEFAULT));
        assertEquals(Gravity.CENTER, barGravity(activity, Gravity.CENTER));
    }
}
