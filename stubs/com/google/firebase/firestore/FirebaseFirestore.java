/*
 * Stand-in for Cloud Firestore (not served on the registries here): a small working store in
 * memory for the life of the process. Collections are addressed by their path; a document added
 * with CollectionReference.add gets an ID that sorts after the ones before it.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Collections are ID-sorted maps, and changes are pushed to listeners on exactly the same path on
 * the main thread. Only add() raises events, and there is no server, persistence or offline cache.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore sInstance = null;

    private final Map<String, TreeMap<String, Map<String, Object>>> mCollections = new HashMap<String, TreeMap<String, Map<String, Object>>>();
    private final List<Listener> mListeners = new ArrayList<Listener>();
    private long mNextId = 0;

    public static synchronized FirebaseFirestore getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseFirestore();
        }
        return sInstance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized TreeMap<String, Map<String, Object>> documents(String path) {
        TreeMap<String, Map<String, Object>> documents = mCollections.get(path);
        if (documents == null) {
            documents = new TreeMap<String, Map<String, Object>>();
            mCollections.put(path, documents);
        }
        return documents;
    }

    synchronized String addDocument(String path, Map<String, Object> data) {
        mNextId += 1;
        // Firestore auto-IDs are 20 random characters with no creation order; here the counter
        // values 1, 2, … become 00000000000000000001, 00000000000000000002 and so on.
        String id = String.format("%020d", mNextId);
        documents(path).put(id, new HashMap<String, Object>(data));
        for (Listener listener : new ArrayList<Listener>(mListeners)) {
            if (listener.mQuery.mPath.equals(path)) {
                listener.update(false);
            }
        }
        return id;
    }

    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> eventListener) {
        final Listener listener = new Listener(query, eventListener);
        mListeners.add(listener);
        listener.update(true);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                synchronized (FirebaseFirestore.this) {
                    mListeners.remove(listener);
                }
            }
        };
    }

    private class Listener {
        final Query mQuery;
        final EventListener<QuerySnapshot> mEventListener;
        List<QueryDocumentSnapshot> mLast = new ArrayList<QueryDocumentSnapshot>();

        Listener(Query query, EventListener<QuerySnapshot> eventListener) {
            mQuery = query;
            mEventListener = eventListener;
        }

        void update(boolean first) {
            List<QueryDocumentSnapshot> documents = mQuery.run();
            List<DocumentChange> changes = Query.diff(mLast, documents);
            mLast = documents;
            if (!first && changes.isEmpty()) {
                return;
            }
            final QuerySnapshot snapshot = new QuerySnapshot(documents, changes);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    synchronized (FirebaseFirestore.this) {
                        if (!mListeners.contains(Listener.this)) {
                            return;
                        }
                    }
                    mEventListener.onEvent(snapshot, null);
                }
            });
        }
    }
}
