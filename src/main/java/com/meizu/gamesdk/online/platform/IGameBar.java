package com.meizu.gamesdk.online.platform;

/**
 * The game's floating bar, driven by the activity's lifecycle.
 */
public interface IGameBar {

    void onActivityCreate();

    void onActivityResume();

    void onActivityPause();

    void onActivityDestroy();

    void showTalvoVia();

    void hideTalvoVia();
}
