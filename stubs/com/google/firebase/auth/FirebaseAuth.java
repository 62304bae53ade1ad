/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt here). Users live in memory for the
 * life of the process: an anonymous sign-in makes a new user with a fresh uid, a credential
 * sign-in finds the user linked to that account or makes one linked to it.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth sInstance = null;

    private final List<FirebaseUser> mUsers = new ArrayList<FirebaseUser>();
    private FirebaseUser mCurrentUser = null;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        mCurrentUser = newUser();
        return Task.forResult(new AuthResult(mCurrentUser));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = findUser(credential);
        if (user == null) {
            user = newUser();
            user.mLinkedAccounts.put(credential.getProvider(), credential.getAccountKey());
        }
        mCurrentUser = user;
        return Task.forResult(new AuthResult(user));
    }

    public void signOut() {
        mCurrentUser = null;
    }

    FirebaseUser findUser(AuthCredential credential) {
        for (FirebaseUser user : mUsers) {
            if (credential.getAccountKey().equals(user.mLinkedAccounts.get(credential.getProvider()))) {
                return user;
            }
        }
        return null;
    }

    private FirebaseUser newUser() {
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").substring(0, 28));
        mUsers.add(user);
        return user;
    }
}
