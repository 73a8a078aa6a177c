// Stand-in for Firebase's DatabaseReference: a path in the stand-in database's one tree.
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String joined = path;
        for (String p : FirebaseDatabase.split(pathString)) joined = joined.isEmpty() ? p : joined + "/" + p;
        return new DatabaseReference(db, joined);
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return FirebaseDatabase.keyOf(path);
    }

    public void setValue(Object value) {
        db.write(path, FirebaseDatabase.normalize(value));
    }

    /** All the children in one change, as Firebase applies a multi-path update. */
    public void updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet())
            values.put(child(e.getKey()).path, FirebaseDatabase.normalize(e.getValue()));
        db.write(values);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final FirebaseDatabase.Watch w = new FirebaseDatabase.Watch(path, listener);
        synchronized (db) {
            w.last = FirebaseDatabase.copy(db.read(path));
            db.watches.add(w);
        }
        final Object first = w.last;
        FirebaseDatabase.post(() -> listener.onDataChange(new DataSnapshot(path, first)));
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Object now = FirebaseDatabase.copy(db.read(path));
        FirebaseDatabase.post(() -> listener.onDataChange(new DataSnapshot(path, now)));
    }

    /**
     * Runs doTransaction on the main thread as Firebase does: first on the locally cached value,
     * which only a listener at or above this location keeps (else null), then once more on the
     * stored value when the first run's value was out of date. A write to this location made
     * meanwhile (as by a set inside doTransaction) wins: the transaction is then not committed, as
     * Firebase reports a transaction overridden by a set.
     */
    public void runTransaction(final Transaction.Handler handler) {
        FirebaseDatabase.post(() -> {
            Transaction.Result result;
            DatabaseError error = null;
            Object input = db.cached(path) ? FirebaseDatabase.normalize(db.read(path)) : null;
            for (int run = 1; ; run++) {
                synchronized (db) {
                    db.transactionPath = path;
                    db.transactionOverridden = false;
                }
                try {
                    result = handler.doTransaction(new MutableData(input));
                } catch (RuntimeException e) {
                    result = Transaction.abort();
                    error = new DatabaseError(DatabaseError.USER_CODE_EXCEPTION, String.valueOf(e));
                } finally {
                    synchronized (db) {
                        db.transactionPath = null;
                    }
                }
                Object stored = FirebaseDatabase.normalize(db.read(path));
                if (run == 2 || db.transactionOverridden || !result.success || java.util.Objects.equals(input, stored))
                    break;
                input = stored;
            }
            boolean committed = false;
            if (db.transactionOverridden) {
                error = new DatabaseError(DatabaseError.OVERRIDDEN_BY_SET, "The transaction was overridden by a subsequent set");
            } else if (result.success) {
                db.write(path, result.value);
                committed = true;
            }
            handler.onComplete(error, committed, new DataSnapshot(path, FirebaseDatabase.copy(db.read(path))));
        });
    }
}
