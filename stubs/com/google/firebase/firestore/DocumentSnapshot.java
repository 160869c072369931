// Stand-in for Firestore's DocumentSnapshot: a copy of one document's fields (null when it does not exist).
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DocumentSnapshot {

    final DocumentReference ref;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        this.ref = ref;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return ref.getId();
    }

    public Map<String, Object> getData() {
        return data == null ? null : FirebaseFirestore.copy(data);
    }

    public Object get(String field) {
        return data == null ? null : FirebaseFirestore.normalize(data.get(field));
    }

    public String getString(String field) {
        // A value that is not a String throws ClassCastException here; Firebase throws a
        // RuntimeException that names the field.
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    public Double getDouble(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.doubleValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    /** The fields put into a new object through its public setters (or public fields); null for a missing document. */
    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<String, Object> e : data.entrySet()) {
                fill(object, e.getKey(), FirebaseFirestore.normalize(e.getValue()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + valueType.getName(), e);
        }
    }

    private static void fill(Object object, String name, Object value) throws ReflectiveOperationException {
        for (Method method : object.getClass().getMethods()) {
            String n = method.getName();
            if (n.length() > 3 && n.startsWith("set") && method.getParameterCount() == 1
                    && (Character.toLowerCase(n.charAt(3)) + n.substring(4)).equals(name)) {
                Class<?> type = method.getParameterTypes()[0];
                if (value != null || !type.isPrimitive()) {
                    method.invoke(object, convert(value, type, name));
                }
                return;
            }
        }
        // A name with no setter or public field is skipped silently here; Firebase logs a warning
        // for it.
        for (Field field : object.getClass().getFields()) {
            if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(object, convert(value, field.getType(), name));
                }
                return;
            }
        }
    }

    private static Object convert(Object value, Class<?> type, String name) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            // A long outside the int range is truncated here; Firebase throws for values outside
            // the 32-bit range.
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Float.class || type == float.class) return n.floatValue();
            if (type == Short.class || type == short.class) return n.shortValue();
        }
        if (value instanceof Boolean && type == boolean.class) {
            return value;
        }
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + value.getClass().getName() + " to " + type.getSimpleName() + " (found in field '" + name + "')");
    }
}
