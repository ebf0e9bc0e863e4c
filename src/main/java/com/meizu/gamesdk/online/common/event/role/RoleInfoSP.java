/*
 * Persists one role-info record as a JSON string under a single key in a private SharedPreferences
 * file, reads it back as a string map, and clears it. RoleInfoRequest saves here on a failed
 * submit and reads it when resubmitting.
 */
package com.meizu.gamesdk.online.common.event.role;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class RoleInfoSP {
  public static final String MAINSPNAME = "SP_role_info";

  public static final String KEY_ROLE_INFO = "key_role_info";

  public static boolean contains(Context context) {
    return getPreferences(context).contains(KEY_ROLE_INFO);
  }

  public static void save(Context context, Bundle gameRoleInfo) {
    if (gameRoleInfo != null) {
      JSONObject params = new JSONObject();
      // Every non-null value is stored as its String.valueOf text, so the original types are lost;
      // null values are skipped.
      for (String key : gameRoleInfo.keySet()) {
        try {
          Object value = gameRoleInfo.get(key);
          if (value != null) {
            params.put(key, String.valueOf(value));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      // apply writes asynchronously, and each save replaces the previous record.
      getEditor(context)
          .putString(KEY_ROLE_INFO, params.toString())
          .apply();
    }
  }

  public static Map<String, String> getRoleInfoParams(Context context) {
    Map<String, String> params = new HashMap<>();
    String roleJson = getPreferences(context).getString(KEY_ROLE_INFO, "");
    if (!TextUtils.isEmpty(roleJson)) {
      // Malformed JSON is caught and logged; keys read before the error stay in the returned map,
      // and otherwise the map is empty.
      try {
        JSONObject roleJsonObj = new JSONObject(roleJson);
        Iterator<String> keys = roleJsonObj.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          params.put(key, String.valueOf(roleJsonObj.get(key)));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return params;
  }

  public static void clear(Context context) {
    if (contains(context)) {
      // Clears every key in the file, not only KEY_ROLE_INFO.
      getEditor(context).clear().apply();
    }
  }

  public static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences(MAINSPNAME, Context.MODE_PRIVATE);
  }

  public static SharedPreferences.Editor getEditor(Context context) {
    return getPreferences(context).edit();
  }
}
