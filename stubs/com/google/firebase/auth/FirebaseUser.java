/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt here): a user held in memory by
 * FirebaseAuth, with the provider accounts linked to it.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseUser {

    private final FirebaseAuth mAuth;
    private final String mUid;
    // provider ID -> the provider's account
    final Map<String, String> mLinkedAccounts = new HashMap<String, String>();
    private String mIdToken = null;

    FirebaseUser(FirebaseAuth auth, String uid) {
        mAuth = auth;
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }

    /**
     * The user's ID token; a forced refresh issues a new one.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (mIdToken == null || forceRefresh) {
            mIdToken = mUid + "." + UUID.randomUUID().toString().replace("-", "");
        }
        return Task.forResult(new GetTokenResult(mIdToken));
    }

    /**
     * Fails with ERROR_CREDENTIAL_ALREADY_IN_USE when another user holds that account.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        FirebaseUser holder = mAuth.findUser(credential);
        if (holder != null && holder != this) {
            return Task.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account."));
        }
        mLinkedAccounts.put(credential.getProvider(), credential.getAccountKey());
        return Task.forResult(new AuthResult(this));
    }

    public Task<AuthResult> unlink(String provider) {
        if (mLinkedAccounts.remove(provider) == null) {
            return Task.forException(new IllegalStateException("User was not linked to an account with the given provider."));
        }
        return Task.forResult(new AuthResult(this));
    }
}
