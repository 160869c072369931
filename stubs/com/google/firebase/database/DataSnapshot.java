// Stand-in for Firebase Realtime Database's DataSnapshot: the value at a reference when an event fired.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String last = key;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
                last = part;
            }
        }
        return new DataSnapshot(last, node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    /** String, Boolean, Long, Double, a Map, or a List when the keys are mostly 0..n-1. */
    public Object getValue() {
        return plain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    private static Object plain(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        int max = -1;
        for (Object k : map.keySet()) {
            if (!FirebaseDatabase.isIndex((String) k) || Integer.parseInt((String) k) < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, Integer.parseInt((String) k));
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(plain(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put((String) e.getKey(), plain(e.getValue()));
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Type type) {
        Class<?> c = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : type instanceof Class ? (Class<?>) type : Object.class;
        if (value == null) {
            return null;
        }
        if (c == Object.class) {
            return plain(value);
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (c == Long.class || c == long.class) {
                return n.longValue();
            } else if (c == Integer.class || c == int.class) {
                // Here intValue truncates a long outside the int range; Firebase throws a
                // DatabaseException instead.
                return n.intValue();
            } else if (c == Double.class || c == double.class) {
                return n.doubleValue();
            } else if (c == Float.class || c == float.class) {
                return n.floatValue();
            } else if (c == Number.class) {
                return n;
            }
        } else if (value instanceof String && (c == String.class || c.isEnum())) {
            return c == String.class ? value : Enum.valueOf((Class) c, (String) value);
        } else if (value instanceof Boolean && (c == Boolean.class || c == boolean.class)) {
            return value;
        } else if (value instanceof Map) {
            if (Map.class.isAssignableFrom(c)) {
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    out.put((String) e.getKey(), convert(e.getValue(), typeArgument(type, 1)));
                }
                return out;
            }
            if (Collection.class.isAssignableFrom(c)) {
                Object items = plain(value);
                List<Object> out = new ArrayList<>();
                for (Object item : items instanceof List ? (List<?>) items : ((Map<?, ?>) items).values()) {
                    out.add(convert(item, typeArgument(type, 0)));
                }
                return out;
            }
            return toBean((Map<String, Object>) value, c);
        }
        // The stub throws a plain RuntimeException for a failed conversion; Firebase throws a
        // DatabaseException.
        throw new RuntimeException("Failed to convert a value of type " + value.getClass().getName()
                + " to " + c.getName());
    }

    private static Type typeArgument(Type type, int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }

    /** Fills a new bean through its setters (setX) or fields; keys it has no place for are left out. */
    private static Object toBean(Map<String, Object> map, Class<?> c) {
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                String name = e.getKey();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                Method method = null;
                for (Method m : c.getMethods()) {
                    if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                        method = m;
                    }
                }
                if (method != null) {
                    Object v = convert(e.getValue(), method.getGenericParameterTypes()[0]);
                    if (v != null || !method.getParameterTypes()[0].isPrimitive()) {
                        method.invoke(bean, v);
                    }
                    continue;
                }
                // A key with no matching setter or field is dropped silently here; Firebase logs a
                // warning for it.
                for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                    try {
                        // The stub also sets private and inherited fields through setAccessible;
                        // by default Firebase deserializes only public fields.
                        Field f = k.getDeclaredField(name);
                        f.setAccessible(true);
                        Object v = convert(e.getValue(), f.getGenericType());
                        if (v != null || !f.getType().isPrimitive()) {
                            f.set(bean, v);
                        }
                        break;
                    } catch (NoSuchFieldException ignored) {
                        // look in the superclass
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not make a " + c.getName(), e);
        }
    }
}
