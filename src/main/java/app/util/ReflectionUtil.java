package app.util;

import java.lang.reflect.Field;

import kotlin.jvm.internal.Intrinsics;

public final class ReflectionUtil {
    /**
     * Reads a field declared on declaringClass itself, private ones included; inherited fields throw
     * NoSuchFieldException. The cast to T is unchecked.
     */
    public static final <T> T readField(String name, Class<?> declaringClass, Object target) throws NoSuchFieldException, IllegalAccessException {
        Intrinsics.checkParameterIsNotNull(target, "target");
        Field field = declaringClass.getDeclaredField(name);
        Intrinsics.checkExpressionValueIsNotNull(field, "field");
        field.setAccessible(true);
        Object value = field.get(target);
        if (!(value instanceof Object)) {
            value = null;
        }
        return (T) value;
    }
}
