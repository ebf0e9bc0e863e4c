/*
 * Submits a game role's details by HTTPS POST and uses RoleInfoSP to keep a failed submission for
 * one later retry. Passing null resubmits the stored copy, and a success clears it.
 */
package com.meizu.gamesdk.online.common.event.role;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.meizu.gamesdk.http.IHttpStringListener;
import com.meizu.gamesdk.http.UrlRequest;
import com.meizu.gamesdk.model.model.GameRoleInfo;

import java.util.Map;

@SuppressWarnings("all")
public class RoleInfoRequest {
  public static final String TAG = RoleInfoRequest.class.getSimpleName();

  /**
   * 提交用户信息
   *
   * @param context
   * @param gameRoleInfo 为 null 时提交上次保存的角色信息
   */
  public static void sumbit(final Context context, final Bundle gameRoleInfo) {
    final Map<String, String> params;
    if (gameRoleInfo == null) {
      // 提交上次未提交成功、已保存的角色信息
      params = RoleInfoSP.getRoleInfoParams(context);
    } else {
      params = GameRoleInfo.getParamsMap(gameRoleInfo);
    }
    // An empty map, such as when nothing is stored, sends no request at all.
    if (params.size() > 0) {
      // The uid entry of the params is appended to the path.
      String url = "https://sdk-store.example/game/submit/userinfo/"
          + params.get("uid");
      new UrlRequest().httpsPost(
          url,
          params,
          new IHttpStringListener() {
            @Override
            public void success(String response) {
              Log.i(TAG, "submit role info success by jar");
              RoleInfoSP.clear(context);
            }

            @Override
            public void fail(int code, String msg) {
              Log.i(
                  TAG,
                  "submit role info fail by jar " + "code: " + code + " " + "msg: " + msg);
              // A fresh submission that fails is stored for retry; a failed retry of the stored
              // copy drops it, so stored data gets one retry.
              if (gameRoleInfo != null) {
                RoleInfoSP.save(context, gameRoleInfo);
              } else {
                RoleInfoSP.clear(context);
              }
            }
          });
    }
  }
}
