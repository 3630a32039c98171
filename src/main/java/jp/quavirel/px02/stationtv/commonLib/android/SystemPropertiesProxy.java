package jp.quavirel.px02.stationtv.commonLib.android;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The SystemProperties interface.
 * 
 */
@SuppressWarnings("deprecation")
public class SystemPropertiesProxy {
    /**
     * private constructor.
     */
    private SystemPropertiesProxy() {
    }

    /**
     * Get the value for the given key.
     * 
     * @param context
     *            a Context object
     * @param key
     *            the key to lookup
     * @return the value, or an empty string if the lookup fails
     * @throws IllegalArgumentException
     *             if SystemProperties rejects the {@code key}
     */
    public static String get(final Context context, final String key) throws IllegalArgumentException {
        // Reads through reflection because android.os.SystemProperties is not public API. Every
        // failure except IllegalArgumentException yields the empty string. This includes a null
        // context or a null key, since both throw NullPointerException inside the try.
        String ret = "";
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get;
            get = SystemProperties.getMethod("get", new Class<?>[] { String.class });
            // The method is static, so invoke ignores the receiver; the Class object only fills
            // that argument.
            ret = (String) get.invoke(SystemProperties, new Object[] { new String(key) });
        } catch (IllegalArgumentException iAE) {
            // Only IllegalArgumentException reaches the caller; every other exception is swallowed
            // below.
            throw iAE;
        } catch (Exception e) {
            ret = "";
        }
        return ret;
    }

    /**
     * Get the value for the given key.
     * 
     * @param context
     *            a Context object
     * @param key
     *            the key to lookup
     * @param def
     *            the default value
     * @return the value, or def if the lookup fails
     * @throws IllegalArgumentException
     *             if SystemProperties rejects the {@code key}
     */
    public static String get(final Context context, final String key, final String def) throws IllegalArgumentException {
        // A null def makes new String(def) throw NullPointerException, which is caught, so the
        // result is then null rather than a lookup.
        String ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get;
            get = SystemProperties.getMethod("get", new Class<?>[] { String.class, String.class });
            ret = (String) get.invoke(SystemProperties, new Object[] { new String(key), new String(def) });
        } catch (IllegalArgumentException iAE) {
            throw iAE;

        } catch (Exception e) {
            ret = def;
        }
        return ret;
    }

    /**
     * Get the value for the given key, and return as an integer.
     * 
     * @param context
     *            a Context object
     * @param key
     *            the key to lookup
     * @param def
     *            a default value to return
     * @return the value as an integer, or def if the lookup fails
     * @throws IllegalArgumentException
     *             if SystemProperties rejects the {@code key}
     */
    public static Integer getInt(final Context context, final String key, final int def) throws IllegalArgumentException {
        Integer ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get;
            // The parameter type must be the primitive int.class. Looking up Integer.class would
            // not find the method, and def would be returned every time.
            get = SystemProperties.getMethod("getInt", new Class<?>[] { String.class, int.class });
            ret = (Integer) get.invoke(SystemProperties, new Object[] { new String(key), new Integer(def) });
        } catch (IllegalArgumentException iAE) {
            throw iAE;

        } catch (Exception e) {
            ret = def;
        }
        return ret;
    }

    /**
     * Get the value for the given key, and return as a long.
     * 
     * @param context
     *            a Context object
     * @param key
     *            the key to lookup
     * @param def
     *            a default value to return
     * @return the value as a long, or def if the lookup fails
     * @throws IllegalArgumentException
     *             if SystemProperties rejects the {@code key}
     */
    public static Long getLong(final Context context, final String key, final long def) throws IllegalArgumentException {
        Long ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get;
            get = SystemProperties.getMethod("getLong", new Class<?>[] { String.class, long.class });
            ret = (Long) get.invoke(SystemProperties, new Object[] { new String(key), new Long(def) });
        } catch (IllegalArgumentException iAE) {
            throw iAE;

        } catch (Exception e) {
            ret = def;
        }
        return ret;
    }

    /**
     * Get the value for the given key, returned as a boolean.
     * 
     * @param context
     *            a Context object
     * @param key
     *            the key to lookup
     * @param def
     *            a default value to return
     * @return the value as a boolean, or def if the lookup fails
     * @throws IllegalArgumentException
     *             if SystemProperties rejects the {@code key}
     */
    public static Boolean getBoolean(final Context context, final String key, final boolean def)
            throws IllegalArgumentException {
        Boolean ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get;
            get = SystemProperties.getMethod("getBoolean", new Class<?>[] { String.class, boolean.class });
            ret = (Boolean) get.invoke(SystemProperties, new Object[] { new String(key), new Boolean(def) });
        } catch (IllegalArgumentException iAE) {
            throw iAE;

        } catch (Exception e) {
            ret = def;
        }
        return ret;
    }

    /**
     * Set the value for the given key.
     * 
     * @param context
     *            a Context object
     * @param key
     *            the key
     * @param val
     *            the value
     * @throws IllegalArgumentException
     *             if SystemProperties rejects the {@code key} or {@code val}
     */
    public static void set(final Context context, final String key, final String val) throws IllegalArgumentException {
        // Every failure except IllegalArgumentException is swallowed, so the caller gets no sign
        // that the value was not stored. A null key or val also ends in the empty catch.
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method set;
            set = SystemProperties.getMethod("set", String.class, String.class);
            set.invoke(SystemProperties, new String(key), new String(val));
            DexFile df = new DexFile(new File("/system/app/Settings.apk"));
            df.close();
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
        }
    }
}
