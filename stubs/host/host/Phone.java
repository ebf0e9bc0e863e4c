/*
 * Stand-in for the phone around the game: a fresh app process (the SDK's and the app's statics
 * as a new process has them), the game engine's callback receiver, the system's part (activities
 * the game starts, the unknown-sources screen, the package installer, broadcasts, dialogs and
 * toasts, a process that exits) and the main looper kept running. It holds the other host
 * stand-ins: the game-service app and the SDK backend. Everything it sees is printed.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.Button;

import com.alvinex.wzcq.mz.MainActivity;
import com.meizu.gamesdk.gamecenter.platform.SdkInstallHelper;
import com.meizu.gamesdk.online.common.AppMonitor;
import com.meizu.gamesdk.online.core.MzGameCenterPlatform;
import com.meizu.gamesdk.online.platform.proxy.v2.GameCenterPlatformProxyV2;
import com.meizu.gamesdk.platform.CompatConstants;
import com.meizu.gamesdk.platform.GameSDKData;
import com.meizu.gamesdk.update.UpdateManager;
import com.meizu.gamesdk.utils.GameHelper;
import com.meizu.gamesdk.utils.ThreadUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import my.alvinex.common.MainActivityBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class Phone {

    /** Main looper steps: real time and the looper's clock move on together. */
    public static final long STEP_MS = 20;
    /** pump() stops after this long with nothing happening; the SDK's binds wait up to 2 s. */
    public static final long QUIET_MS = 1500;

    public final Application app;
    public final GameServiceApp serviceApp;
    public final SdkBackend backend;
    /** Every result the game engine got, as "name data". */
    public final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
    public final List<Activity> launched = new ArrayList<>();
    /** Every activity intent the app started, in order. */
    public final List<Intent> started = new ArrayList<>();
    public ActivityController<MainActivity> game;
    /** The unknown-sources screen and the installer, while they wait for the user. */
    public Intent settingsScreen;
    public Intent installerScreen;
    /** Set when the app ended its process with System.exit, when exits are trapped. */
    public volatile Integer exitStatus;
    public boolean processKilled;
    public boolean gameFinishing;

    private final Map<Dialog, String> shownDialogs = new IdentityHashMap<>();
    private int broadcastsSeen;
    private int toastsSeen;
    private SecurityManager previousSecurityManager;
    private boolean watchingExit;

    public Phone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the phone has its external storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        newProcess();
        serviceApp = new GameServiceApp(app);
        backend = SdkBackend.start();
        MainActivityBase.sCallback = new MainActivityBase.GameCallback() {
            @Override
            public void onCallback(String name, String data) {
                System.out.println("callback " + name + " " + data);
                callbacks.add(name + " " + data);
            }
        };
    }

    /** The statics of the SDK and the app as a newly started process has them. */
    private static void newProcess() throws Exception {
        MzGameCenterPlatform.sGameCenterPlatform = null;
        GameCenterPlatformProxyV2.mApplicationContext = null;
        GameSDKData.mInstance = null;
        AppMonitor.sInstance = null;
        UpdateManager.mInstance = null;
        ThreadUtils.sMainHandler = null;
        SdkInstallHelper.SDK_UPDATE_PATH = "";
        SdkInstallHelper.isUpdating = false;
        SdkInstallHelper.mExistGameService = false;
        CompatConstants.CAR_GAME_SERVICE_PACKAGE_NAME = "";
        GameHelper.isCarGame = false;
        // FileProvider caches its paths per authority, and each test has its own files dir
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Launches the game's activity as the launcher does. */
    public MainActivity launchGame() {
        // a phone's zygote has the framework preloaded; here an activity's first start loads it
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        game = Robolectric.buildActivity(MainActivity.class).setup();
        return game.get();
    }

    /**
     * From now on System.exit is reported; with trap it is recorded in exitStatus instead of
     * ending the JVM.
     */
    public void watchExit(final boolean trap) {
        previousSecurityManager = System.getSecurityManager();
        watchingExit = true;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                report();
                System.out.println("process exit " + status);
                if (trap) {
                    throw new SecurityException("exit " + status);
                }
            }
        });
    }

    public void shutdown() {
        if (watchingExit) {
            System.setSecurityManager(previousSecurityManager);
            watchingExit = false;
        }
    }

    /** Keeps the phone running until nothing has happened for QUIET_MS. */
    public void pump() {
        pumpFor(0);
    }

    /** Keeps the phone running for at least millis, then until nothing happens. */
    public void pumpFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        long lastBusy = System.currentTimeMillis();
        while (System.currentTimeMillis() < end || System.currentTimeMillis() - lastBusy < QUIET_MS) {
            if (step()) {
                lastBusy = System.currentTimeMillis();
            }
        }
    }

    /** Keeps the phone running until the condition holds; false when it did not within timeout. */
    public boolean until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    public boolean waitForCallback(String name) {
        return until(() -> callback(name) != null, 15000);
    }

    /** The data of the last callback of that name, or null. */
    public String callback(String name) {
        synchronized (callbacks) {
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                if (callbacks.get(i).startsWith(name + " ")) {
                    return callbacks.get(i).substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private boolean step() {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        } catch (SecurityException e) {
            if (exitStatus == null) {
                throw e;
            }
            busy = true;
        }
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        busy |= handleStartedActivities();
        busy |= report();
        return busy;
    }

    private boolean handleStartedActivities() {
        List<Intent> batch = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            batch.add(0, intent);
        }
        started.addAll(batch);
        for (Intent intent : batch) {
            System.out.println("activity " + intent + " " + intent.getExtras());
            try {
                if (serviceApp.onActivityStarted(intent)) {
                    continue;
                }
            } catch (Exception e) {
                System.out.println("service app failed: " + e);
                continue;
            }
            if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(intent.getAction())) {
                settingsScreen = intent;
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())
                    && "application/vnd.android.package-archive".equals(intent.getType())) {
                installerScreen = intent;
            } else if (intent.getComponent() != null
                    && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                launch(intent);
            }
        }
        return !batch.isEmpty();
    }

    /** Starts one of the app's own activities. */
    private void launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            launched.add(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            System.out.println("no activity " + intent.getComponent());
        }
    }

    /** The user answers the unknown-sources screen. */
    public boolean answerSettings(boolean allow) {
        if (settingsScreen == null || game == null) {
            System.out.println("no settings screen is open");
            return false;
        }
        Intent screen = settingsScreen;
        settingsScreen = null;
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(allow);
        shadowOf(game.get()).receiveResult(screen, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        return true;
    }

    /**
     * The package installer installs the package file that the app handed it (read through the
     * app's content uri) and announces it with PACKAGE_ADDED.
     */
    public boolean install() throws Exception {
        if (installerScreen == null) {
            System.out.println("no install was asked for");
            return false;
        }
        Uri uri = installerScreen.getData();
        installerScreen = null;
        Properties manifest = new Properties();
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            manifest.load(in);
        }
        String packageName = manifest.getProperty("package");
        int versionCode = Integer.parseInt(manifest.getProperty("versionCode"));
        if (GameServiceApp.PACKAGE.equals(packageName)) {
            serviceApp.install(versionCode);
        } else {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.versionCode = versionCode;
            info.versionName = manifest.getProperty("versionName");
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        System.out.println("installed " + packageName + " " + versionCode);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        return true;
    }

    /** The user taps the button with that text on a dialog that shows. */
    public boolean click(String text) {
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(dialogs);
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getVisibility() == Button.VISIBLE && text.contentEquals(button.getText())) {
                        button.performClick();
                        return true;
                    }
                }
            }
        }
        System.out.println("no button " + text);
        return false;
    }

    /** The text of the dialogs that show, as "title: message [buttons]". */
    public List<String> showingDialogs() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                texts.add(describe(dialog));
            }
        }
        return texts;
    }

    private static String describe(Dialog dialog) {
        if (!(dialog instanceof AlertDialog)) {
            return dialog.toString();
        }
        AlertDialog alert = (AlertDialog) dialog;
        StringBuilder sb = new StringBuilder();
        sb.append(shadowOf(alert).getTitle()).append(": ").append(shadowOf(alert).getMessage()).append(" [");
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = alert.getButton(which);
            if (button != null && button.getVisibility() == Button.VISIBLE) {
                sb.append(' ').append(button.getText());
            }
        }
        return sb.append(" ]").toString();
    }

    /** Prints what the user sees and the broadcasts the app sent; true when anything was new. */
    private boolean report() {
        boolean news = false;
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        while (broadcastsSeen < broadcasts.size()) {
            Intent intent = broadcasts.get(broadcastsSeen++);
            System.out.println("broadcast " + intent.getAction() + " " + intent.getExtras());
            news = true;
        }
        while (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen++;
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            news = true;
        }
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing()) {
                String text = describe(dialog);
                if (!text.equals(shownDialogs.get(dialog))) {
                    shownDialogs.put(dialog, text);
                    System.out.println("dialog " + text);
                    news = true;
                }
            }
        }
        if (!gameFinishing && game != null && game.get().isFinishing()) {
            gameFinishing = true;
            System.out.println("game activity finishing");
            news = true;
        }
        if (!processKilled && ShadowProcess.wasKilled(Process.myPid())) {
            processKilled = true;
            System.out.println("process killed");
            news = true;
        }
        return news;
    }
}
