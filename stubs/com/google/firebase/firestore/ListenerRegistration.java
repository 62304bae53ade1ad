/*
 * Stand-in for Cloud Firestore (not served on the registries here): a small working store in
 * memory, see FirebaseFirestore.
 */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
