/*
 * Stand-in for Cloud Firestore (not served on the registries here): a small working store in
 * memory, see FirebaseFirestore.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class QueryDocumentSnapshot {

    private final String mId;
    final Map<String, Object> mData;

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        mId = id;
        mData = data;
    }

    public String getId() {
        return mId;
    }

    public Map<String, Object> getData() {
        return new HashMap<String, Object>(mData);
    }
}
