/*
 * Each operation takes the Activity or Context it acts on and, where a result is expected, the
 * listener that receives it; init supplies the app id and key for the calls that follow.
 */
package com.meizu.gamesdk.online.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.meizu.gamesdk.model.callback.MzAuthenticateListener;
import com.meizu.gamesdk.model.callback.MzExitListener;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.callback.MzPayListener;

/**
 * The game center calls that MzGameCenterPlatform forwards.
 */
public interface IGameCenterPlatform {

    void init(Context context, String appId, String appKey);

    void login(Activity activity, MzLoginListener listener);

    void loginPayGame(Activity activity, MzLoginListener listener);

    void logout(Context context, MzLoginListener listener);

    /**
     * PayTest passes the Bundle that the game built for the service's pay request, which holds
     * keys such as cp_order_id, total_price, user_uid and sign.
     */
    void payOnline(Activity activity, Bundle bundle, MzPayListener listener);

    void exitSDK(Activity activity, MzExitListener listener);

    void authenticateID(Activity activity, MzAuthenticateListener listener);

    void setMzAuthenticateListener(Activity activity, MzAuthenticateListener listener);

    void submitRoleInfo(Activity activity, Bundle bundle);
}
