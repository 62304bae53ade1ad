/*
 * Tests the bridge's sign-in paths: anonymous login, Facebook and LINE login through an activity
 * started for result, account linking, and unlinking followed by a continued link or login.
 * answerLogin fakes the login activity's reply by taking the next started-for-result intent and
 * returning a result with an optional access_token extra. Each outcome is read from the last
 * script the app evaluated, such as onLoginSuccess, onLoginFailed, onLinkSuccess or onLinkFailed.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestCase {

    /** Answers the login activity that the app started last (Facebook's or LINE's). */
    private void answerLogin(int resultCode, String accessToken) {
        // This is null when nothing was started for a result, and started.intent then throws, so
        // the call must follow a login or link.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent answer = new Intent();
        if (accessToken != null) {
            answer.putExtra("access_token", accessToken);
        }
        shadowOf(activity).receiveResult(started.intent, resultCode, answer);
        idle();
    }

    private String lastScript() {
        // Throws when no script has run yet.
        return scripts().get(scripts().size() - 1);
    }

    private void loginWithFacebook(String accessToken) {
        NativeBridge.login(2);
        answerLogin(Activity.RESULT_OK, accessToken);
        idle();
    }

    @Test
    public void anonymousLoginAndIdToken() {
        // With no signed-in user, the token request fails before any idle.
        NativeBridge.getCurrentIDToken();
        assertEquals("JSBridge.onLoginFailed(\"error0\")", lastScript());

        NativeBridge.login(1);
        idle();
        String uid = NativeBridge.getSDKID();
        assertFalse(uid.isEmpty());
        String first = lastScript();
        // A success carries a string that begins with the user's SDK ID and a dot.
        assertTrue(first, first.startsWith("JSBridge.onLoginSuccess(\"" + uid + "."));

        NativeBridge.getCurrentIDToken();
        idle();
        assertTrue(lastScript().startsWith("JSBridge.onLoginSuccess(\"" + uid + "."));
        // A second token request gives a different string with the same prefix.
        assertNotEquals(first, lastScript());
    }

    @Test
    public void facebookLoginSignsInOrCancels() {
        NativeBridge.login(2);
        answerLogin(Activity.RESULT_CANCELED, null);
        assertEquals("JSBridge.onLoginFailed(\"FirebaseHelper LoginWithFacebook: cancel\")", lastScript());

        loginWithFacebook("fb-token-A");
        assertTrue(lastScript().startsWith("JSBridge.onLoginSuccess(\"" + NativeBridge.getSDKID() + "."));
    }

    @Test
    public void lineLoginKeepsItsTokenUntilLogout() {
        NativeBridge.login(3);
        answerLogin(Activity.RESULT_CANCELED, null);
        assertEquals("JSBridge.onLoginFailed(\"FirebaseHelper LoginWithLine: cancel\")", lastScript());

        NativeBridge.login(3);
        answerLogin(Activity.RESULT_OK, "line-token-1");
        // LINE login reports the access token itself, and the token stays readable until
        // logout(false) clears it.
        assertEquals("JSBridge.onLoginSuccess(\"line-token-1\")", lastScript());
        assertEquals("line-token-1", NativeBridge.getLineAccessToken());

        NativeBridge.logout(false);
        assertEquals("", NativeBridge.getLineAccessToken());
    }

    @Test
    public void facebookLinkSucceedsOrCollides() {
        loginWithFacebook("fb-token-A");
        // logout(true) also clears the SDK ID.
        NativeBridge.logout(true);
        assertEquals("", NativeBridge.getSDKID());

        NativeBridge.login(1);
        idle();
        String uid = NativeBridge.getSDKID();
        // Linking a new anonymous user to the token the first account used fails with 17025, while
        // a fresh token links and reports the anonymous user's ID.
        NativeBridge.checkLink(2);
        answerLogin(Activity.RESULT_OK, "fb-token-A");
        idle();
        assertEquals("JSBridge.onLinkFailed(\"17025\")", lastScript());

        NativeBridge.checkLink(2);
        answerLogin(Activity.RESULT_OK, "fb-token-B");
        idle();
        assertTrue(lastScript(), lastScript().startsWith("JSBridge.onLinkSuccess(\"" + uid + "."));
    }

    @Test
    public void lineLinkGivesItsTokenOrCancel() {
        // LINE linking reports its token, or "Canceled" when the activity is cancelled.
        NativeBridge.checkLink(3);
        answerLogin(Activity.RESULT_OK, "line-token-2");
        assertEquals("JSBridge.onLinkSuccess(\"line-token-2\")", lastScript());

        NativeBridge.checkLink(3);
        answerLogin(Activity.RESULT_CANCELED, null);
        assertEquals("JSBridge.onLinkFailed(\"Canceled\")", lastScript());
    }

    @Test
    public void linkOrLoginAskedDuringUnlinkRunsAfterIt() {
        loginWithFacebook("fb-token-A");
        String uid = NativeBridge.getSDKID();
        int before = scripts().size();

        // A link asked for during the unlink runs no script at once, and after idle it links the
        // same user again.
        NativeBridge.unLink(2);
        NativeBridge.continueLink(2);
        assertEquals(before, scripts().size());
        idle();
        assertTrue(lastScript(), lastScript().startsWith("JSBridge.onLinkSuccess(\"" + uid + "."));

        NativeBridge.unLink(2);
        // A login asked for during the unlink likewise succeeds only after idle.
        NativeBridge.continueLogin(2);
        idle();
        assertTrue(lastScript(), lastScript().startsWith("JSBridge.onLoginSuccess(\""));
    }
}
