/*
 * Stand-in for Cloud Firestore (not served on the registries here): a small working store in
 * memory, see FirebaseFirestore.
 */
package com.google.firebase.firestore;

public class DocumentReference {

    private final FirebaseFirestore mFirestore;
    private final String mPath;

    DocumentReference(FirebaseFirestore firestore, String path) {
        mFirestore = firestore;
        mPath = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(mFirestore, mPath + "/" + collectionPath);
    }
}
