/*
 * Checks that the bridge's analytics calls land in AppsFlyer's tracked-event list with the right
 * event name, customer ID and purchase fields. It also checks that the media source stays empty
 * until an install attribution is delivered through the helper's onCreate. Every assertion reads
 * the newest entry of getTrackedEvents, so each bridge call is checked before the next one is
 * made.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerLib;
import com.fensaria.utils.AppsFlyerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerEventsTest extends AppTestCase {

    /**
     * Reads the last element of the list, so it throws if nothing has been tracked yet, because
     * index -1 is out of range.
     */
    private Map<String, Object> lastEvent() {
        List<Map<String, Object>> events = AppsFlyerLib.getInstance().getTrackedEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void eventsCarryTheCustomerAndTheirValues() {
        NativeBridge.onLoginAccountEvent(1024);
        assertEquals("af_login", lastEvent().get("event_name"));
        assertEquals("1024", lastEvent().get("customer_user_id"));

        // The ID set here replaces the login's 1024 on events tracked afterward, as the purchase
        // assertions show.
        NativeBridge.onSetCustomerUserId(2048);
        NativeBridge.onPurchaseEvent(330);
        assertEquals("af_purchase", lastEvent().get("event_name"));
        assertEquals("2048", lastEvent().get("customer_user_id"));
        assertEquals("TWD", lastEvent().get("af_currency"));
        assertEquals(330, lastEvent().get("af_revenue"));

        NativeBridge.onPVEBattleEvent(12);
        assertEquals("PVE_Battle_Event_12", lastEvent().get("event_name"));
        NativeBridge.onEventLog("tutorial_done");
        assertEquals("tutorial_done", lastEvent().get("event_name"));
        // Four events: login, purchase, battle and the free-form log, so onSetCustomerUserId adds
        // none of its own.
        assertEquals(4, AppsFlyerLib.getInstance().getTrackedEvents().size());
    }

    @Test
    public void mediaSourceOfOrganicAndAttributedInstalls() {
        // With no attribution delivered yet, the source is the empty string.
        assertEquals("", NativeBridge.getMediaSource());

        AppsFlyerLib.getInstance().setInstallAttribution("facebook_ads");
        AppsFlyerHelper.getInstance().onCreate(activity);
        // idle() lets the work started by onCreate finish before the source is read.
        idle();
        assertEquals("facebook_ads", NativeBridge.getMediaSource());
    }
}
