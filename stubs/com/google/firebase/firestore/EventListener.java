/*
 * Stand-in for Cloud Firestore (not served on the registries here): a small working store in
 * memory, see FirebaseFirestore.
 */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
