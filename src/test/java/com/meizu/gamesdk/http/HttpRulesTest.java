/*
 * Tests the HTTP layer against the simulated SDK backend of a new Phone for each test:
 * authentication lookups, UrlRequest failure codes, the file Downloader and the reply checks in
 * ServerManager. Listeners append text to a synchronized results list, and next() waits for and
 * returns each new entry in order.
 */
package com.meizu.gamesdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.meizu.gamesdk.http.filetransfer.CancelException;
import com.meizu.gamesdk.http.filetransfer.Downloader;
import com.meizu.gamesdk.http.filetransfer.LoadException;
import com.meizu.gamesdk.model.callback.MzAuthInfoListener;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.model.model.MzAuthInfo;
import com.meizu.gamesdk.update.CompatUpdateAdapter;
import com.meizu.gamesdk.update.HttpLoadException;
import com.meizu.gamesdk.update.ServerManager;

import host.GameServiceApp;
import host.Phone;
import host.SdkBackend;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRulesTest {

    private Phone phone;
    /**
     * Synchronized because listeners report from other threads while the test thread reads the
     * list.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startPhone() throws Exception {
        phone = new Phone();
    }

    @After
    public void stopPhone() {
        // Each test gets its own Phone, which is shut down afterwards so that nothing it started
        // carries into the next test.
        phone.shutdown();
    }

    private String next() {
        // Records the size before waiting, so the entry returned is the first one added after this
        // call; if none arrives within 15000 ms the assert fails.
        int count = results.size();
        assertTrue(phone.until(() -> results.size() > count, 15000));
        return results.get(count);
    }

    private MzAuthInfoListener authListener() {
        return new MzAuthInfoListener() {
            @Override
            public void onSuccess(int code, MzAuthInfo info) {
                results.add("success " + code + " age " + info.getAge());
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add("failed " + code);
            }
        };
    }

    @Test
    public void authWithoutRecordIsUnverifiedOnBothChecks() {
        MzAccountInfo account = new MzAccountInfo("alice", "1001", "token");

        // The last argument selects the check, 1 for the newer and 0 for the older; uid 1001 has
        // no identity record, so both answer success with code 0 and age 0.
        AuthenticationUtil.requestAuthenticationInfo(phone.app, "3170679", account, authListener(), 1);
        assertEquals("success 0 age 0", next());
        // the old check answers server code 110018, which is reported as unverified too
        AuthenticationUtil.requestAuthenticationInfo(phone.app, "3170679", account, authListener(), 0);
        assertEquals("success 0 age 0", next());
        // The certification path is posted to once in total across the two checks.
        assertEquals(1, phone.backend.postsTo("/game/flyme/cp/certification/1001").size());
    }

    private void post(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "1001");
        // Every result becomes one entry: a success carries the body, and a failure carries the
        // code followed by the message.
        new UrlRequest().httpsPost(url, params, new IHttpStringListener() {
            @Override
            public void success(String data) {
                results.add("success " + data);
            }

            @Override
            public void fail(int code, String msg) {
                results.add(code + " " + msg);
            }
        });
    }

    @Test
    public void urlRequestReportsHttpStatusBodyCodeAndExceptions() {
        post(SdkBackend.BASE_URL + "/game/nowhere");
        // An unknown path gives HTTP 404 with message UNKOWN, a 400 reply passes its JSON body as
        // the message, and a host that cannot be reached gives code 10000.
        assertEquals("404 UNKOWN", next());
        post(SdkBackend.BASE_URL + "/game/submit/userinfo/null");
        assertTrue(next().startsWith("400 {"));
        post("https://sdk-store.example:9/game/cp/checkcertification");
        assertEquals("10000 UNKOWN", next());
    }

    @Test
    public void downloaderChecksMd5AndReportsCancelAndLoadErrors() throws Exception {
        phone.backend.publish(GameServiceApp.PACKAGE, "4.8.5", 4008005, false);
        SdkBackend.Published published = phone.backend.published.get(GameServiceApp.PACKAGE);
        String url = SdkBackend.BASE_URL + "/files/" + published.fileName();
        String path = new File(phone.app.getCacheDir(), "download.apk").getPath();
        // The expected MD5 comes from the service update check, so the downloader verifies the
        // file against the digest the backend announces.
        String md5 = ServerManager.checkUpdateGameService(phone.app, new CompatUpdateAdapter()).getDigest();

        Downloader good = new Downloader(url, path, md5, progress -> results.add("progress " + progress));
        // With a matching digest the download succeeds and reports 100 as its last progress; a
        // wrong digest makes execDownload return false instead of throwing.
        assertTrue(good.execDownload());
        assertEquals("progress 100", results.get(results.size() - 1));
        assertFalse(new Downloader(url, path, "0123456789abcdef0123456789abcdef", null).execDownload());

        Downloader canceled = new Downloader(url, path, md5, null);
        // Cancelling before the download starts makes execDownload throw CancelException, and a
        // missing file throws LoadException.
        canceled.cancel();
        assertThrows(CancelException.class, canceled::execDownload);
        assertThrows(LoadException.class, new Downloader(url + ".missing", path, null, null)::execDownload);
    }

    @Test
    public void serverManagerRefusesAReplyThatIsNotAnUpdate() {
        String url = ServerManager.CHECK_UPDATE_URL;
        try {
            // A JSON reply that is not an update and a 404 both make the checks throw
            // HttpLoadException, and the static URL is put back in finally.
            ServerManager.CHECK_UPDATE_URL = SdkBackend.BASE_URL + "/game/submit/userinfo/null";
            assertThrows(HttpLoadException.class, () -> ServerManager.checkUpdateBase(phone.app, new CompatUpdateAdapter()));
            ServerManager.CHECK_UPDATE_URL = SdkBackend.BASE_URL + "/game/nowhere";
            assertThrows(HttpLoadException.class, () -> ServerManager.checkUpdateGameService(phone.app, new CompatUpdateAdapter()));
        } finally {
            ServerManager.CHECK_UPDATE_URL = url;
        }
    }
}
