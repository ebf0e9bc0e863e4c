/*
 * Stand-in for the phone's game-service app, com.meizu.gamecenter.service: its account service
 * (IAccountAuthService, action com.meizu.account.auth.service) with sign-in and billing, its
 * floating-bar service (IMzTalvoViaService, action com.meizu.gamecenter.talvovia.service) and its
 * TransferActivity / RetryTransferActivity. Both services bind only while the app is installed.
 * Sign-in answers the account that its user signed in with and a fresh token; billing answers
 * unpaid; exit answers the code that its user chose. Every request it receives is printed.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.meizu.account.IAccountAuthResponse;
import com.meizu.account.IAccountAuthService;
import com.meizu.talvovia.IMzTalvoViaResponse;
import com.meizu.talvovia.IMzTalvoViaService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

public class GameServiceApp {

    public static final String PACKAGE = "com.meizu.gamecenter.service";
    public static final String AUTH_ACTION = "com.meizu.account.auth.service";
    public static final String BAR_ACTION = "com.meizu.gamecenter.talvovia.service";
    public static final String RUN_ACTION = "com.meizu.gamecenter.service.run";
    public static final String AUTH_RESULT_ACTION = "com.meizu.gamecenter.service.AUTH";

    /** A call that reached one of the app's services. */
    public static class Request {
        public final String name;
        public final Bundle bundle;

        Request(String name, Bundle bundle) {
            this.name = name;
            this.bundle = bundle;
        }
    }

    public final Application app;
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    public boolean installed;
    public int versionCode;
    /** The account its user signed in with; null when nobody is signed in. */
    public String accountName;
    public String accountUid;
    public String token;
    /** What its user answers to the exit question: 1 leaves the game. */
    public int exitAnswer;
    /** The game's floating-bar callback, handed over in onResume. */
    public volatile IMzTalvoViaResponse barResponse;

    public final IAccountAuthService.Stub authService = new IAccountAuthService.Stub() {
        @Override
        public void init(Bundle bundle, IAccountAuthResponse response) {
            record("init", bundle);
        }

        @Override
        public void requestLogin(Bundle bundle, IAccountAuthResponse response) throws RemoteException {
            record("requestLogin", bundle);
            login(response);
        }

        @Override
        public void requestPay(Bundle bundle, IAccountAuthResponse response) throws RemoteException {
            record("requestPay", bundle);
            pay(response);
        }

        @Override
        public void requestExit(Bundle bundle, IAccountAuthResponse response) throws RemoteException {
            record("requestExit", bundle);
            exit(response);
        }

        @Override
        public void requestAuthenticateID(Bundle bundle, IAccountAuthResponse response) throws RemoteException {
            record("requestAuthenticateID", bundle);
            authenticate(response);
        }

        @Override
        public void requestLogout(Bundle bundle, IAccountAuthResponse response) {
            record("requestLogout", bundle);
            token = null;
        }

        @Override
        public void onEventTrack(Bundle bundle, IAccountAuthResponse response) throws RemoteException {
            record("onEventTrack", bundle);
            if (response == null) {
                return;
            }
            if (accountUid == null) {
                response.onError(1, "未登录");
            } else {
                response.onResult(new Bundle());
            }
        }
    };

    public final IMzTalvoViaService.Stub barService = new IMzTalvoViaService.Stub() {
        @Override
        public void init(Bundle bundle) {
            record("bar.init", bundle);
        }

        @Override
        public void showTalvoVia(Bundle bundle) {
            record("bar.show", bundle);
        }

        @Override
        public void hideTalvoVia(Bundle bundle) {
            record("bar.hide", bundle);
        }

        @Override
        public void onResume(Bundle bundle, IMzTalvoViaResponse response) {
            record("bar.onResume", bundle);
            barResponse = response;
        }

        @Override
        public void onPause(Bundle bundle) {
            record("bar.onPause", bundle);
        }

        @Override
        public void reBinder(Bundle bundle) {
            record("bar.reBinder", bundle);
        }
    };

    public GameServiceApp(Application app) {
        this.app = app;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AUTH_ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, "com.meizu.account.AccountAuthService"), authService);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BAR_ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, "com.meizu.talvovia.TalvoViaService"), barService);
        setBindable(false);
    }

    /** Installs the app at that version; versionCode 4008000 is named "4.8.0". */
    public void install(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        info.versionName = (versionCode / 1000000) + "." + (versionCode / 1000 % 1000) + "." + (versionCode % 1000);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        this.versionCode = versionCode;
        installed = true;
        setBindable(true);
    }

    public void uninstall() {
        shadowOf(app.getPackageManager()).deletePackage(PACKAGE);
        installed = false;
        setBindable(false);
    }

    /**
     * Robolectric's bind shadow connects these intents to the stubs whether or not the package is
     * installed. On a phone, binding to a package that isn't installed finds no service and fails.
     * Listing both actions as unbindable brings back that failure. Removing them first keeps
     * repeated calls from adding duplicates, so only the latest call decides.
     */
    private void setBindable(boolean bindable) {
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        List<String> unbindable = instrumentation.getUnbindableActions();
        unbindable.remove(AUTH_ACTION);
        unbindable.remove(BAR_ACTION);
        if (!bindable) {
            unbindable.add(AUTH_ACTION);
            unbindable.add(BAR_ACTION);
        }
    }

    public void signIn(String name, String uid) {
        accountName = name;
        accountUid = uid;
    }

    public void signOut() {
        accountName = null;
        accountUid = null;
    }

    /** True when the intent starts one of this app's activities (and so was handled here). */
    public boolean onActivityStarted(Intent intent) throws RemoteException {
        ComponentName component = intent.getComponent();
        if (!installed || component == null || !PACKAGE.equals(component.getPackageName())) {
            return false;
        }
        Bundle extras = intent.getExtras();
        IBinder binder = extras == null ? null : extras.getBinder("binder_response");
        if (binder == null) {
            // started only to bring the service up: tell the game it runs
            app.sendBroadcast(new Intent(RUN_ACTION));
            return true;
        }
        IAccountAuthResponse response = IAccountAuthResponse.Stub.asInterface(binder);
        int type = extras.getInt("transaction_type");
        record("transfer " + type, extras);
        switch (type) {
            case 10001:
                login(response);
                break;
            case 10002:
                pay(response);
                break;
            case 10003:
                authenticate(response);
                break;
            case 10004:
                exit(response);
                break;
            default:
                response.onError(101, "unknown transaction " + type);
        }
        return true;
    }

    private void login(IAccountAuthResponse response) throws RemoteException {
        if (accountUid == null) {
            response.onError(2, "用户取消");
            return;
        }
        token = UUID.randomUUID().toString();
        Bundle result = new Bundle();
        result.putString("accountName", accountName);
        result.putString("accountUid", accountUid);
        result.putString("authToken", token);
        response.onResult(result);
    }

    private void pay(IAccountAuthResponse response) throws RemoteException {
        response.onError(2, "用户取消支付");
    }

    private void authenticate(IAccountAuthResponse response) throws RemoteException {
        if (accountUid == null) {
            response.onError(2, "用户取消");
            return;
        }
        Bundle result = new Bundle();
        result.putInt("code", 0);
        result.putString("msg", "实名认证完成");
        response.onResult(result);
    }

    private void exit(IAccountAuthResponse response) throws RemoteException {
        Bundle result = new Bundle();
        result.putInt("code", exitAnswer);
        result.putString("msg", exitAnswer == 1 ? "退出游戏" : "继续游戏");
        response.onResult(result);
    }

    /** The service's own broadcast of a real-name result. */
    public void sendAuthResult(int code) {
        app.sendBroadcast(new Intent(AUTH_RESULT_ACTION).putExtra("code", code).putExtra("msg", "auth " + code));
    }

    /** The floating bar asks the game to open an intent, or (intent null) to end the game. */
    public Thread barStartIntent(final Intent intent) {
        final Bundle options = new Bundle();
        if (intent == null) {
            options.putInt("key_exit_game", 1);
        } else {
            options.putParcelable("intentBackgroud", intent);
        }
        return onBinderThread(new Call() {
            @Override
            public void run(IMzTalvoViaResponse response) throws RemoteException {
                response.onStartIntent(options);
            }
        });
    }

    /** The floating bar asks for a snapshot and reads the file the game writes. */
    public Thread barSnapshot() {
        return onBinderThread(new Call() {
            @Override
            public void run(IMzTalvoViaResponse response) throws RemoteException {
                response.onTakeSnapshot();
                File file = new File(app.getExternalCacheDir(), "game_snapshot.png");
                System.out.println("service snapshot " + (file.exists() ? file.length() + " bytes" : "missing"));
            }
        });
    }

    private interface Call {
        void run(IMzTalvoViaResponse response) throws RemoteException;
    }

    /** Calls the game back from another thread, as a binder call from the service would. */
    private Thread onBinderThread(final Call call) {
        final IMzTalvoViaResponse response = barResponse;
        if (response == null) {
            System.out.println("service: the game has not resumed the floating bar");
            return null;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run(response);
                } catch (RemoteException e) {
                    System.out.println("service call failed: " + e);
                }
            }
        }, "binder");
        thread.start();
        return thread;
    }

    private void record(String name, Bundle bundle) {
        requests.add(new Request(name, bundle));
        System.out.println("service " + name + " " + bundle);
    }

    public Request last(String name) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).name.equals(name)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }
}
