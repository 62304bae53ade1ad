/*
 * Connects a JavaScript game layer, reached through JSBridge, to Firebase Authentication
 * (anonymous or Facebook sign-in, and Facebook linking and unlinking), to LINE Login and to
 * Firestore message collections. onCreate must run first, because it builds the auth, Firestore,
 * Facebook and LINE objects that the other methods read. The host activity must also pass its
 * results to onActivityResult, or the Facebook and LINE flows never finish. Static flags, read by
 * the single Facebook callback, choose between sign-in and linking, and they hold a link or
 * sign-in back until an unlink ends. Firestore reads need setMessage first, and each result goes
 * out as a Gson JSON array, flagged false for one-time reads and true for live updates.
 */
package com.fensaria.utils;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fensaria.queen.base.aos.BuildConfig;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.JSBridge;

/**
 * Fields start empty and are filled by onCreate, not at construction, so a fresh instance has no
 * auth, Firestore or callback objects until onCreate runs.
 */
public class FirebaseHelper {
    public static final String TAG = "FirebaseHelper";

    /**
     * Type codes taken by login, checkLink, continueLink, unLink and continueLogin. Only login
     * handles the anonymous code, and continueLink, unLink and continueLogin act only on the
     * Facebook code. Any other value is silently ignored.
     */
    public static final int LOGIN_TYPE_ANONYMOUS = 1;
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    public static final int LOGIN_TYPE_LINE = 3;

    /**
     * Host activity. It is the context for SDK calls and the launcher for LINE's login screen, and
     * it owns the Firebase completion listeners so they are dropped when it stops.
     */
    private AppActivity mActivity;

    private static FirebaseHelper mInstance;

    // Firebase
    private FirebaseAuth mAuth;
    /**
     * Cached signed-in user. It is read in onCreate and refreshed after each successful sign-in,
     * link or unlink. getCurrentUserUid, getCurrentIDToken and getLinkIDToken read this copy
     * instead of asking FirebaseAuth again.
     */
    private FirebaseUser mCurrentUser;
    private FirebaseFirestore mFirebaseFirestore;

    // Facebook
    private CallbackManager mCallbackManager;

    // Line
    private static LineApiClient lineApiClient;
    /**
     * Two distinct request codes let onActivityResult tell a LINE sign-in (500) from a LINE link
     * check (501), since both open the same login screen.
     */
    private static final int LINE_REQUEST_CODE = 500;
    private static final int LINE_LINK_CODE = 501;

    /**
     * The instance is created on the first call and reused afterwards. The null check is not
     * synchronized, so calls are expected from one thread.
     */
    public static FirebaseHelper getInstance() {
        if (mInstance == null) {
            mInstance = new FirebaseHelper();
        }

        return mInstance;
    }

    public void onCreate(AppActivity activity) {
        mActivity = activity;

        // Firebase
        mAuth = FirebaseAuth.getInstance();
        // Picks up a session that FirebaseAuth kept from an earlier run, so a returning user
        // already has a UID before login is called.
        mCurrentUser = mAuth.getCurrentUser();
        mFirebaseFirestore = FirebaseFirestore.getInstance();

        initFacebookLogin();
        // Runs after mActivity is assigned at the top of this method, because the LINE client is
        // built from that activity's application context.
        initLineLogin();
    }

    public String getCurrentUserUid() {
        // Returns an empty string, not null, when no user is cached, for example after
        // logout(true) clears the field.
        String userUid = "";

        if ( mCurrentUser != null ) {
            userUid = mCurrentUser.getUid();
        }

        Log.d(TAG, "GetCurrentUserUid: " + userUid);

        return userUid;
    }

    public void getCurrentIDToken() {
        if ( mCurrentUser != null ) {
            // Passing true forces a new ID token from the server instead of a cached one. The
            // result reaches JavaScript later, through onLoginSuccess or onLoginFailed, and not as
            // a return value.
            mCurrentUser.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                String idToken = task.getResult().getToken();

                                JSBridge.onLoginSuccess(idToken);
                            } else {
                                JSBridge.onLoginFailed(task.getException().toString());
                            }
                        }
                    });
        } else {
            // With no cached user, the failure is reported at once, with the fixed string "error0"
            // as its message.
            JSBridge.onLoginFailed("error0");
        }
    }

    /**
     * Same token fetch as getCurrentIDToken but reported through the link callbacks. It runs after
     * a successful Facebook link, so JavaScript gets a token for the linked account.
     */
    public void getLinkIDToken() {
        if ( mCurrentUser != null ) {
            mCurrentUser.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                String idToken = task.getResult().getToken();

                                JSBridge.onLinkSuccess(idToken);
                            } else {
                                JSBridge.onLinkFailed(task.getException().toString());
                            }
                        }
                    });
        } else {
            JSBridge.onLinkFailed("error0");
        }
    }


    /**
     * Returns the current LINE session's token. It returns an empty string when onCreate has not
     * built the client, or when the SDK reports no valid token; in that second case the error data
     * is logged.
     */
    public String getLineAccessToken() {
        if (lineApiClient != null) {
            if (lineApiClient.getCurrentAccessToken().isSuccess()) {
                return lineApiClient.getCurrentAccessToken().getResponseData().getTokenString();
            }
            else {
                Log.i("LINE AccessToken error",lineApiClient.getCurrentAccessToken().getErrorData().toString());
            }
        }
        return "";
    }

    /**
     * Steers the shared Facebook callback: false sends a finished Facebook login into Firebase
     * sign-in, and true sends it into linkWithFacebook. It also picks which JSBridge failure
     * method reports a cancel or error. login clears it and checkLink sets it.
     */
    private static boolean bIsLink = false;

    public void login(int type) {
        // Cleared before starting, so a Facebook result that follows an earlier checkLink is
        // treated as a sign-in and not as a link.
        bIsLink = false;

        // In the LINE case Firebase is never signed in; onActivityResult later passes the LINE
        // access token itself to onLoginSuccess.
        switch ( type ) {
            case LOGIN_TYPE_ANONYMOUS:
                Log.d(TAG, "Login: LOGIN_TYPE_ANONYMOUS");
                loginAnonymously();
                break;
            case LOGIN_TYPE_FACEBOOK:
                Log.d(TAG, "Login: LOGIN_TYPE_FACEBOOK");
                loginWithFacebook();
                break;
            case LOGIN_TYPE_LINE:
                Log.d(TAG, "Login: LOGIN_TYPE_LINE");
                loginWithLine();
                break;
        }
    }

    /**
     * LINE and Facebook sessions are always dropped. Firebase is signed out only when isFirebase
     * is true and a user is cached, so logout(false) keeps the Firebase UID while clearing the
     * social logins.
     */
    public void logout(boolean isFirebase) {
        if (lineApiClient != null) {
            lineApiClient.logout();
        }

        LoginManager.getInstance().logOut();

        if ( isFirebase && mCurrentUser != null ) {
            Log.d(TAG, "Logout");

            mAuth.signOut();
            mCurrentUser = null;
        }
    }

    private void initFacebookLogin() {
        // This manager must receive every activity result through onActivityResult, or none of the
        // callbacks below fire.
        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AuthCredential credential =
                        FacebookAuthProvider.getCredential(result.getAccessToken().getToken());

                // On sign-in success the cached user is refreshed before getCurrentIDToken reports
                // the token. The link branch does not use this credential; linkWithFacebook builds
                // its own from AccessToken.getCurrentAccessToken.
                if ( bIsLink == false ) {
                    mAuth.signInWithCredential(credential)
                            .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    if (task.isSuccessful()) {
                                        mCurrentUser = mAuth.getCurrentUser();

                                        getCurrentIDToken();
                                    } else {
                                        JSBridge.onLoginFailed(task.getException().toString());
                                    }
                                }
                            });
                }else{
                    linkWithFacebook();
                }
            }

            @Override
            public void onCancel() {
                if ( bIsLink == false ) {
                    JSBridge.onLoginFailed("FirebaseHelper LoginWithFacebook: cancel");
                }else{
                    JSBridge.onLinkFailed("Canceled");
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if ( bIsLink == false ) {
                    JSBridge.onLoginFailed(exception.toString());
                }else {
                    JSBridge.onLinkFailed(exception.toString());
                }
            }
        });
    }

    private void initLineLogin() {
        // This client is used only to read the current token and to log out; sign-in itself goes
        // through LineLoginApi in loginWithLine.
        lineApiClient = new LineApiClientBuilder(mActivity.getApplicationContext(), BuildConfig.LINE_ChannelID).build();
    }

    private void loginAnonymously() {
        // On success the cached user is refreshed first, because getCurrentIDToken reads that copy
        // and would otherwise report "error0" or the earlier user's token.
        mAuth.signInAnonymously()
                .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            mCurrentUser = mAuth.getCurrentUser();

                            getCurrentIDToken();
                        } else {
                            JSBridge.onLoginFailed(task.getException().toString());
                        }
                    }
                });
    }

    private void loginWithFacebook() {
        // Only opens the Facebook login screen. The outcome arrives later in the callback
        // registered by initFacebookLogin, with bIsLink false.
        LoginManager.getInstance().logInWithReadPermissions(mActivity,
                Arrays.asList("email", "public_profile"));
    }

    private void loginWithLine() {
        Log.d(TAG, "loginWithLine");
        try {
            // Any failure while building or starting the intent is only logged, so JavaScript gets
            // no login callback in that case.
            Intent loginIntent = LineLoginApi.getLoginIntent(mActivity.getApplicationContext(), BuildConfig.LINE_ChannelID,
                    new LineAuthenticationParams.Builder().scopes(Arrays.asList(Scope.PROFILE)).build());
            // The result comes back to the activity, which must pass it to onActivityResult with
            // LINE_REQUEST_CODE.
            mActivity.startActivityForResult(loginIntent, LINE_REQUEST_CODE);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Sets bIsLink before opening the provider's login screen, so the result is linked to the
     * signed-in Firebase user instead of being used to sign in. The anonymous code does nothing
     * here except set the flag.
     */
    public void checkLink(int type) {
        bIsLink = true;

        switch ( type ) {
            case LOGIN_TYPE_FACEBOOK:
                Log.d(TAG, "checkLink: LOGIN_TYPE_FACEBOOK");
                checkLinkWithFacebook();
                break;
            case LOGIN_TYPE_LINE:
                Log.d(TAG, "checkLink: LOGIN_TYPE_LINE");
                checkLinkWithLine();
                break;
        }
    }

    private void checkLinkWithFacebook() {
        // Same Facebook login as loginWithFacebook; only the bIsLink value set beforehand makes
        // the callback call linkWithFacebook.
        LoginManager.getInstance().logInWithReadPermissions(mActivity,
                Arrays.asList("email", "public_profile"));
    }

    private void checkLinkWithLine() {
        Log.d(TAG, "checkLinkWithLine");
        try {
            Intent loginIntent = LineLoginApi.getLoginIntent(mActivity.getApplicationContext(), BuildConfig.LINE_ChannelID,
                    new LineAuthenticationParams.Builder().scopes(Arrays.asList(Scope.PROFILE)).build());
            // No Firebase link is made for LINE; onActivityResult, under LINE_LINK_CODE, passes
            // the LINE access token to onLinkSuccess.
            mActivity.startActivityForResult(loginIntent, LINE_LINK_CODE);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Links the existing Facebook session without showing the login screen again, so a Facebook
     * access token from an earlier login must already exist.
     */
    public void continueLink(int type) {
        switch ( type ) {
            case LOGIN_TYPE_FACEBOOK:
                Log.d(TAG, "continueLink: LOGIN_TYPE_FACEBOOK");
                linkWithFacebook();
                break;
        }
    }

    private void linkWithFacebook() {
        // Linking has to wait until a pending unlink has finished
        if ( bIsUnlink == true ) {
            // Recorded so that the success branch of unLinkWithFacebook calls this method again
            // once the unlink finishes.
            bIsContinueLink = true;

            Log.d(TAG,"Wait Link");
            return;
        }

        AuthCredential credential =
                FacebookAuthProvider.getCredential(AccessToken.getCurrentAccessToken().getToken());

        // Needs a signed-in Firebase user and a current Facebook token. It reads the user from
        // mAuth, not from the cached field.
        mAuth.getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            mCurrentUser = mAuth.getCurrentUser();

                            getLinkIDToken();
                        } else if ( task.getException() instanceof FirebaseAuthUserCollisionException ) {
                            FirebaseAuthUserCollisionException exception = (FirebaseAuthUserCollisionException) task.getException();
                            Log.d(TAG, "exception message: " + exception);
                            Log.d(TAG, "exception getErrorCode: " + exception.getErrorCode());
                            // ERROR_CREDENTIAL_ALREADY_IN_USE is passed on as the string "17025";
                            // any other collision code is forwarded unchanged.
                            if ( "ERROR_CREDENTIAL_ALREADY_IN_USE".equals(exception.getErrorCode()) ) {
                                JSBridge.onLinkFailed("17025");
                            }else{
                                JSBridge.onLinkFailed(exception.getErrorCode());
                            }
                        } else {
                            // Other failures send the exception message, not its toString, so the
                            // JavaScript side gets the text without the exception class name.
                            String errorMessage = task.getException().getMessage();
                            Log.d(TAG, "error getException: " + task.getException().toString());
                            JSBridge.onLinkFailed(errorMessage);
                        }
                    }
                });
    }

    public void unLink(int type) {
        switch ( type ) {
            case LOGIN_TYPE_FACEBOOK:
                Log.d(TAG, "unLink: LOGIN_TYPE_FACEBOOK");
                unLinkWithFacebook();
                break;
        }
    }

    /**
     * Set while a Facebook unlink is in progress. linkWithFacebook and continueLoginWithFacebook
     * check it; instead of running, they set bIsContinueLink or bIsContinueLogin, and the unlink's
     * completion starts them.
     */
    private static boolean bIsUnlink = false;
    private static boolean bIsContinueLink = false;
    private static boolean bIsContinueLogin = false;

    private void unLinkWithFacebook() {
        bIsUnlink = true;

        // Removes the facebook.com provider from the current Firebase user, so a signed-in user is
        // required. Neither branch sends a result to JavaScript.
        mAuth.getCurrentUser().unlink("facebook.com")
                .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            mCurrentUser = mAuth.getCurrentUser();
                            bIsUnlink = false;

                            // Deferred work runs in a fixed order, a waiting link first and then a
                            // waiting login; both run if both were asked for during the unlink.
                            if ( bIsContinueLink == true ) {
                                bIsContinueLink = false;

                                linkWithFacebook();
                            }

                            if ( bIsContinueLogin == true ) {
                                bIsContinueLogin = false;

                                continueLoginWithFacebook();
                            }
                        } else {
                            // Clearing the flag lets later link and login calls go ahead. However,
                            // a link or login deferred during this unlink is not started.
                            bIsUnlink = false;

                            Log.d(TAG, "error message: " + task.getException().getMessage());
                        }
                    }
                });
    }

    /**
     * Signs in to Firebase with the existing Facebook token, without the login screen, and reports
     * through onLoginSuccess or onLoginFailed.
     */
    public void continueLogin(int type) {
        switch ( type ) {
            case LOGIN_TYPE_FACEBOOK:
                Log.d(TAG, "continueLogin: LOGIN_TYPE_FACEBOOK");
                continueLoginWithFacebook();
                break;
        }
    }

    private void continueLoginWithFacebook() {
        // Same wait as in linkWithFacebook: the sign-in is recorded and run again by
        // unLinkWithFacebook after the unlink succeeds.
        if ( bIsUnlink == true ) {
            bIsContinueLogin = true;

            Log.d(TAG,"Wait Link");
            return;
        }

        AuthCredential credential =
                FacebookAuthProvider.getCredential(AccessToken.getCurrentAccessToken().getToken());

        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            mCurrentUser = mAuth.getCurrentUser();

                            getCurrentIDToken();
                        } else {
                            JSBridge.onLoginFailed(task.getException().toString());
                        }
                    }
                });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // Every result goes to the Facebook manager first, whatever its code. This needs onCreate
        // to have run so that mCallbackManager exists.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LINE_REQUEST_CODE) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            // On success JavaScript receives the LINE access token, not a Firebase ID token,
            // through the same onLoginSuccess used by the Firebase paths.
            switch (result.getResponseCode()) {
                case SUCCESS:
                    String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                    Log.i("LINE Login AccessToken", "received");
                    JSBridge.onLoginSuccess(accessToken);
                    break;
                case CANCEL:
                    Log.e("LINE Login ERROR","LINE Login Canceled by user.");
                    JSBridge.onLoginFailed("FirebaseHelper LoginWithLine: cancel");
                    break;
                default:
                    // Login FAILED!
                    Log.e("LINE Login ERROR", "Login FAILED!");
                    Log.e("LINE Login ERROR",result.getErrorData().toString());
                    JSBridge.onLoginFailed(result.getErrorData().getMessage());
            }
        }else if (requestCode == LINE_LINK_CODE) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            switch (result.getResponseCode()) {
                case SUCCESS:
                    String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                    Log.i("LINE Link AccessToken", "received");
                    JSBridge.onLinkSuccess(accessToken);
                    break;
                case CANCEL:
                    Log.e("LINE Link ERROR","LINE Login Canceled by user.");
                    JSBridge.onLinkFailed("Canceled");
                    break;
                default:
                    // Login FAILED!
                    Log.e("LINE Link ERROR",result.getErrorData().toString());
                    Log.e("LINE Link ERROR",result.getErrorData().getMessage());
                    // An access_denied error is reported as "Canceled", the same as the
                    // user-cancel case above.
                    if ("access_denied".equals(result.getErrorData().getMessage())){
                        JSBridge.onLinkFailed("Canceled");
                    }else{
                        JSBridge.onLoginFailed(result.getErrorData().getMessage());
                    }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Firebase Firestore
    // ---------------------------------------------------------------------------------------

    public void setDatabaseName(String dbName) {
    }

    /**
     * Root collection set by setMessage. Every get and onSnapshot method builds its path under it,
     * so setMessage must come first.
     */
    private CollectionReference mCollectionReference;

    public void setMessage(String databaseName) {
        // Example: setMessage("chat") followed by getCountryMessage(7, 3) reads the collection
        // chat/Country/7/3/3.
        mCollectionReference = FirebaseFirestore.getInstance().collection(databaseName);
    }
    
    // Serializes all documents in reverse iteration order
    private String QuerySnapshotToString(QuerySnapshot snapshot){
        Map<String, Object>[] objArray = new Map[snapshot.size()];

        // Fills the array from the end, so queries sorted newest first come out oldest first. With
        // three documents N0 (newest), N1 and N2, the loop writes N0 to index 2, N1 to 1 and N2 to
        // 0, giving [N2, N1, N0]. An empty snapshot gives [].
        int i = snapshot.size() - 1;
        for (QueryDocumentSnapshot document : snapshot) {
            objArray[i] = document.getData();
            i -= 1;
        }

        Gson gson = new Gson();
        return gson.toJson(objArray);
    }

    // Serializes only newly added documents, in reverse order
    private String QuerySnapshotToStringByAdd(QuerySnapshot snapshot){
        List<Map<String, Object>> mList = new ArrayList<>();
        // Modified and removed changes are skipped. On a listener's first snapshot every matching
        // document counts as ADDED, so the first event carries the whole current set and later
        // events carry only new documents.
        for (DocumentChange dc : snapshot.getDocumentChanges()) {
            switch (dc.getType()) {
                case ADDED:
                    mList.add(dc.getDocument().getData());
                    break;
            }
        }

        // Reversed to give the same oldest-first order as QuerySnapshotToString when the query
        // sorts newest first.
        Collections.reverse(mList);
        Object[] objArray = mList.toArray();
        // toArray returns Object[], so the list is copied into a Map array, giving Gson the same
        // array-of-objects input as QuerySnapshotToString.
        Map<String, Object>[] targetArray = Arrays.copyOf(objArray, objArray.length, Map[].class);
        Gson gson = new Gson();
        return gson.toJson(targetArray);
    }

    // ListenerRegistration
    private ListenerRegistration mListenerRegistrationCountry;
    /**
     * One registration per live listener, kept so the matching off method can stop it. Each off
     * method calls remove on its field, so it must follow the matching onSnapshot call.
     */
    private ListenerRegistration mListenerRegistrationPrivate;
    private ListenerRegistration mListenerRegistrationSystem;
    private ListenerRegistration mListenerRegistrationTip;
    private ListenerRegistration mListenerRegistrationWorld;
    private ListenerRegistration mListenerRegistrationActNotify;


    public void getCountryMessage(int playerID, int countryID) {
        // Reads the 100 newest documents by Timestamp once and sends them flagged false. A failure
        // is only logged, so JavaScript gets no callback then.
        mCollectionReference.document("Country").collection(Integer.toString(playerID))
                .document(Integer.toString(countryID)).collection(Integer.toString(countryID))
                .orderBy("Timestamp",Query.Direction.DESCENDING)
                .limit(100)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            String jsonArray = QuerySnapshotToString(task.getResult());

                            JSBridge.onCountryMessageUpdata(jsonArray, false);
                        }
                        else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    public void onSnapshotCountryMessage(int playerID, int countryID) {
        CollectionReference docRef = mCollectionReference.document("Country").collection(Integer.toString(playerID))
                .document(Integer.toString(countryID)).collection(Integer.toString(countryID));
        // Each event sends only documents added since the previous event, flagged true. Listen
        // errors are logged and nothing is sent.
        mListenerRegistrationCountry=docRef
                .orderBy("Timestamp",Query.Direction.DESCENDING)
                .limit(100)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot doc, @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    Log.w(TAG, "Listen failed.", e);
                    return;
                }

                JSBridge.onCountryMessageUpdata(QuerySnapshotToStringByAdd(doc),true);
            }
        });
    }

    public void offSnapshotCountryMessage() {
        // Valid only after onSnapshotCountryMessage has stored a registration; the field is nulled
        // once the listener is removed.
        mListenerRegistrationCountry.remove();
        mListenerRegistrationCountry=null;
    }


    public void getPrivateMessage(int playerID) {
        // Same one-time read as the country messages, but under Private/{playerID} with no country
        // level.
        mCollectionReference.document("Private").collection(Integer.toString(playerID))
                .orderBy("Timestamp",Query.Direction.DESCENDING)
                .limit(100)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            String jsonArray = QuerySnapshotToString(task.getResult());

                            JSBridge.onPrivateMessageUpdata(jsonArray,false);
                        }
                        else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    public void onSnapshotPrivateMessage(int playerID) {
        // Live version of getPrivateMessage, limited to the 100 newest by Timestamp and sending
        // only additions.
        CollectionReference docRef = mCollectionReference.document("Private").collection(Integer.toString(playerID));

        mListenerRegistrationPrivate=docRef
                .orderBy("Timestamp",Query.Direction.DESCENDING)
                .limit(100)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot doc, @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    Log.w(TAG, "Listen failed.", e);
                    return;
                }

                JSBridge.onPrivateMessageUpdata(QuerySnapshotToStringByAdd(doc),true);
            }
        });
    }

    public void offSnapshotPrivateMessage() {
        // Must follow onSnapshotPrivateMessage, which stores the registration removed here.
        mListenerRegistrationPrivate.remove();
        mListenerRegistrationPrivate=null;
    }


    public void getSystemMessage(int playerID) {
        // System messages use the same newest-100 read under System/{playerID}.
        mCollectionReference.document("System").collection(Integer.toString(playerID))
                .orderBy("Timestamp",Query.Direction.DESCENDING)
                .limit(100)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            String jsonArray = QuerySnapshotToString(task.getResult());

                            JSBridge.onSystemMessageUpdata(jsonArray,false);
                        }
                        else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    public void onSnapshotSystemMessage(int playerID) {
        // Sends only added documents; a document that falls out of the newest 100 is not reported.
        CollectionReference docRef = mCollectionReference.document("System").collection(Integer.toString(playerID));

        mListenerRegistrationSystem=docRef
                .orderBy("Timestamp",Query.Direction.DESCENDING)
                .limit(100)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot doc, @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    Log.w(TAG, "Listen failed.", e);
                    return;
                }

                JSBridge.onSystemMessageUpdata(QuerySnapshotToStringByAdd(doc),true);
            }
        });
    }

    public void offSnapshotSystemMessage() {
        // Must follow onSnapshotSystemMessage.
        mListenerRegistrationSystem.remove();
        mListenerRegistrationSystem=null;
    }


    public void getTipMessage(int playerID) {
        // No ordering or limit here, so every document in Tip/{playerID} is read. The array is the
        // reverse of the order Firestore returns them in.
        mCollectionReference.document("Tip").collection(Integer.toString(playerID))
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            String jsonArray = QuerySnapshotToString(task.getResult());

                            JSBridge.onTipMessageUpdata(jsonArray, false);
                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    public void onSnapshotTipMessage(int playerID) {
        CollectionReference docRef = mCollectionReference.document("Tip").collection(Integer.toString(playerID));

        mListenerRegistrationTip=docRef.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot doc, @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    Log.w(TAG, "Listen failed.", e);
                    return;
                }

                // Unlike the other listeners, this one sends the full current snapshot on every
                // event, so each update replaces the whole tip list instead of adding to it.
                JSBridge.onTipMessageUpdata(QuerySnapshotToString(doc),true);
            }
        });
    }

    public void offSnapshotTipMessage() {
        // Must follow onSnapshotTipMessage.
        mListenerRegistrationTip.remove();
        mListenerRegistrationTip=null;
    }


    public void getWorldMessage(int playerID) {
        // World messages use the same newest-100 read by Timestamp under World/{playerID}.
        mCollectionReference.document("World").collection(Integer.toString(playerID))
                .orderBy("Timestamp",Query.Direction.DESCENDING)
                .limit(100)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            String jsonArray = QuerySnapshotToString(task.getResult());

                            JSBridge.onWorldMessageUpdata(jsonArray, false);
                        }
                        else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    public void onSnapshotWorldMessage(int playerID) {
        CollectionReference docRef = mCollectionReference.document("World").collection(Integer.toString(playerID));

        // Live world feed; the first event carries the current 100 and later ones only new
        // documents.
        mListenerRegistrationWorld=docRef
                .orderBy("Timestamp",Query.Direction.DESCENDING)
                .limit(100)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot doc, @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.w(TAG, "Listen failed.", e);
                            return;
                        }

                        JSBridge.onWorldMessageUpdata(QuerySnapshotToStringByAdd(doc),true);
                    }
                });
    }

    public void offSnapshotWorldMessage() {
        // Must follow onSnapshotWorldMessage.
        mListenerRegistrationWorld.remove();
        mListenerRegistrationWorld=null;
    }


    public void getActNotifyMessage(int playerID) {
        // The limit of 100 has no orderBy, so which documents are returned follows Firestore's
        // default document order, and QuerySnapshotToString then reverses that order.
        mCollectionReference.document("ActNotify").collection(Integer.toString(playerID))
                .limit(100)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            String jsonArray = QuerySnapshotToString(task.getResult());

                            JSBridge.onActNotifyMessageUpdata(jsonArray, false);
                        }
                        else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    public void onSnapshotActNotifyMessage(int playerID) {
        CollectionReference docRef = mCollectionReference.document("ActNotify").collection(Integer.toString(playerID));

        // Unordered and limited to 100, like getActNotifyMessage; each event sends only documents
        // added since the previous one.
        mListenerRegistrationActNotify=docRef
                .limit(100)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot doc, @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.w(TAG, "Listen failed.", e);
                            return;
                        }

                        JSBridge.onActNotifyMessageUpdata(QuerySnapshotToStringByAdd(doc),true);
                    }
                });
    }

    public void offSnapshotActNotifyMessage() {
        // Must follow onSnapshotActNotifyMessage, which stores the registration removed here.
        mListenerRegistrationActNotify.remove();
        mListenerRegistrationActNotify=null;
    }
}
