/*
 * The start: runs the game under Robolectric as a phone would, with the host stand-ins (the
 * game-service app, the SDK backend, the phone), and reads the game engine's and the user's
 * commands from stdin, one a line (see README). Started by stubs/play; surefire does not pick it
 * up.
 */
package host;

import android.content.Intent;
import android.net.Uri;

import com.alvinex.wzcq.mz.MainActivity;
import com.meizu.gamesdk.model.callback.MzAuthenticateListener;
import com.meizu.gamesdk.model.callback.MzGetAuthInfoListener;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.online.core.MzGameCenterPlatform;
import com.meizu.gamesdk.online.core.MzPayGameCenterPlatform;
import com.meizu.gamesdk.update.AbsUpdateDirHelper;
import com.meizu.gamesdk.update.UpdateDownloader;
import com.meizu.gamesdk.update.UpdateManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class Play {

    private Phone phone;
    private MainActivity game;

    @Test
    public void play() throws Exception {
        phone = new Phone();
        String service = System.getProperty("play.service", "4008000");
        if (!service.equals("none")) {
            phone.serviceApp.install(Integer.parseInt(service));
        }
        phone.watchExit(false);
        game = phone.launchGame();
        phone.pump();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.equals("quit")) {
                break;
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                run(line);
            } catch (Exception e) {
                System.out.println("error " + e);
            }
            phone.pump();
        }
        phone.shutdown();
    }

    private void run(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        String[] args = arg.isEmpty() ? new String[0] : arg.split("\\s+");
        switch (words[0]) {
            // the game engine calling MainActivity
            case "login": game.login(); break;
            case "pay": game.pay(arg); break;
            case "role": game.submitExtendData(arg); break;
            case "changeAccount": game.changeAccount(); break;
            case "logoutAccount": game.logoutAccount(); break;
            case "logout": game.logout(); break;
            case "back": game.onBackPressed(); break;
            case "pause": phone.game.pause(); break;
            case "resume": phone.game.resume(); break;
            case "destroy": phone.game.pause().stop().destroy(); break;
            // the game engine calling the SDK directly
            case "payGameLogin": MzPayGameCenterPlatform.loginPayGame(game, loginListener("payGameLogin")); break;
            case "authenticate": MzGameCenterPlatform.authenticateID(game, authenticateListener()); break;
            case "authInfo": MzGameCenterPlatform.getMzAuthenticationInfo(game, game.appid, game.accountInfo, authInfoListener()); break;
            case "update": UpdateManager.getInstance().updateBlockUi(game, new EngineUpdateAdapter(game), null); break;
            // the service app's user and the service
            case "account":
                if (args.length >= 2) phone.serviceApp.signIn(args[0], args[1]); else phone.serviceApp.signOut();
                break;
            case "exitAnswer": phone.serviceApp.exitAnswer = Integer.parseInt(arg); break;
            case "authResult": phone.serviceApp.sendAuthResult(Integer.parseInt(arg)); break;
            case "barOpen": phone.serviceApp.barStartIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(arg))); break;
            case "barExit": phone.serviceApp.barStartIntent(null); break;
            case "snapshot": phone.serviceApp.barSnapshot(); break;
            // the backend's data
            case "identity": phone.backend.identity(args[0], args[1]); break;
            case "publish":
                phone.backend.publish(args[0], args[1], Integer.parseInt(args[2]), args.length > 3 && args[3].equals("force"));
                break;
            // the phone and its user
            case "install": phone.install(); break;
            case "uninstall": phone.serviceApp.uninstall(); break;
            case "settings": phone.answerSettings(arg.equals("allow")); break;
            case "click": phone.click(arg); break;
            case "rotate": shadowDisplay().setRotation(Integer.parseInt(arg)); break;
            case "wait": phone.pumpFor(Long.parseLong(arg) * 1000); break;
            default: System.out.println("unknown command " + words[0]);
        }
    }

    private static ShadowDisplay shadowDisplay() {
        return org.robolectric.Shadows.shadowOf(ShadowDisplay.getDefaultDisplay());
    }

    private static MzLoginListener loginListener(final String name) {
        return new MzLoginListener() {
            @Override
            public void onLoginResult(int code, MzAccountInfo info, String msg) {
                System.out.println("result " + name + " " + code + " " + (info == null ? null : info.getUid()) + " " + msg);
            }
        };
    }

    private static MzAuthenticateListener authenticateListener() {
        return new MzAuthenticateListener() {
            @Override
            public void onAuthenticateIDResult(int type, String msg) {
                System.out.println("result authenticate " + type + " " + msg);
            }
        };
    }

    private static MzGetAuthInfoListener authInfoListener() {
        return new MzGetAuthInfoListener() {
            @Override
            public void success(int code, int age) {
                System.out.println("result authInfo success " + code + " age " + age);
            }

            @Override
            public void fail(int code, String msg) {
                System.out.println("result authInfo fail " + code + " " + msg);
            }
        };
    }

    /** The game engine's own update settings: this app, its version, its download file. */
    public static class EngineUpdateAdapter implements UpdateDownloader.UpdateAdapter {
        private final MainActivity game;

        public EngineUpdateAdapter(MainActivity game) {
            this.game = game;
        }

        @Override
        public String getPackageName() {
            return game.getPackageName();
        }

        @Override
        public String getPackageVersionName() {
            try {
                return game.getPackageManager().getPackageInfo(game.getPackageName(), 0).versionName;
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public AbsUpdateDirHelper getUpdateDirHelper() {
            return new AbsUpdateDirHelper() {
                @Override
                public String getDownloadFileName() {
                    return "wzcq-update.apk";
                }
            };
        }
    }
}
