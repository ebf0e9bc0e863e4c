/*
 * Exercises the game's own update flow: the backend publishes version 1.1.0 (code 2) of the game
 * package, forced or not, and updateBlockUi checks for it and downloads it through an
 * EngineUpdateAdapter. A forced update opens UpdateActivity with a dialog, downloads after
 * confirmation, then kills the process. A normal update downloads without launching any activity.
 */
package com.alvinex.wzcq.mz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.gamesdk.update.UpdateActivity;
import com.meizu.gamesdk.update.UpdateDialogView;
import com.meizu.gamesdk.update.UpdateManager;
import com.meizu.gamesdk.update.UpdateTimer;

import host.Play;
import host.SdkBackend;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class UpdateTest extends GameTest {

    /**
     * Returns the cache file that the adapter's directory helper names for the download, so
     * callers can compare it with the published bytes once it exists.
     */
    private File update(boolean force) throws Exception {
        phone.backend.publish(game.getPackageName(), "1.1.0", 2, force);
        Play.EngineUpdateAdapter adapter = new Play.EngineUpdateAdapter(game);
        UpdateManager.getInstance().updateBlockUi(game, adapter, null);
        return adapter.getUpdateDirHelper().getAppDownloadCacheFile(game);
    }

    /**
     * Searches the view tree depth first and returns the first UpdateDialogView it finds, or null
     * if there is none.
     */
    private static UpdateDialogView find(View view) {
        if (view instanceof UpdateDialogView) return (UpdateDialogView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                UpdateDialogView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void forcedUpdateAsksThenDownloadsWithProgressAndRestarts() throws Exception {
        start(4008000);

        File file = update(true);
        assertTrue(phone.until(() -> !phone.launched.isEmpty() && !phone.showingDialogs().isEmpty(), 15000));
        assertTrue(phone.launched.get(0) instanceof UpdateActivity);
        assertTrue(phone.click("马上升级"));
        assertTrue(phone.until(() -> ShadowProcess.wasKilled(Process.myPid()), 15000));

        SdkBackend.Published published = phone.backend.published.get(game.getPackageName());
        assertArrayEquals(published.content(), Files.readAllBytes(file.toPath()));
        UpdateDialogView progress = null;
        // Only the first shown dialog that holds an UpdateDialogView is used, and its mProgress at
        // 100 shows that the progress view followed the whole download.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (progress == null) progress = find(dialog.getWindow().getDecorView());
        }
        assertEquals(100f, progress.mProgress, 0f);
    }

    @Test
    public void blockingCheckTellsWhetherAForcedUpdateIsNeeded() throws Exception {
        start(4008000);
        final List<Boolean> ends = new ArrayList<>();
        UpdateManager.UpdateListener listener = ends::add;
        Play.EngineUpdateAdapter adapter = new Play.EngineUpdateAdapter(game);

        UpdateManager.getInstance().updateBlockUi(game, adapter, listener);
        phone.backend.publish(game.getPackageName(), "1.1.0", 2, true);
        // Clearing the stored check time keeps the second call from being held back by
        // UpdateTimer's waiting period, so it sees the forced update just published.
        UpdateTimer.invalidateLastCheckUpdateTime(game);
        UpdateManager.getInstance().updateBlockUi(game, adapter, listener);

        // The first call finds nothing published and ends with false; the second finds the forced
        // update and ends with true.
        assertEquals(Arrays.asList(false, true), ends);
    }

    @Test
    public void normalUpdateDownloadsTheFile() throws Exception {
        start(4008000);

        File file = update(false);

        assertTrue(phone.until(file::exists, 15000));
        // pump settles pending work, so the file is complete before its bytes are compared.
        phone.pump();
        assertArrayEquals(phone.backend.published.get(game.getPackageName()).content(), Files.readAllBytes(file.toPath()));
        assertTrue(phone.launched.isEmpty());
    }
}
