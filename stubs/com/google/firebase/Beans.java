// Maps objects to the plain values the Firebase stand-ins store (Map, List, String, Long, Double,
// Boolean, Date) and back, by public fields and bean getters/setters, as Firestore's toObject and
// the Realtime Database's getValue do.
package com.google.firebase;

import com.google.firebase.firestore.ServerTimestamp;
import java.lang.reflect.*;
import java.util.*;

public final class Beans {
    public static Object toPlain(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Date
                || o.getClass().getName().startsWith("com.google.firebase")) return o;
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Enum) return ((Enum<?>) o).name();
        // A Character becomes a one-letter String, while Firestore's mapper rejects characters.
        if (o instanceof Character) return o.toString();
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            // Non-string keys are turned into strings, while Firestore rejects maps whose keys are
            // not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.put(String.valueOf(e.getKey()), toPlain(e.getValue()));
            return m;
        }
        if (o instanceof Collection) o = ((Collection<?>) o).toArray();
        // Arrays are written as lists, while Firestore's mapper refuses arrays and asks for lists.
        if (o.getClass().isArray()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < Array.getLength(o); i++) l.add(toPlain(Array.get(o, i)));
            return l;
        }
        Map<String, Object> m = new TreeMap<>();
        try {
            for (Method g : o.getClass().getMethods()) {
                String n = g.getName();
                int p = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
                // @Exclude and @PropertyName are not read, so every public getter and field is
                // written under its own name, unlike Firestore's mapper.
                if (p == 0 || n.length() == p || g.getParameterCount() > 0 || Modifier.isStatic(g.getModifiers())
                        || g.getDeclaringClass() == Object.class) continue;
                String k = name(n.substring(p));
                Object v = g.invoke(o);
                m.put(k, v == null && stamped(o.getClass(), k, g) ? new Date() : toPlain(v));
            }
            for (Field f : o.getClass().getFields())
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) m.put(f.getName(), toPlain(f.get(o)));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return m;
    }

    // A null @ServerTimestamp property is written as the time of the write.
    private static boolean stamped(Class<?> c, String k, Method g) {
        if (g.isAnnotationPresent(ServerTimestamp.class)) return true;
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(k).isAnnotationPresent(ServerTimestamp.class);
            } catch (NoSuchFieldException e) {
            }
        }
        return false;
    }

    // getURL -> url, getfName -> fName: the leading capitals are lowered.
    private static String name(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    public static Object fromPlain(Object v, Type t) {
        Class<?> c = (Class<?>) (t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t instanceof Class ? t : Object.class);
        Type[] args = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments() : new Type[]{Object.class, Object.class};
        if (v == null) return c.isPrimitive() ? Array.get(Array.newInstance(c, 1), 0) : null;
        if (v instanceof Number && !c.isInstance(v)) {
            Number n = (Number) v;
            switch (c.getSimpleName().toLowerCase()) {
                // A long or double outside int range is cut down silently by intValue, while
                // Firestore throws for a number outside 32-bit range.
                case "int": case "integer": return n.intValue();
                case "long": return n.longValue();
                case "double": return n.doubleValue();
                case "float": return n.floatValue();
                case "short": return n.shortValue();
                case "byte": return n.byteValue();
            }
        }
        if (c == String.class) return v.toString();
        if (c.isEnum()) return Enum.valueOf((Class) c, v.toString());
        if (v instanceof Map && Map.class.isAssignableFrom(c)) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), fromPlain(e.getValue(), args[args.length - 1]));
            return m;
        }
        if (v instanceof List && c.isAssignableFrom(ArrayList.class)) {
            List<Object> l = new ArrayList<>();
            for (Object e : (List<?>) v) l.add(fromPlain(e, args[0]));
            return l;
        }
        if (!(v instanceof Map) || c.isInstance(v)) return v;
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object o = k.newInstance();
            next:
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                for (Method s : c.getMethods()) {
                    if (s.getParameterCount() == 1 && s.getName().startsWith("set") && name(s.getName().substring(3)).equals(e.getKey())) {
                        s.invoke(o, fromPlain(e.getValue(), s.getGenericParameterTypes()[0]));
                        continue next;
                    }
                }
                try {
                    Field f = c.getField((String) e.getKey());
                    f.set(o, fromPlain(e.getValue(), f.getGenericType()));
                } catch (NoSuchFieldException x) {
                }
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Orders stored values as Firestore does across types: null, booleans, numbers, dates, strings. */
    public static int compare(Object x, Object y) {
        int d = rank(x) - rank(y);
        if (d != 0 || x == null) return d;
        // Double.compare puts NaN after every number, while Firestore orders NaN before all other
        // numbers.
        if (x instanceof Number) return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        return x instanceof Comparable ? ((Comparable) x).compareTo(y) : 0;
    }

    public static int rank(Object x) {
        return x == null ? 0 : x instanceof Boolean ? 1 : x instanceof Number ? 2 : x instanceof Date ? 3 : x instanceof String ? 4 : 5;
    }
}
