// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-process tree of FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** A reference below this one; the child path may hold several '/'-separated segments. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) childPath.add(segment);
        }
        return new DatabaseReference(database, childPath);
    }

    /** A new child location whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(database.newKey());
    }

    public String getKey() {
        return path.get(path.size() - 1);
    }

    /** Stores a bean here, through its getters. */
    public void setValue(Object value) {
        database.setValue(path, value);
    }

    /** The whole tree lives in this process, so every node is always held locally. */
    public void keepSynced(boolean keepSynced) {
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildEventListener(path, listener);
        return listener;
    }

    /** Stops the listener added here: it hears of no child from now on. */
    public void removeEventListener(ChildEventListener listener) {
        database.removeChildEventListener(path, listener);
    }
}
