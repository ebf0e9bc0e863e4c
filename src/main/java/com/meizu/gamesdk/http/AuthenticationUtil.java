/*
 * Asks a server for a player's real-name certification and reports age and verification state to
 * an MzAuthInfoListener. requestAuthenticationInfo picks a legacy or newer endpoint from
 * gameCertify and posts the account's uid, app id and session through UrlRequest.httpsPost. It
 * then parses the reply with parseAuthData and maps the result to a status code. Both listener
 * calls arrive through UrlRequest's handleCallback, which runs them on the main thread.
 */
package com.meizu.gamesdk.http;

import android.content.Context;
import android.util.Log;

import com.meizu.gamesdk.model.callback.MzAuthInfoListener;
import com.meizu.gamesdk.model.model.MzAccountInfo;
import com.meizu.gamesdk.model.model.MzAuthInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationUtil {

    public static String AUTH_URL = "https://sdk-store.example/game/flyme/cp/certification/%s";
    public static String AUTH_URL_NEW = "https://sdk-store.example/game/cp/checkcertification";

    /**
     * A body without a "value" object, or invalid JSON, yields null. Only age is read on the
     * legacy path; the other fields default when absent, e.g. verify_status 1.
     */
    public static MzAuthInfo parseAuthData(String pString, int gameCertify) {
        MzAuthInfo info = new MzAuthInfo();
        try {
            JSONObject json = new JSONObject(pString);
            JSONObject data = json.getJSONObject("value");
            if (data != null) {
                // gameCertify 0 selects the legacy reply, from which only age is taken; any other
                // value reads the full record.
                if(gameCertify == 0){
                    info.setAge(data.optInt("age", 0));
                }else {
                    info.setAge(data.optInt("age", 0));
                    info.setBirthday(data.optString( "birthday","" ));
                    info.setId(data.optString("id",""));
                    info.setId_type(data.optInt( "id_type", 3 ));
                    info.setOversea(data.optBoolean( "oversea",false ));
                    info.setVerify_status(data.optInt("verify_status",1));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }

    public static void requestAuthenticationInfo(Context pContext, final String appId, MzAccountInfo pAccountInfo, final MzAuthInfoListener pMzAuthInfoListener, final int gameCertify) {
        String url ;
        // The legacy path puts the uid into the URL path; any other value posts to a fixed URL.
        if(gameCertify == 0){
            url = String.format(AUTH_URL, pAccountInfo.getUid());
        }else {
            url = AUTH_URL_NEW;
        }

        UrlRequest request = new UrlRequest();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", pAccountInfo.getUid());
        params.put("app_id", appId);
        // The same session is sent as access_token on the legacy path and as session_id otherwise.
        if(gameCertify == 0){
            params.put("access_token", pAccountInfo.getSession());
        }else {
            params.put("session_id", pAccountInfo.getSession());
        }
        request.httpsPost(url, params, new IHttpStringListener() {
            @Override
            public void success(String pstring) {
                // success is only called when the body's "code" field is 200, so a null here means
                // the body lacked a "value" object.
                MzAuthInfo authInfo = parseAuthData(pstring, gameCertify);
                if (authInfo == null) {
                    // an unreadable body, as UrlRequest reports it
                    pMzAuthInfoListener.onFailed(10000, pstring);
                    return;
                }
                // Legacy replies always report status 1.
                if(gameCertify == 0) {
                    pMzAuthInfoListener.onSuccess(1, authInfo);
                }else{
                    // verify_status 1 or 3 maps to 0, 2 maps to 1, and anything else maps to 2.
                    // For example, a reply with verify_status 2 calls onSuccess(1, info), while an
                    // absent field defaults to 1 and gives 0.
                    switch (authInfo.getVerify_status()){
                        case 1:
                            pMzAuthInfoListener.onSuccess(0, authInfo);
                            break;
                        case 2:
                            pMzAuthInfoListener.onSuccess(1, authInfo);
                            break;
                        case 3:
                            pMzAuthInfoListener.onSuccess(0, authInfo);
                            break;
                        default:
                            pMzAuthInfoListener.onSuccess(2, authInfo);
                            break;
                    }
                }
            }

            @Override
            public void fail(int code, String message) {
                Log.e("MzGameSdk", "requestAuthenticationInfo:" + code+message);
                // Error 110018 becomes a success with age 0 and status 0. Every other code,
                // including 10000 for transport or parse errors, goes to onFailed.
                if (code == 110018) {
                    MzAuthInfo authInfo = new MzAuthInfo();
                    authInfo.setAge(0);
                    pMzAuthInfoListener.onSuccess(0, authInfo);
                } else {
                    pMzAuthInfoListener.onFailed(code, message);
                }
            }
        });
    }
}
