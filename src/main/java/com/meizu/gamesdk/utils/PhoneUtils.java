/*
 * Supplies device details: a device name, a model string and a generated 15-digit identifier
 * ending in a check digit. The model depends on isSystemIndependent, which reads the app's
 * system_independent meta-data once and caches it in a static Boolean; when that is true the model
 * is reported as the constant All. The generated identifier is also cached statically after its
 * first use through getRandomIEI(Context).
 */
package com.meizu.gamesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.util.Random;

public class PhoneUtils {

    public static String sRandomIEI;// 为客户端生成的模拟的imei
    public static String sPhoneSn;
    /**
     * Null means not yet read; isSystemIndependent replaces it with a definite value on its first
     * call.
     */
    public static Boolean sSystemIndependent = null;
    public static final String REQUEST_MODEL_NAME = "All";
    public static final String REQUEST_SYSTEM_VERSION = "All";

    /**
     * 获取手机设备名
     *
     * @return device name
     */
    public static String getDevice() {
        return Build.DEVICE;
    }

    /**
     * 获取手机型号
     *
     * @return device model
     */
    public static final String getDeviceModel(Context context) {
        if (isSystemIndependent(context)) {
            return REQUEST_MODEL_NAME;
        } else {
            return getDeviceModel();
        }
    }

    /**
     * 获取手机IEI码
     *
     * @return IEI number
     */
    public static String getRandomIEI(Context context) {
        // Generated on first use, then the same value is returned while the static field holds it.
        if (TextUtils.isEmpty(sRandomIEI)) sRandomIEI = getRandomIEI();
        return sRandomIEI;
    }

    /**
     * 是否有外接存储设备——sd卡
     *
     * @return true 有， false，没有
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSystemIndependent(Context context) {
        if (sSystemIndependent == null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName()
                        , PackageManager.GET_META_DATA);
                // Missing meta-data or any lookup failure leaves the field null, which the check
                // below turns into false, so the result is cached either way.
                if (info.metaData != null) {
                    sSystemIndependent = info.metaData.getBoolean("system_independent", false);
                    Log.d("MzUpdateComponent", "sSystemIndependent : " + sSystemIndependent);
                }
            } catch (Exception e) {
                Log.w("isSystemIndependent", e);
            }
            if (sSystemIndependent == null) {
                sSystemIndependent = false;
            }
        }
        return sSystemIndependent;
    }

    public static String getDeviceModel() {
        String model = null;

        // Reads MZ_MODEL from android.os.BuildExt by reflection only when the RomUtils check
        // returns false; a failure or an empty value falls back to Build.MODEL.
        if (!RomUtils.isFlymeRom()) {
            try {
                model = (String) ReflectUtils.getStaticField("android.os.BuildExt", "MZ_MODEL");
            } catch (Exception e) {
                model = null;
            }
        }
        if (TextUtils.isEmpty(model)) model = Build.MODEL;
        return model;
    }

    public static String getRandomIEI() {
        String s = "";
        int min = 1000000;
        int max = 9000000;

        Random random = new Random();
        // nextInt(9000000) + 1000000 gives 1000000..9999999, always seven digits, so the two draws
        // form a 14-digit string.
        s += (random.nextInt(max) + min);
        s += (random.nextInt(max) + min);

        // 按Luhn算法计算校验位
        char[] digits = s.toCharArray();
        int evenSum = 0;
        int oddSum = 0;

        // Even indexes add as they are; odd indexes are doubled and the digits of the product
        // summed, e.g. 7 becomes 14 and adds 1+4=5. With 14 digits the last one, index 13, is
        // doubled.
        for (int i = 0; i < digits.length; ++i) {
            int digit = Integer.parseInt(digits[i] + "");
            if (i % 2 == 0) {
                evenSum += digit;
            } else {
                digit = digit * 2;
                oddSum += digit / 10 + digit % 10;
            }
        }

        int check = evenSum + oddSum;
        // The check digit makes the total a multiple of 10: a sum of 47 gives 3, and a sum of 50
        // gives 0.
        if (check % 10 != 0) {
            check = 10 - check % 10;
        } else {
            check = 0;
        }

        s = s + check;
        return s;
    }
}
