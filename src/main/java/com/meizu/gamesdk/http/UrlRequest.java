/*
 * Sends form-encoded POST requests and returns the response text. doPost is a blocking static call
 * that returns the body or null. httpsPost runs on a background thread through ThreadUtils, opens
 * an HttpsURLConnection via getURLConnection and hands the outcome to handleCallback, which calls
 * the listener on the main thread. For httpsPost, success needs both HTTP 200 and a JSON body
 * whose "code" field is 200; every other outcome becomes a fail call. The HTTPS connection uses an
 * SSLContext built around CustomTrustManager and a hostname verifier that forwards to the platform
 * default.
 */
package com.meizu.gamesdk.http;

import android.util.Log;

import com.meizu.gamesdk.utils.ThreadUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class UrlRequest {

    private static final String TAG = "UrlRequest";
    public static final String USER_AGENT_MEIZU = "MEIZU";
    public static final int RESPONSE_CODE_OK = 200;
    /**
     * Timeouts are in milliseconds: 10 s to connect and 30 s to read.
     */
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 30000;


    public UrlRequest() {
    }

    /**
     * Returns the body on HTTP 200, and null for any other status or for any exception, which is
     * logged.
     */
    public static String doPost(String pHttpUrl, Map<String, String> pParams) {
        String result;
        HttpURLConnection httpConn = null;
        InputStream inStream = null;
        BufferedReader reader = null;
        OutputStream outputStream = null;

        try {
            StringBuffer param = new StringBuffer();
            Set<Map.Entry<String, String>> entrySet = pParams.entrySet();
            // Each pair becomes key=encoded-value& and keys are not encoded. A null value makes
            // URLEncoder.encode throw, which lands in the catch and yields null.
            for (Map.Entry<String, String> entry : entrySet) {
                param.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
            }
            String paramStr = param.toString();
            // Drops the trailing &, so "uid=7&app_id=3&" becomes "uid=7&app_id=3". With an empty
            // map the string is empty, substring throws, and the call returns null.
            paramStr = paramStr.substring(0, paramStr.length() - 1);

            URL url = new URL(pHttpUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("User-agent", USER_AGENT_MEIZU);
            httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
            httpConn.setReadTimeout(READ_TIMEOUT);
            httpConn.connect();
            outputStream = httpConn.getOutputStream();
            outputStream.write(paramStr.getBytes());
            int responseCode = httpConn.getResponseCode();
            if (responseCode == RESPONSE_CODE_OK) {
                inStream = httpConn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inStream));
                StringBuffer sb = new StringBuffer();
                String line = "";
                // readLine strips line breaks, so a multi-line body comes back joined without
                // separators: a body of a, newline, b is returned as "ab".
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
                inStream.close();
                httpConn.disconnect();
                reader.close();
                outputStream.close();
                return result;
            }
        } catch (Exception pE) {
            Log.w(TAG, pE);
        } finally {
            // Runs on every path, so the connection is released after the early return or an
            // exception.
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return null;
    }

    /**
     * Opens and connects an HTTPS POST connection. A non-https URL makes the cast throw
     * ClassCastException, which reaches the catch in httpsPost and gives code 10000.
     */
    private HttpsURLConnection getURLConnection(String pUrlstr) throws IOException {
        URL url = new URL(pUrlstr);
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        conn.setConnectTimeout(CONNECTION_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        // The factory's default X509 trust manager checks certificates, with no client key
        // managers.
        javax.net.ssl.TrustManager[] tm = {new CustomTrustManager()};
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, tm, null);
        } catch (NoSuchAlgorithmException pE) {
            pE.printStackTrace();
        } catch (KeyManagementException pE) {
            pE.printStackTrace();
        }

        // If building the SSLContext failed, the error was printed and the connection keeps its
        // default socket factory.
        if (sslContext != null) {
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            conn.setSSLSocketFactory(socketFactory);
        }

        conn.setHostnameVerifier(new CustomHostnameVerifier());

        // The connection is opened here, before the caller writes the body through
        // getOutputStream.
        conn.connect();
        return conn;
    }

    /**
     * Posts the listener call to the main thread. Only pCode 200 counts as success; any other
     * code, whether an HTTP status or the JSON code, goes to fail together with pData.
     */
    private void handleCallback(final int pCode, final String pData, final IHttpStringListener pListener) {
        ThreadUtils.doOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (pCode == RESPONSE_CODE_OK) {
                    pListener.success(pData);
                } else {
                    pListener.fail(pCode, pData);
                }
            }
        });
    }

    /**
     * Returns at once, and the listener is called later on the main thread. JSON code 200 gives
     * success(body), and any other JSON code gives fail(code, body). A non-200 HTTP status gives
     * fail(status, "UNKOWN"). Any exception, including a non-JSON body or a missing "code" field,
     * gives fail(10000, "UNKOWN").
     */
    public void httpsPost(final String urlstr, final Map<String, String> params, final IHttpStringListener pListener) {
        ThreadUtils.doOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                HttpsURLConnection conn = null;
                DataOutputStream out = null;
                InputStream is = null;
                BufferedReader reader = null;
                try {

                    conn = getURLConnection(urlstr);

                    StringBuilder temps = new StringBuilder();
                    Set<Map.Entry<String, String>> entrySet = params.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        temps.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
                    }
                    out = new DataOutputStream(conn.getOutputStream());
                    // writeBytes writes the low byte of each char, which matches the ASCII output
                    // of URLEncoder.
                    out.writeBytes(temps.toString());
                    int code = conn.getResponseCode();
                    if (code == HttpsURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(is));
                        String readLine = "";
                        StringBuffer bf = new StringBuffer();
                        while ((readLine = reader.readLine()) != null) {
                            bf.append(readLine);
                        }
                        if (is != null) {
                            is.close();
                        }

                        if (reader != null) {
                            reader.close();
                        }

                        String result = bf.toString();
                        JSONObject jsonObject = new JSONObject(result);
                        // The JSON code replaces the HTTP status, so an HTTP 200 reply carrying
                        // code 110018 reaches fail(110018, body).
                        code = jsonObject.getInt("code");
                        handleCallback(code, result, pListener);
                    } else {
                        handleCallback(code, "UNKOWN", pListener);
                    }

                } catch (Exception e) {
                    Log.w(TAG, e);
                    handleCallback(10000, "UNKOWN", pListener);
                } finally {

                    // Disconnect runs on every path, including after an exception.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });

    }

    // Delegates certificate checks to the platform's default trust manager.
    public class CustomTrustManager implements javax.net.ssl.X509TrustManager {
        /**
         * Null when no X509 trust manager was found; each check then throws CertificateException,
         * so no certificate is accepted.
         */
        private final X509TrustManager defaultTrustManager;

        private CustomTrustManager() {
            X509TrustManager found = null;
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with a null KeyStore loads the platform's default CA store.
                factory.init((KeyStore) null);
                // Takes the first X509TrustManager that the factory returns.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        found = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            }
            defaultTrustManager = found;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        public X509Certificate[] getAcceptedIssuers() {
            // Without a default trust manager, an empty issuer list is returned.
            return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers() : new X509Certificate[0];
        }
    }

    /**
     * Applies the platform's default hostname check to each HTTPS connection opened by
     * getURLConnection.
     */
    public class CustomHostnameVerifier implements HostnameVerifier {
        private CustomHostnameVerifier() {
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
