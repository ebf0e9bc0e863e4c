/*
 * Finds a method by walking the wrapped object's class and then its superclasses; interfaces are
 * not searched. A method matches when its name is equal, its parameter count is equal and each
 * non-null argument is an instance of the parameter type, with boxed arguments matching primitive
 * parameters. The first match is invoked even if it is private. Its result is wrapped again and
 * can be read with get.
 */
package com.meizu.gamesdk.reflect;

import java.lang.reflect.Method;

/**
 * Calls methods by name on a wrapped object. Every failure is thrown as a ReflectException.
 */
public class Reflect {

    public final Object object;

    private Reflect(Object object) {
        this.object = object;
    }

    public static Reflect on(Object object) {
        return new Reflect(object);
    }

    /**
     * Calls the first public or declared method of that name whose parameters take args. A void
     * method gives back this Reflect, so calls can be chained.
     */
    public Reflect call(String name, Object... args) throws ReflectException {
        // The subclass is searched first, so an override is found before the method it overrides.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    try {
                        method.setAccessible(true);
                        Object result = method.invoke(object, args);
                        // A non-void result is wrapped in a new Reflect, and get reads it back
                        // out.
                        return method.getReturnType() == void.class ? this : on(result);
                    } catch (Exception e) {
                        // An exception thrown by the invoked method arrives as an
                        // InvocationTargetException, so the method's own exception is the cause of
                        // that cause.
                        throw new ReflectException(e);
                    }
                }
            }
        }
        throw new ReflectException("no method " + name + " on " + object.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument matches any parameter type. call("setCount", 3) matches
            // setCount(int) because the Integer 3 is an instance of wrap(int).
            if (args[i] != null && !wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        // Parameter types are never void, so char is the only primitive left.
        return Character.class;
    }
}
