/*
 * Bridges the shared game activity base to the game-center SDK: initOnCreate initialises the SDK,
 * the floating toolbar and the anti-addiction listener, and the lifecycle overrides forward pause,
 * resume and destroy to that toolbar. A successful login stores the account, sends the user id and
 * session as JSON through sendCallback, and then queries the player's age, which is reported back
 * through the auth callback. Payment strings and role-data JSON from the game are turned into SDK
 * bundles, and back and exit requests go through the SDK exit dialog.
 */
package com.alvinex.wzcq.mz;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import b.a.a.b.PayOrder;

import com.meizu.gamesdk.model.callback.MzAuthInfoListener;
import com.meizu.gamesdk.model.callback.MzAuthenticateListener;
import com.meizu.gamesdk.model.callback.MzExitListener;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.model.model.GameRoleInfo;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.model.model.MzAuthInfo;
import com.meizu.gamesdk.model.model.MzBuyInfo;
import com.meizu.gamesdk.online.common.exception.ParamsException;
import com.meizu.gamesdk.online.core.MzTalvoViaPlatform;
import com.meizu.gamesdk.online.core.MzGameCenterPlatform;

import my.alvinex.common.MainActivityBase;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MainActivityBase {

	/**
	 * Created in initOnCreate, so the lifecycle forwards below rely on initOnCreate having run
	 * first.
	 */
	public MzTalvoViaPlatform mzTalvoViaPlatform;
	/**
	 * Filled only by a login result with code 0, and passed to the age query, so that query has an
	 * account only after a login.
	 */
	public MzAccountInfo accountInfo;
	/**
	 * Used for SDK init, for each purchase bundle and for the age query, so all three use the same
	 * app id.
	 */
	public String appid = "3170679";
	public String appkey = "APP_KEY_ISSUED_FOR_3170679";
	public Context mContext;

	@Override
	public void onPause() {
		super.onPause();
		// The floating toolbar is told about each pause, resume and destroy after the base class
		// has handled it.
		mzTalvoViaPlatform.onActivityPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mzTalvoViaPlatform.onActivityResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mzTalvoViaPlatform.onActivityDestroy();
	}

	@Override
	public void changeAccount() {
		// The logout callback is sent whatever code the SDK returns, so the game always returns to
		// its logged-out state.
		MzGameCenterPlatform.logout(this, new MzLoginListener() {
			@Override
			public void onLoginResult(int code, MzAccountInfo mzAccountInfo, String msg) {
				sendLogoutCallback("");
			}
		});
	}

	@Override
	public void logoutAccount() {
		MzGameCenterPlatform.logout(this, new MzLoginListener() {
			@Override
			public void onLoginResult(int code, MzAccountInfo mzAccountInfo, String msg) {
				sendLogoutCallback("");
			}
		});

	}

	@Override
	public void logout() {
		// Only code 1 closes the activity and ends the process; any other code leaves the game
		// running.
		MzGameCenterPlatform.exitSDK(this, new MzExitListener() {
			@Override
			public void callback(int code, String msg) {
				if( code == 1){
					finish();
					System.exit(0);
				}
			}
		});
	}

	@Override
	public void initOnCreate() {
		// The SDK is initialised before the toolbar is built and before the authenticate listener
		// is registered.
		MzGameCenterPlatform.init(getApplication(), appid, appkey);
			mContext = this;
		if (getWindow()!=null&&getWindow().getDecorView() != null) {
			//系统栏显示变化时重新隐藏导航栏
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					hideNavigation();
				}
			});
		}
		hideNavigation();
		// The toolbar must exist before onActivityCreate and before login calls showTalvoVia on
		// it.
		mzTalvoViaPlatform = new MzTalvoViaPlatform(this, 1);
		mzTalvoViaPlatform.onActivityCreate();

		// Registering here lets the SDK report identity checks at any time, and those results lead
		// to a new age query.
		MzGameCenterPlatform.setMzAuthenticateListener(MainActivity.this,mzAuthenticateListener);
	}


	@Override
	public void login() {
		MzGameCenterPlatform.login(MainActivity.this,
				new MzLoginListener() {

					@Override
					public void onLoginResult(int code, MzAccountInfo accountInfo, String msg) {
						// Code 0 is success and -1 sends the logout callback; any other code is
						// ignored without telling the game.
						switch (code) {
							case 0:
								mzTalvoViaPlatform.showTalvoVia();
								// The account is stored before the UI-thread task runs, because
								// both the JSON and the age query read it from this field.
								MainActivity.this.accountInfo = accountInfo;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The game receives a JSON text such as
										// {"userid":"…","Token":"…"} under the login callback
										// name, and any JSON failure is swallowed.
										JSONObject jo = new JSONObject();
										try {
											jo.put("userid",  MainActivity.this.accountInfo.getUid());
											jo.put("Token", MainActivity.this.accountInfo.getSession());
											sendCallback(CALLBACK_LOGIN,jo.toString());
											// The age query starts only after the login callback
											// has been sent.
											getMzAuthenticationInfo();
										}catch (Exception e){}
									}
								});
								break;
							case -1:
								sendLogoutCallback("");
								break;
							default:
								break;
						}
					}
				});
	}

	/**
	 * 解析支付信息并发起魅族在线支付
	 * @param payinfo
	 */

	@Override
	public void pay(String payinfo) {

		// The raw payment string is logged before parsing, and any failure in parsing or building
		// the order ends the method without a message to the game.
		Log.i("=pay=",payinfo);
		try {
			PayOrder pm = PayOrder.parse(payinfo);
			String orderId = pm.orderId;
			String cpUserInfo = pm.cpUserInfo;
			String cost = pm.cost;
			String productId = pm.productId;
			String productName = pm.productName;
			// The product body is filled from the product name, so subject and body carry the same
			// text.
			String productDes = pm.productName;
			String uid = pm.uid;
			long createTime = pm.createTime;
			// pm.extra must be a JSON object with a "sign" key. If it is missing, a JSONException
			// aborts the payment.
			String sign = new JSONObject(pm.extra).getString("sign");

			Bundle bundle = new MzBuyInfo()
					//消费金额
					.setOrderAmount(cost)
					.setAppid(appid)
					//预下单时间戳
					.setCreateTime(createTime)
					//商品ID
					.setProductId(productId)
					//商品主题
					.setProductSubject(productName)
					//商品内容
					.setProductBody(productDes)
					//CP订单号
					.setOrderId(orderId)
					//商品单价
					.setPerPrice(cost)
					//购买数量
					.setBuyCount(1)
					//商品的单位
					.setProductUnit("个")
					//用户在游戏内的uid
					.setUserUid(uid)
					//CP透传的用户信息
					.setCpUserInfo(cpUserInfo)
					.setSign(sign)
					//固定值 md5
					.setSignType("md5")
					.setPayType(0).toBundle();

			MzGameCenterPlatform.payOnline(MainActivity.this, bundle, new MzPayListener() {

				@Override
				public void onPayResult(int code, Bundle orderInfo, String msg) {
				}
			});
		}
		catch (Exception e){

		}
	}

	@Override
	public void submitExtendData(String info){

		// These defaults are submitted when a key is absent or of the wrong type: empty role id,
		// null name, zone "0", VIP and power 0.
		String strID = "";
		String strRoleName = null;
		String strRoleLevel = null;
		String strServerID = "0";
		int nVIP = 0;
		int nRolePower = 0;

		try {
			// If info is not valid JSON, the error is logged below and the defaults above are
			// still submitted.
			JSONObject jo = new JSONObject(info);

			// Each key is read in its own try, so one bad value keeps only that field's default
			// and does not stop the later reads.
			try {
				// Keys whose value is read but not stored are only checked for type, and a failure
				// there is ignored.
				if (jo.has("dataType")) {
					jo.getInt("dataType");
				}
			}catch (Exception e){}

			try {
				if (jo.has("userID")) {
					jo.getString("userID");
				}
			}catch (Exception e){}

			try {
				if (jo.has("roleID")) {
					strID = jo.getString("roleID");
				}
			}catch (Exception e){}

			try {
				if (jo.has("roleName")) {
					strRoleName = jo.getString("roleName");
				}
			}catch (Exception e){}

			try {
				if (jo.has("roleLevel")) {
					strRoleLevel = jo.getString("roleLevel");
				}
			}catch (Exception e){}

			try {
				if (jo.has("serverID")) {
					// The server id is read as a number and turned into text, so 12 becomes "12";
					// a value that is not a number keeps "0".
					strServerID = "" + jo.getInt("serverID");
				}
			}catch (Exception e){}

			try {
				if (jo.has("serverName")) {
					jo.getString("serverName");
				}
			}catch (Exception e){}

			try {
				if (jo.has("moneyNum")) {
					jo.getInt("moneyNum");
				}
			}catch (Exception e){}

			try {
				if (jo.has("vipLevel")) {
					nVIP = jo.getInt("vipLevel");
				}
			}catch (Exception e){}

			try {
				if (jo.has("vipExp")) {
					jo.getInt("vipExp");
				}
			}catch (Exception e){}

			try {
				if (jo.has("token")) {
					 jo.getString("token");
				}
			}catch (Exception e){}

			try {
				if (jo.has("createRoleTime")) {
					jo.getLong("createRoleTime");
				}
			}catch (Exception e){}

			try {
				if (jo.has("updateRoleTime")) {
					jo.getLong("updateRoleTime");
				}
			}catch (Exception e){}

			try {
				if (jo.has("gangLevel")) {
					jo.getString("gangLevel");
				}
			}catch (Exception e){}

			try {
				if (jo.has("gangID")) {
					jo.getString("gangID");
				}
			}catch (Exception e){}

			try {
				if (jo.has("gangName")) {
					jo.getString("gangName");
				}
			}catch (Exception e){}

			try {
				if (jo.has("gangLeaderName")) {
					jo.getString("gangLeaderName");
				}
			}catch (Exception e){}

			try {
				if (jo.has("rolePower")) {
					nRolePower = jo.getInt("rolePower");
				}
			}catch (Exception e){}

			try {
				if (jo.has("professionID")) {
					jo.getInt("professionID");
				}
			}catch (Exception e){}

			try {
				if (jo.has("profession")) {
					jo.getString("profession");
				}
			}catch (Exception e){}

			try {
				if (jo.has("professionRoleID")) {
					jo.getString("professionRoleID");
				}
			}catch (Exception e){}

			try {
				if (jo.has("professionRoleName")) {
					jo.getString("professionRoleName");
				}
			}catch (Exception e){}

			try {
				if (jo.has("gender")) {
					jo.getString("gender");
				}
			}catch (Exception e){}

			try {
				if (jo.has("friendList")) {
					jo.getString("friendList");
				}
			}catch (Exception e){}

			try {
				if (jo.has("extToken")) {
					jo.getString("extToken");
				}
			}catch (Exception e){}

			try {
				if (jo.has("loginExt")) {
					jo.getString("loginExt");
				}
			}catch (Exception e){}

			try {
				if (jo.has("loginTime")) {
					jo.getString("loginTime");
				}
			}catch (Exception e){}

			try {
				if (jo.has("money")) {
					jo.getInt("money");
				}
			}catch (Exception e){}


		} catch (JSONException e) {
			Log.e("Android", "数据上报异常  ----- " + e.getMessage());
		}

		GameRoleInfo gameRoleInfo = new GameRoleInfo();
		gameRoleInfo.setRoleId(strID);
		gameRoleInfo.setRoleName(strRoleName);
		gameRoleInfo.setRoleZone(strServerID);
		// The level is set only when the roleLevel key was present and is a whole number.
		if(strRoleLevel != null){
			try {
				gameRoleInfo.setRoleLevel(Integer.parseInt(strRoleLevel));
			}catch (NumberFormatException e){}
		}

		gameRoleInfo.setRoleVip(nVIP);
		gameRoleInfo.setRolePower(nRolePower);

		/**
		 * 上报角色信息
		 */
		try {
			// A ParamsException from the SDK is only printed, so the game is not told that the
			// report failed.
			MzGameCenterPlatform.submitRoleInfo(this, gameRoleInfo.toBundle());

		} catch (ParamsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取魅族防沉迷认证信息
	 */
	private void getMzAuthenticationInfo() {

		// A failure is only logged; an age is sent to the game only when success arrives with code
		// 1.
		MzGameCenterPlatform.getMzAuthInfo(this, appid, accountInfo, new MzAuthInfoListener() {
			@Override
			public void onFailed(int code, String msg) {
				Log.i("=getMzAuthInfo=", "code: " + code + " error msg: " + msg);
			}

			@Override
			public void onSuccess(int code, MzAuthInfo mzAuthInfo) {
				if (code == 1) {
					SendAuthMsg(mzAuthInfo.getAge());
				}
			}
		});
	}

	@Override
	public void login(String appid) {

	}

	@Override
	public void onBackPressed() {
		MzGameCenterPlatform.exitSDK(this, new MzExitListener() {
			@Override
			public void callback(int code, String msg) {
				if( code == 1){
					finish();
					System.exit(0);
				}
			}
		});
	}

	public void hideNavigation(){
		if (getWindow() != null && getWindow().getDecorView() != null) {
			// Immersive sticky mode hides the navigation and status bars, and a swipe shows them
			// only for a short time; the visibility listener set in initOnCreate hides them again.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * 防沉迷System回调接口
	 */
	public MzAuthenticateListener mzAuthenticateListener = new MzAuthenticateListener() {
		@Override
		public void onAuthenticateIDResult(int type, String errorMsg) {
			// Only type 0 starts a new age query; other types and their error message are ignored.
			if (type == 0) {
				getMzAuthenticationInfo();
			}
		}
	};


	public void SendAuthMsg(int age)
	{
		Log.e("=SendAuthMsg=", "age="+age);
		try {
			JSONObject jo = new JSONObject();
			jo.put("age", age);
			// The game receives {"age":n} under the auth callback name, and a failure to build or
			// send it is swallowed.
			sendCallback(CALLBACK_AUTH, jo.toString());
		}catch (Exception e)
		{
		}
	}

	/**
	 * These names are the callback keys that sendCallback sends to the game for login and for the
	 * age result.
	 */
	public static final String CALLBACK_LOGIN = "OnTanWanLoginSuc";
	public static final String CALLBACK_AUTH = "OnAuthResult";
}
