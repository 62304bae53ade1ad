/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here). onActivityResult turns the
 * Facebook login's answer (the result of the activity LoginManager started: RESULT_OK with an
 * "access_token" extra, RESULT_OK with an "error" extra, or RESULT_CANCELED) into the registered
 * callback's onSuccess, onError or onCancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {

        private FacebookCallback<LoginResult> mCallback = null;

        public void setCallback(FacebookCallback<LoginResult> callback) {
            mCallback = callback;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LoginManager.REQUEST_CODE || mCallback == null) {
                return false;
            }
            String token = (data == null) ? null : data.getStringExtra("access_token");
            if (resultCode == Activity.RESULT_CANCELED) {
                mCallback.onCancel();
            } else if (token == null) {
                String error = (data == null) ? null : data.getStringExtra("error");
                mCallback.onError(new FacebookException(error == null ? "Login failed" : error));
            } else {
                AccessToken accessToken = new AccessToken(token);
                AccessToken.setCurrentAccessToken(accessToken);
                mCallback.onSuccess(new LoginResult(accessToken));
            }
            return true;
        }
    }
}
