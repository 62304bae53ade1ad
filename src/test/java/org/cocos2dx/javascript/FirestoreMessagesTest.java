/*
 * Drives six Firestore message channels through the native bridge. Messages are written under a
 * "messages" root, read once with a get call, listened to with onSnapshot and stopped with
 * offSnapshot. Results come from the JSBridge.on<name>MessageUpdata scripts the app evaluates:
 * their escaped JSON array is unescaped and parsed, and each message's Timestamp is collected. The
 * @Before method sets the root name and builds the channel table that the first test loops over.
 * The second test checks how many messages each fetch returns and in what order.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirestoreMessagesTest extends AppTestCase {

    /** One message channel: where the game's server writes it and how the script reads it. */
    private static final class Channel {
        final String name;
        /**
         * Slash-separated path below the root, alternating document and sub-collection names,
         * which collection() turns into a reference.
         */
        final String path;
        /**
         * One-shot fetch, whose scripts end with false as the flag.
         */
        final Runnable get;
        /**
         * Starts the listener, whose scripts end with true as the flag.
         */
        final Runnable on;
        /**
         * Stops the listener, after which further writes must produce no flagged update.
         */
        final Runnable off;

        Channel(String name, String path, Runnable get, Runnable on, Runnable off) {
            this.name = name;
            this.path = path;
            this.get = get;
            this.on = on;
            this.off = off;
        }
    }

    private final List<Channel> channels = new ArrayList<>();

    @Before
    public void channels() {
        // The root name the app reads from must match the "messages" root that collection() writes
        // under.
        NativeBridge.setFireStoreMessage("messages");
        channels.add(new Channel("Country", "Country/7/3", () -> NativeBridge.getCountryMessage(7, 3),
                () -> NativeBridge.onSnapshotCountryMessage(7, 3), NativeBridge::offSnapshotCountryMessage));
        channels.add(new Channel("Private", "Private/7", () -> NativeBridge.getPrivateMessage(7),
                () -> NativeBridge.onSnapshotPrivateMessage(7), NativeBridge::offSnapshotPrivateMessage));
        channels.add(new Channel("System", "System/7", () -> NativeBridge.getSystemMessage(7),
                () -> NativeBridge.onSnapshotSystemMessage(7), NativeBridge::offSnapshotSystemMessage));
        channels.add(new Channel("Tip", "Tip/7", () -> NativeBridge.getTipMessage(7),
                () -> NativeBridge.onSnapshotTipMessage(7), NativeBridge::offSnapshotTipMessage));
        channels.add(new Channel("World", "World/7", () -> NativeBridge.getWorldMessage(7),
                () -> NativeBridge.onSnapshotWorldMessage(7), NativeBridge::offSnapshotWorldMessage));
        channels.add(new Channel("ActNotify", "ActNotify/7", () -> NativeBridge.getActNotifyMessage(7),
                () -> NativeBridge.onSnapshotActNotifyMessage(7), NativeBridge::offSnapshotActNotifyMessage));
    }

    /**
     * Pairs the segments as a document followed by a collection, and a lone trailing segment names
     * both. For "Private/7", i=0 gives messages/Private/7. For "Country/7/3", i=0 gives
     * messages/Country/7, and then i=2 appends document "3" with collection "3".
     */
    private CollectionReference collection(String path) {
        CollectionReference collection = FirebaseFirestore.getInstance().collection("messages");
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length; i += 2) {
            collection = (i + 1 < parts.length) ? collection.document(parts[i]).collection(parts[i + 1])
                    : collection.document(parts[i]).collection(parts[i]);
        }
        return collection;
    }

    private void write(String path, long timestamp) {
        Map<String, Object> message = new HashMap<>();
        message.put("Timestamp", timestamp);
        message.put("Text", "msg " + timestamp);
        collection(path).add(message);
    }

    /** The Timestamps of each call to on<name>MessageUpdata with that flag, in order. */
    private List<List<Long>> updates(String name, boolean snapshot) {
        // A matching script looks like JSBridge.onTipMessageUpdata("<escaped json>",true), and the
        // flag is rendered by string concatenation of the boolean.
        String start = "JSBridge.on" + name + "MessageUpdata(\"";
        String end = "\"," + snapshot + ")";
        List<List<Long>> updates = new ArrayList<>();
        for (String script : scripts()) {
            if (script.startsWith(start) && script.endsWith(end)) {
                // Strips the prefix and suffix, then undoes the escaping, turning escaped quotes
                // back into quotes before escaped backslashes back into backslashes.
                String json = script.substring(start.length(), script.length() - end.length()).replace("\\\"", "\"").replace("\\\\", "\\");
                List<Long> stamps = new ArrayList<>();
                // Gson parses untyped JSON numbers in maps as Double, hence the cast to Number
                // before longValue.
                for (Map<?, ?> message : new Gson().fromJson(json, Map[].class)) {
                    stamps.add(((Number) message.get("Timestamp")).longValue());
                }
                updates.add(stamps);
            }
        }
        return updates;
    }

    @Test
    public void eachChannelGetsListensAndStops() {
        // Script lists keep growing across channels, which is why updates() filters by channel
        // name, and each channel writes only to its own path.
        for (Channel channel : channels) {
            write(channel.path, 1);
            write(channel.path, 2);
            channel.get.run();
            idle();
            // Tip and ActNotify read in document-ID order, which the app reverses.
            boolean byId = channel.name.equals("Tip") || channel.name.equals("ActNotify");
            // With timestamps 1 then 2 written, timestamp order gives [1, 2], while the reversed
            // order expected for Tip and ActNotify gives [2, 1].
            List<Long> firstTwo = byId ? List.of(2L, 1L) : List.of(1L, 2L);
            // Only the get call's update carries the false flag, so there is exactly one.
            assertEquals(channel.name, List.of(firstTwo), updates(channel.name, false));

            // The listener's first snapshot delivers the two existing messages again, this time
            // flagged true.
            channel.on.run();
            idle();
            write(channel.path, 3);
            idle();
            // Writing 3 yields a second update holding only the new message, except for Tip, which
            // resends all three, newest first.
            List<Long> afterAdd = channel.name.equals("Tip") ? List.of(3L, 2L, 1L) : List.of(3L);
            assertEquals(channel.name, List.of(firstTwo, afterAdd), updates(channel.name, true));

            // Writing 4 after off must leave the flagged count at two.
            channel.off.run();
            write(channel.path, 4);
            idle();
            assertEquals(channel.name, 2, updates(channel.name, true).size());
        }
    }

    @Test
    public void fetchesTakeTheNewestHundredOrTheirOwnShare() {
        // 120 messages per channel, timestamps 0 to 119, so there are more than the hundred a
        // limited fetch returns.
        for (long t = 0; t < 120; t++) {
            write("Private/7", t);
            write("Tip/7", t);
            write("ActNotify/7", t);
        }
        NativeBridge.getPrivateMessage(7);
        NativeBridge.getTipMessage(7);
        NativeBridge.getActNotifyMessage(7);
        idle();

        // Private returns the newest hundred, timestamps 20 to 119, in ascending order.
        List<Long> newestHundred = new ArrayList<>();
        for (long t = 20; t < 120; t++) {
            newestHundred.add(t);
        }
        assertEquals(List.of(newestHundred), updates("Private", false));

        // Tip is not limited: all 120 return, newest first, starting at 119.
        List<Long> wholeCollection = updates("Tip", false).get(0);
        assertEquals(120, wholeCollection.size());
        assertEquals(Long.valueOf(119), wholeCollection.get(0));

        // ActNotify returns 100 messages from 99 down to 0, which is the oldest hundred, newest
        // first.
        List<Long> firstHundred = updates("ActNotify", false).get(0);
        assertEquals(100, firstHundred.size());
        assertEquals(Long.valueOf(99), firstHundred.get(0));
        assertEquals(Long.valueOf(0), firstHundred.get(99));
    }
}
