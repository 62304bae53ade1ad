/*
 * Stand-in for Cloud Firestore (not served on the registries here): a small working store in
 * memory, see FirebaseFirestore.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, null, -1);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(mFirestore, mPath + "/" + documentPath);
    }

    /**
     * Adds a document under a new ID, as the game's server writes messages, and tells the
     * listeners of this collection.
     */
    public Task<DocumentReference> add(Map<String, Object> data) {
        String id = mFirestore.addDocument(mPath, data);
        return Task.forResult(document(id));
    }
}
