/*
 * Stand-in for the Firebase Realtime Database client, a cloud service that cannot be had here.
 * A path into the in-memory tree that FirebaseDatabase holds.
 */
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    public DatabaseReference child(String pathString) {
        String joined = path;
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                joined = joined.isEmpty() ? key : joined + "/" + key;
            }
        }
        return new DatabaseReference(database, joined);
    }

    /** A new child whose key sorts after every earlier push. */
    public DatabaseReference push() {
        // Keys here are a dash and 16 hex digits of the clock. The real client makes 20-character
        // push ids.
        return child(database.nextPushKey());
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        database.write(this, value, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, false);
    }
}
