/*
 * Process-wide holder for the current game info and account info. getInstance lazily creates one
 * shared instance under the class lock, while the two fields are read and written through plain
 * unsynchronized accessors.
 */
package com.meizu.gamesdk.platform;

import com.meizu.gamesdk.model.model.GameAppInfo;
import com.meizu.gamesdk.model.model.MzAccountInfo;

public class GameSDKData {

    /**
     * Public and non-final, so it can be replaced directly, bypassing getInstance.
     */
    public static GameSDKData mInstance;

    public GameAppInfo mGameInfo;
    public MzAccountInfo mMzAccountInfo;

    public synchronized static GameSDKData getInstance() {
        if (mInstance == null) {
            mInstance = new GameSDKData();
        }
        return mInstance;
    }

    public GameAppInfo getGameInfo() {
        return mGameInfo;
    }

    public MzAccountInfo getMzAccountInfo() {
        return mMzAccountInfo;
    }

    public void setGameInfo(GameAppInfo gameInfo) {
        mGameInfo = gameInfo;
    }

    public void setMzAccountInfo(MzAccountInfo mzAccountInfo) {
        mMzAccountInfo = mzAccountInfo;
    }
}
