package org.obdezo.agility.field;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class FieldUtils {

    private FieldUtils() {
    }

    /**
     * The fields declared by the object's own class (private ones too, none of its superclasses),
     * name to String.valueOf(value); @Ignore fields and null values are left out.
     */
    public static Map<String, String> obj2Map(Object object) {
        Map<String, String> map = new HashMap<String, String>();
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isSynthetic() || field.isAnnotationPresent(Ignore.class)) {
                continue;
            }
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value != null) {
                map.put(field.getName(), String.valueOf(value));
            }
        }
        return map;
    }
}
