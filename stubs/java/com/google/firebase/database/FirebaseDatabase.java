// Stand-in for Firebase Realtime Database (not served here): the whole "server" is one tree kept
// in this process, shared by every getInstance(). Listeners and transactions run on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final TreeMap<String, Object> root = new TreeMap<>();
    final List<Watch> watches = new ArrayList<>();
    String transactionPath;
    boolean transactionOverridden;
    private long lastPushTime;

    static class Watch {
        final String path;
        final ValueEventListener listener;
        Object last;

        Watch(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            // Unlike Firebase, the first instance is filled from a firebase-seed.json resource
            // when the app packages one, and a seed that fails to parse throws
            // IllegalStateException.
            try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-seed.json")) {
                if (in != null)
                    instance.write("", fromJson(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())));
            } catch (Exception e) {
                throw new IllegalStateException("bad firebase-seed.json", e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    synchronized String pushKey() {
        // Keys here are a dash and 19 digits of a microsecond counter that rises by at least one
        // each call, unlike Firebase's 20-character keys of encoded time and random characters;
        // both sort in creation order.
        lastPushTime = Math.max(lastPushTime + 1, System.currentTimeMillis() * 1000);
        return "-" + String.format("%019d", lastPushTime);
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/"))
            if (!p.isEmpty()) parts.add(p);
        return parts;
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String p : split(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(p);
        }
        return node == root && root.isEmpty() ? null : node;
    }

    /** Whether a listener keeps this location in the local cache. */
    synchronized boolean cached(String path) {
        for (Watch w : watches)
            if (w.path.isEmpty() || (path + "/").startsWith(w.path + "/")) return true;
        return false;
    }

    synchronized void write(String path, Object value) {
        write(java.util.Collections.singletonMap(path, value));
    }

    /** Writes normalised values by path in one change, then tells each listener once. */
    synchronized void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) apply(e.getKey(), e.getValue());
        for (final Watch w : new ArrayList<>(watches)) {
            final Object now = copy(read(w.path));
            if (!Objects.equals(now, w.last)) {
                w.last = now;
                post(() -> w.listener.onDataChange(new DataSnapshot(w.path, now)));
            }
        }
    }

    /** Sets one value (null deletes) and drops the parents it empties. */
    @SuppressWarnings("unchecked")
    private void apply(String path, Object value) {
        List<String> parts = split(path);
        if (transactionPath != null && overlaps(path, transactionPath))
            transactionOverridden = true;
        if (parts.isEmpty()) {
            // A value other than a map written at the root only clears the tree here, whereas
            // Firebase stores that value at the root.
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
        } else {
            List<TreeMap<String, Object>> chain = new ArrayList<>();
            TreeMap<String, Object> node = root;
            for (int i = 0; i < parts.size() - 1; i++) {
                chain.add(node);
                Object next = node.get(parts.get(i));
                if (!(next instanceof TreeMap)) {
                    if (value == null) return;
                    next = new TreeMap<String, Object>();
                    node.put(parts.get(i), next);
                }
                node = (TreeMap<String, Object>) next;
            }
            chain.add(node);
            if (value == null) node.remove(parts.get(parts.size() - 1));
            else node.put(parts.get(parts.size() - 1), value);
            for (int i = chain.size() - 1; i > 0 && chain.get(i).isEmpty(); i--)
                chain.get(i - 1).remove(parts.get(i - 1));
        }
    }

    static String keyOf(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    static boolean overlaps(String a, String b) {
        return a.isEmpty() || b.isEmpty() || (a + "/").startsWith(b + "/") || (b + "/").startsWith(a + "/");
    }

    /** Keeps values as Firebase does: whole numbers as Long, maps as sorted nodes, beans as maps. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        TreeMap<String, Object> node = new TreeMap<>();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object n = normalize(e.getValue());
                if (n != null) node.put(String.valueOf(e.getKey()), n);
            }
        } else {
            try {
                for (Method m : v.getClass().getMethods()) {
                    String n = m.getName();
                    if (m.getParameterTypes().length > 0 || Modifier.isStatic(m.getModifiers())
                            || m.isAnnotationPresent(Exclude.class) || n.equals("getClass")) continue;
                    String prop = n.startsWith("get") && n.length() > 3 ? n.substring(3)
                            : n.startsWith("is") && n.length() > 2 ? n.substring(2) : null;
                    if (prop == null) continue;
                    Object value = normalize(m.invoke(v));
                    if (value != null)
                        node.put(Character.toLowerCase(prop.charAt(0)) + prop.substring(1), value);
                }
                for (Field f : v.getClass().getFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Exclude.class)) continue;
                    Object value = normalize(f.get(v));
                    if (value != null) node.put(f.getName(), value);
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Cannot serialize " + v.getClass().getName(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    /** A copy for a reader: nodes as HashMap, as the app casts them. */
    static Object copy(Object v) {
        // Nodes always come back as HashMap here, even those with integer keys that Firebase would
        // return as a List because they look like an array.
        if (!(v instanceof Map)) return v;
        java.util.HashMap<String, Object> m = new java.util.HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }

    static Object fromJson(Object json) throws Exception {
        if (!(json instanceof JSONObject)) return normalize(json);
        TreeMap<String, Object> m = new TreeMap<>();
        for (Iterator<String> it = ((JSONObject) json).keys(); it.hasNext(); ) {
            String k = it.next();
            m.put(k, fromJson(((JSONObject) json).get(k)));
        }
        return m;
    }
}
