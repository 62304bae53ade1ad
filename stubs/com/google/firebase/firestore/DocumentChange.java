/*
 * Stand-in for Cloud Firestore (not served on the registries here): a small working store in
 * memory, see FirebaseFirestore.
 */
package com.google.firebase.firestore;

public class DocumentChange {

    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final Type mType;
    private final QueryDocumentSnapshot mDocument;

    DocumentChange(Type type, QueryDocumentSnapshot document) {
        mType = type;
        mDocument = document;
    }

    public Type getType() {
        return mType;
    }

    public QueryDocumentSnapshot getDocument() {
        return mDocument;
    }
}
