/*
 * Static reflection helpers that call methods and read or write fields regardless of access
 * modifiers. Every helper lets reflection exceptions propagate to the caller. Exceptions thrown by
 * the invoked method arrive wrapped in InvocationTargetException.
 */
package app.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * getDeclaredMethod finds only methods declared on the object's exact runtime class, not
     * inherited ones. returnType only fixes T; the cast is unchecked, so a wrong type fails at the
     * caller's assignment.
     */
    public static <T> T invokeMethod(Object obj, Class<T> returnType, String methodName, Class<?>[] paramsType, Object... params) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clz = obj.getClass();
        Method method = clz.getDeclaredMethod(methodName, paramsType);
        method.setAccessible(true);
        return (T) method.invoke(obj, params);
    }

    /**
     * Lets the caller name the declaring class, which reaches methods declared on a superclass of
     * obj.
     */
    public static Object invokeMethodOn(Object obj, String methodName, Class<?> clz, Class<?>[] paramsType, Object... params) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = clz.getDeclaredMethod(methodName, paramsType);
        method.setAccessible(true);
        return method.invoke(obj, params);
    }

    public static Object invokeDeclaredMethod(Object obj, String methodName, Class<?>[] paramsType, Object... params) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clz = obj.getClass();
        Method method = clz.getDeclaredMethod(methodName, paramsType);
        method.setAccessible(true);
        return method.invoke(obj, params);
    }

    /**
     * getMethod searches inherited public methods but no non-public ones, so no setAccessible is
     * needed.
     */
    public static Object invokePublicMethod(Object obj, String methodName, Class<?>[] paramsType, Object... params) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clz = obj.getClass();
        Method method = clz.getMethod(methodName, paramsType);
        return method.invoke(obj, params);
    }

    /**
     * Static call: invoke gets a null receiver. A null paramsType array is treated as no
     * parameters.
     */
    public static <T> T invokeStaticMethodTyped(Class<?> clz, Class<T> returnType, String methodName, Class<?>[] paramsType, Object... params) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = clz.getDeclaredMethod(methodName, paramsType);
        method.setAccessible(true);
        return (T) method.invoke(null, params);
    }

    public static Object invokeStaticMethod(Class<?> clz, String methodName, Class<?>[] paramsType, Object... params) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = clz.getDeclaredMethod(methodName, paramsType);
        method.setAccessible(true);
        return method.invoke(null, params);
    }

    /**
     * Reads a field declared on superClz, for fields a subclass instance inherits from that class.
     */
    public static Object getFieldFrom(Object obj, Class<?> superClz, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = superClz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    /**
     * Only fields declared on obj's exact runtime class are found.
     */
    public static Object getField(Object obj, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }

    public static void setField(Object obj, String fieldName, Object value) throws IllegalAccessException, NoSuchFieldException {
        Class<?> clz = obj.getClass();
        Field field = clz.getDeclaredField(fieldName);
        field.setAccessible(true);
        // A primitive field accepts a matching boxed value, which reflection unboxes.
        field.set(obj, value);
    }
}
