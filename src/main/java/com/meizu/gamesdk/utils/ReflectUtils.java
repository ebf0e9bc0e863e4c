package com.meizu.gamesdk.utils;

import java.lang.reflect.Field;

public class ReflectUtils {

    /**
     * Throws when the class or the field does not exist.
     */
    public static Object getStaticField(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }
}
