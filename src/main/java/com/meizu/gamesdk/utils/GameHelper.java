/*
 * Decides once, in initCarGameSetting, whether the app ships the asset auto_size_config.json, and
 * caches the answer in the static isCarGame flag. That flag stays false until initialization runs.
 */
package com.meizu.gamesdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GameHelper {

    public static Boolean isCarGame = false;

    /**
     * assets/auto_size_config.json
     */
    public static boolean hasConfigFile(Context context) {
        AssetManager assets = context.getAssets();
        String fileName = "auto_size_config.json";
        InputStream in;
        // The file is read line by line to the end, but the result depends only on whether opening
        // and reading succeed; any exception is logged and yields false.
        try {
            in = assets.open(fileName);
            // 用于读取文件类的对象
            BufferedReader bf = new BufferedReader(new InputStreamReader(in));
            StringBuilder stringBuilder = new StringBuilder();

            String line = null;
            // 读取一行数据赋值给变量line,并且让指针向下走一行
            while ((line = bf.readLine()) != null) {
                // append是写
                stringBuilder.append(line);
            }
            bf.close();
        } catch (Exception e) {
            Log.d("GameHelper", "hasConfigFile = " + e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Synchronized so concurrent initializations do not interleave; reads through isCarGame() are
     * not synchronized.
     */
    public synchronized static void initCarGameSetting(Context context) {
        isCarGame = hasConfigFile(context);
    }

    public static boolean isCarGame() {
        return isCarGame;
    }
}
