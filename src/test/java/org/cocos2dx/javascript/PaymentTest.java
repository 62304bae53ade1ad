/*
 * Exercises the SDK payment flow against the test server. The bridge opens the payment page in the
 * SDK's WebView, and the page's JavaScript interface starts a Google Play purchase. The purchase
 * is sent to the server, consumed, and reported to the script as onPayBackBySDK "1" or "2". Other
 * tests call Payment directly for resending, force-consuming, web-payment login and quick
 * purchase, recording listener calls in Recorder. Purchases complete as paid only after
 * IabHelper.setPurchasesPay(true), and the @Before step waits until the user ID reaches the SDK,
 * so every test starts with a player ready to pay.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensaria.vigor.General;
import com.fensaria.vigor.VigorInternal;
import com.fensaria.vigor.inappbilling.IabHelper;
import com.fensaria.vigor.inappbilling.Purchase;
import com.fensaria.vigor.payment.Payment;
import com.fensaria.vigor.standin.VigorServerStandIn;
import com.fensaria.vigorwebview.VigorWebView;
import com.fensaria.vigorwebview.WebViewElement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppTestCase {

    /** What the SDK's payment calls tell their listener. */
    private static final class Recorder implements Payment.OnPaymentListener, Payment.OnWebPaymentLogin, Payment.OnOpenWebPayment {
        /**
         * Each call is stored as its name followed by its arguments, in arrival order, so an empty
         * order ID shows as a double space, as in "onError  10".
         */
        final List<String> calls = new ArrayList<>();

        /**
         * Order-ID notifications are ignored, so only outcome callbacks are recorded.
         */
        public void VenderOrderID(String vender, String sdkOrderId, String orderId) {
        }

        public void SDKOrderID(String sdkOrderId, String purchaseOptionId) {
        }

        public void onSuccess(String consumeType, String orderId) {
            calls.add("onSuccess " + consumeType + " " + orderId);
        }

        public void onError(String orderId, String errorCode, String errorMessage) {
            calls.add("onError " + orderId + " " + errorCode);
        }

        public void onCancel(String orderId) {
            calls.add("onCancel " + orderId);
        }

        /**
         * The no-argument onSuccess and the two-argument onError are what web-payment login and
         * openWebPayment report to.
         */
        public void onSuccess() {
            calls.add("onSuccess");
        }

        public void onError(String errorCode, String errorMessage) {
            calls.add("onError " + errorCode);
        }
    }

    /**
     * The Payment object the SDK built during initialization, read after the user ID is set.
     */
    private Payment payment;

    @Before
    public void playerReadyToPay() {
        // Registers the purchase option that onPayBySDK(100) opens, together with its store
        // product ID.
        server.setPurchaseOption("METERLIA_100", "meterlia.gem100");
        initSDK();
        NativeBridge.setUserInfo(3, 1024);
        // setUserInfo reaches the SDK asynchronously, and waiting here keeps the tests from paying
        // before the user ID is set.
        await(() -> "1024".equals(VigorInternal.getInstance().m_strProductUserID));
        payment = VigorInternal.getInstance().m_csSDK_Payment;
    }

    private WebView webView() {
        return VigorInternal.getInstance().getWebView();
    }

    /** The payment page's purchase button. */
    private void pressPurchaseOnThePage(String purchaseOptionId) {
        ((VigorWebView.PaymentInterface) shadowOf(webView()).getJavascriptInterface(VigorWebView.JAVASCRIPT_INTERFACE)).purchase(purchaseOptionId);
    }

    /** A Google Play purchase for a new SDK order, owned and not yet consumed. */
    private String ownedPurchase() throws Exception {
        // Creates the server order first, so the purchase carries a real SDK order ID in both
        // order arguments.
        String orderId = server.newOrder("METERLIA_100").getString("ORDER_ID");
        // A paid purchase stays owned until something consumes it, which is what the resend and
        // consume tests act on.
        IabHelper.setPurchasesPay(true);
        // The outcome callbacks are ignored, and owned() and the server's order show the result
        // instead.
        payment.purchase("meterlia.gem100", orderId, orderId, new Payment.OnIabPurchaseResultCallback() {
            public void onSuccess(String sdkOrderId, Purchase record) {
            }

            public void onError(String sdkOrderId, String errorCode, String errorMessage) {
            }

            public void onCancel(String sdkOrderId) {
            }
        });
        idle();
        return orderId;
    }

    /** The ID of the first order the server stand-in makes after the device's. */
    private static String firstOrder() {
        // The tests that read the server order depend on this being the order created by the
        // page's purchase button.
        return "VO00000002";
    }

    private int owned() {
        // Read through a new IabHelper each time, so the count covers purchases made through other
        // helper instances.
        return new IabHelper(activity, "key").getOwnedPurchases().size();
    }

    private Recorder recorder() {
        Recorder recorder = new Recorder();
        // Replaces the payment's listener, so only calls made after this point are recorded.
        payment.setPaymentListener(recorder);
        return recorder;
    }

    @Test
    public void payWayPicksTheGroupOfThePaymentPage() {
        // false gives the Google Play group and true the all-methods group, and only the GroupID
        // parameter changes.
        NativeBridge.onSetPayWay(false);
        NativeBridge.onPayBySDK(100);
        assertEquals("http://127.0.0.1:18600/normal/Payment/Open/METERLIA_100?LANG_ID=ZH_TW&GroupID=ANDROID_GOOGLEPLAY", lastLoadedUrl());
        NativeBridge.onSetPayWay(true);
        NativeBridge.onPayBySDK(100);
        assertEquals("http://127.0.0.1:18600/normal/Payment/Open/METERLIA_100?LANG_ID=ZH_TW&GroupID=ANDROID_ALL", lastLoadedUrl());
    }

    @Test
    public void paymentPagesWithoutTheWebViewReportAnError() {
        // With no WebView both entry points fail: the bridge reports "2", and openWebPayment
        // reports error 10 before returning.
        VigorInternal.getInstance().m_csVigorWebView = null;
        NativeBridge.onPayBySDK(100);
        awaitScript("JSBridge.onPayBackBySDK(\"2\")");

        Recorder recorder = new Recorder();
        payment.openWebPayment(new HashMap<>(), recorder);
        assertEquals(List.of("onError 10"), recorder.calls);
    }

    @Test
    public void unpaidPurchaseReportsFailure() {
        // Without setPurchasesPay the store purchase is not paid, so the script gets "2", the
        // order stays running and nothing is owned.
        NativeBridge.onPayBySDK(100);
        pressPurchaseOnThePage("METERLIA_100");
        awaitScript("JSBridge.onPayBackBySDK(\"2\")");
        assertEquals(VigorServerStandIn.ORDER_RUNNING, server.getOrder(firstOrder()).optString("STATE"));
        assertEquals(0, owned());
    }

    @Test
    public void paidPurchaseIsSentConsumedAndReported() throws Exception {
        // Paid: the order turns to state "1" with the store's transaction info, and consuming
        // leaves nothing owned.
        IabHelper.setPurchasesPay(true);
        NativeBridge.onPayBySDK(100);
        pressPurchaseOnThePage("METERLIA_100");
        awaitScript("JSBridge.onPayBackBySDK(\"1\")");

        JSONObject order = server.getOrder(firstOrder());
        assertEquals("1", order.getString("STATE"));
        assertTrue(order.getString("TRANSACTION_INFO").contains("meterlia.gem100"));
        assertEquals(0, owned());
    }

    @Test
    public void unknownOptionFailsWithItsDialog() {
        // Option 999 is not registered on the server, so the purchase fails with the
        // payment-failure dialog.
        NativeBridge.onPayBySDK(999);
        pressPurchaseOnThePage("METERLIA_999");
        awaitScript("JSBridge.onPayBackBySDK(\"2\")");
        assertTrue(dialogMessage(), dialogMessage().startsWith("儲值失敗:"));
    }

    @Test
    public void closingThePageCancelsOnlyAnOpenPurchase() {
        NativeBridge.onPayBySDK(100);
        // Child 2 of the WebView's layout is the close button, and child 1 is the loading view
        // used in the last test.
        View close = ((WebViewElement.VigorLayout) webView().getParent()).getChildAt(2);
        close.performClick();
        idle();
        assertEquals(1, count("JSBridge.onPayBackBySDK(\"2\")"));
        // Once the purchase is cancelled, a second close must not report again, so the count stays
        // at one.
        close.performClick();
        idle();
        assertEquals(1, count("JSBridge.onPayBackBySDK(\"2\")"));
    }

    @Test
    public void resendSendsAndConsumesOwnedPurchases() throws Exception {
        // Resending uploads the one owned purchase, marks its order "1" and consumes it, with a
        // single SUCCESS call.
        String orderId = ownedPurchase();
        Recorder recorder = recorder();
        payment.ReSendGooglePlayPurchase();
        await(() -> !recorder.calls.isEmpty());
        assertEquals(List.of("onSuccess SUCCESS " + orderId), recorder.calls);
        assertEquals("1", server.getOrder(orderId).getString("STATE"));
        assertEquals(0, owned());
    }

    @Test
    public void uploadThatCannotConnectTellsItsCallback() throws Exception {
        // With the server stopped, the upload fails with 104003 and the purchase is not consumed,
        // so one stays owned.
        String orderId = ownedPurchase();
        Purchase record = new IabHelper(activity, "key").getOwnedPurchases().get(0);
        // Clears the listener, so only the callback passed below reports.
        payment.setPaymentListener(null);
        server.stop();
        server = null;
        List<String> calls = new ArrayList<>();
        payment.SendPurchaseInfoToService(orderId, record, new Payment.OnSendPurchaseInfoCallback() {
            public void onSuccess() {
                calls.add("onSuccess");
            }

            public void onError(String sdkOrderId, String errorCode, String errorMessage) {
                calls.add("onError " + sdkOrderId + " " + errorCode);
            }
        });
        await(() -> !calls.isEmpty());
        assertEquals(List.of("onError " + orderId + " 104003"), calls);
        assertEquals(1, owned());
    }

    @Test
    public void forceConsumeOfAStoppedOrder() throws Exception {
        // An empty extra fails with 10 and no order ID, and the running order also fails with 10.
        // Only the stopped order is force-consumed, which leaves the running one owned.
        String stopped = ownedPurchase();
        String running = ownedPurchase();
        server.stopOrder(stopped);
        Recorder recorder = recorder();
        Map<String, String> extra = new HashMap<>();

        payment.ForceConsume(General.FORCE_CONSUME_TYPE.ORDER_STOP_TRANSACTION, General.ORDER_ID_TYPE.SDK_ORDER_ID, extra);
        // The same map is reused, with ORDER_ID overwritten before each call.
        extra.put("ORDER_ID", running);
        payment.ForceConsume(General.FORCE_CONSUME_TYPE.ORDER_STOP_TRANSACTION, General.ORDER_ID_TYPE.SDK_ORDER_ID, extra);
        await(() -> recorder.calls.size() == 2);
        extra.put("ORDER_ID", stopped);
        payment.ForceConsume(General.FORCE_CONSUME_TYPE.ORDER_STOP_TRANSACTION, General.ORDER_ID_TYPE.SDK_ORDER_ID, extra);
        await(() -> recorder.calls.size() == 3);

        assertEquals(List.of("onError  10", "onError " + running + " 10", "onSuccess FORCE_CONSUME " + stopped), recorder.calls);
        assertEquals(1, owned());
    }

    @Test
    public void forceConsumeAllAndConsumeByOrderId() throws Exception {
        ownedPurchase();
        ownedPurchase();
        String third = ownedPurchase();
        // Consumes only the purchase of that order, so three owned become two.
        payment.ConsumeByOrderID(third);
        idle();
        assertEquals(2, owned());

        Recorder recorder = recorder();
        // ALL_CONSUME needs neither an ID type nor extra data, and it reports each of the two
        // remaining purchases as a FORCE_CONSUME success.
        payment.ForceConsume(General.FORCE_CONSUME_TYPE.ALL_CONSUME, null, null);
        idle();
        assertEquals(0, owned());
        assertEquals(2, recorder.calls.size());
        assertTrue(recorder.calls.get(0).startsWith("onSuccess FORCE_CONSUME VO"));
    }

    /**
     * Login details for a web payment, of which only Language varies between the calls below.
     */
    private Map<String, String> webLogin(String language) {
        Map<String, String> info = new HashMap<>();
        info.put("DeviceID", NativeBridge.getDeviceID());
        info.put("ProductID", "METERLIA");
        info.put("ProductUserID", "1024");
        info.put("ProductServerID", "3");
        info.put("Language", language);
        return info;
    }

    @Test
    public void webPaymentLogin() throws Exception {
        Recorder recorder = new Recorder();
        payment.WebPaymentLogin("scan-1", webLogin("ZH_TW"), recorder);
        await(() -> !recorder.calls.isEmpty());
        assertEquals(List.of("onSuccess"), recorder.calls);
        assertTrue(server.getWebPaymentLogin("scan-1").contains("\"PRODUCT_USER_ID\":\"1024\""));

        // An empty Language fails with error 10 before the call returns, since no await precedes
        // the check.
        payment.WebPaymentLogin("scan-2", webLogin(""), recorder);
        assertEquals("onError 10", recorder.calls.get(1));

        // The bank's state is fetched again once its recheck is due.
        server.setMaintenance("SDK_BANK", "2026-12-18T06:00:00+08:00");
        // A zero interval makes the recheck due at once, so the new maintenance is seen and the
        // login fails with 12 before the server records it.
        General.g_lAPIUpdateInterval = 0;
        payment.WebPaymentLogin("scan-3", webLogin("ZH_TW"), recorder);
        assertEquals("onError 12", recorder.calls.get(2));
        assertEquals(null, server.getWebPaymentLogin("scan-3"));
    }

    @Test
    public void openWebPaymentLoadsItsPage() {
        // The product, user and option IDs become the pID, pUID and pOPTID parameters of the
        // loaded page, and success is reported before returning.
        Map<String, String> info = new HashMap<>();
        info.put("ProductID", "METERLIA");
        info.put("ProductUserID", "1024");
        info.put("PurchaseOptionID", "METERLIA_100");
        Recorder recorder = new Recorder();
        payment.openWebPayment(info, recorder);
        assertEquals(List.of("onSuccess"), recorder.calls);
        assertEquals("http://127.0.0.1:18600/normal/Payment/Web?isMobile=1&pID=METERLIA&pUID=1024&pOPTID=METERLIA_100", lastLoadedUrl());
    }

    @Test
    public void errorPathsOfQuicklyPurchase() {
        Recorder recorder = recorder();
        // A second Payment with a null second argument. Its quick purchase fails with 15, and that
        // error still reaches the recorder set on the SDK's payment.
        new Payment(activity, null, new Payment.OnPaymentInitialListener() {
            public void onSuccess() {
            }

            public void onError(String errorCode, String errorMessage) {
            }
        }).QuicklyPurchase("d", "METERLIA", "3", "1024", "METERLIA_100");
        // An empty user ID fails with 10.
        payment.QuicklyPurchase("d", "METERLIA", "3", "", "METERLIA_100");
        // With no network the call fails with 13, and all three failures arrive before returning,
        // with empty order IDs.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        payment.QuicklyPurchase("d", "METERLIA", "3", "1024", "METERLIA_100");
        assertEquals(List.of("onError  15", "onError  10", "onError  13"), recorder.calls);

        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // During in-app-purchase maintenance the failure shows as dialog number 7 instead of a
        // listener call, so the count stays at three.
        server.setMaintenance("SDK_IN_APP_PURCHASE", "2026-12-18T06:00:00+08:00");
        payment.QuicklyPurchase("d", "METERLIA", "3", "1024", "METERLIA_100");
        awaitDialog("系統維護中，請稍後再試。(7)");
        assertEquals(3, recorder.calls.size());
    }

    @Test
    public void webViewClientShowsLoadingAndTimesOut() {
        // The WebView client is called by hand to drive its loading view, dialog and timeout.
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        WebViewElement.VigorLayout layout = (WebViewElement.VigorLayout) webView().getParent();
        View loading = layout.getChildAt(1);

        // A link on the page is loaded once, by the client.
        assertTrue(client.shouldOverrideUrlLoading(webView(), "http://127.0.0.1:18600/normal/Payment/Web?isMobile=1"));
        idle();
        assertEquals("http://127.0.0.1:18600/normal/Payment/Web?isMobile=1", lastLoadedUrl());

        // about:blank does not show the WebView dialog.
        client.onPageStarted(webView(), "about:blank", null);
        assertFalse(layout.VigorWebViewDialog.isShowing());
        client.onPageFinished(webView(), "about:blank");

        // A server page shows the dialog and an animated loading view, and finishing the page
        // stops the animation and hides the view.
        client.onPageStarted(webView(), "http://127.0.0.1:18600/normal/BugReport?x=1", null);
        assertTrue(layout.VigorWebViewDialog.isShowing());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNotNull(loading.getAnimation());
        client.onPageFinished(webView(), "http://127.0.0.1:18600/normal/BugReport?x=1");
        assertNull(loading.getAnimation());
        assertEquals(View.GONE, loading.getVisibility());
        // A finished page raises no timeout dialog even after a full minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A load error shows the generic error dialog.
        client.onReceivedError(webView(), -2, "net::ERR_NAME_NOT_RESOLVED", "http://127.0.0.1:18600/x");
        assertEquals("請稍候再進行操作(其他錯誤)", dialogMessage());

        // A page that starts and never finishes shows the 201003 timeout dialog within 31 seconds.
        client.onPageStarted(webView(), "http://127.0.0.1:18600/normal/BugReport?x=2", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("網頁載入失敗(201003)，請稍後再試。", dialogMessage());
    }
}
