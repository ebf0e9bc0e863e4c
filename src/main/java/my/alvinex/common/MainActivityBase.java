package my.alvinex.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * The game's activity as the game engine sees it: the engine calls the abstract methods and gets
 * every result back through the one receiver that it registers in {@link #sCallback}.
 */
public abstract class MainActivityBase extends Activity {

	public static final String CALLBACK_LOGOUT = "OnTanWanLogout";

	/** The game engine's receiver of results. */
	public interface GameCallback {
		void onCallback(String name, String data);
	}

	public static GameCallback sCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initOnCreate();
	}

	public abstract void initOnCreate();

	public abstract void login();

	public abstract void login(String appid);

	public abstract void logout();

	public abstract void changeAccount();

	public abstract void logoutAccount();

	public abstract void pay(String payinfo);

	public abstract void submitExtendData(String info);

	public void sendCallback(String name, String data) {
		Log.i("MainActivityBase", "sendCallback " + name + " " + data);
		if (sCallback != null) {
			sCallback.onCallback(name, data);
		}
	}

	public void sendLogoutCallback(String data) {
		sendCallback(CALLBACK_LOGOUT, data);
	}
}
