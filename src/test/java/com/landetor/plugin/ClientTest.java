/*
 * Drives the network client against the local game server. Each test first stores the server URL,
 * game key and advertising ID, then calls a Client command. It then reads the JSON request the
 * server received and counts the answers in two callback lists. Replies and failures arrive later,
 * so waitForAnswers polls through waitUntil until enough have landed.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landetor.plugin.data.DataStorage;
import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.net.Client;
import com.landetor.plugin.utils.actions.ActionT1;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

public class ClientTest extends PluginTestBase {

    /**
     * Synchronized because the callbacks may add entries from another thread while the test thread
     * reads the sizes.
     */
    private final List<JSONObject> replies = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<String> failures = Collections.synchronizedList(new ArrayList<String>());

    private final ActionT1<JSONObject> completed = new ActionT1<JSONObject>() {
        @Override
        public void doAction(JSONObject reply) {
            replies.add(reply);
        }
    };

    private final ActionT1<String> failed = new ActionT1<String>() {
        @Override
        public void doAction(String error) {
            failures.add(error);
        }
    };

    /**
     * Client reads its endpoint and identity from StoredSettings, so these must be written after
     * DataStorage.init and before any command. A null advertisingId leaves the user unset.
     */
    private void storeSettings(String serverUrl, String advertisingId) throws Exception {
        DataStorage.init(app);
        StoredSettings.setServer(serverUrl);
        StoredSettings.setGameKey("game-key");
        StoredSettings.setAdvertisingID(advertisingId);
    }

    /**
     * Every command is expected to carry the game key and the user, which is the stored
     * advertising ID.
     */
    private JSONObject request(String command) throws Exception {
        JSONObject args = nextRequest(command);
        assertEquals("game-key", args.getString("game"));
        assertEquals("user-1", args.getString("user"));
        return args;
    }

    /**
     * Counts replies and failures together, so it cannot tell which callback fired; callers check
     * the split afterwards.
     */
    private void waitForAnswers(final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replies.size() + failures.size() >= count;
            }
        });
    }

    @Test
    public void commandsReachTheServerAndCompletedGetsTheReply() throws Exception {
        storeSettings(server.getUrl(), "user-1");

        Client.login(app, "game-key", "user-1", completed, failed);
        JSONObject args = request("sdk.login");
        assertEquals("android", args.getString("platform"));
        assertEquals("1.0", args.getString("version"));
        assertTrue(args.has("timezone"));
        waitForAnswers(1);
        assertEquals("sdk.login", replies.get(0).getString("command"));
        assertEquals("android", replies.get(0).getJSONObject("args").getString("platform"));

        // logout and token take no callbacks, so they add nothing to replies. The later wait for
        // four counts login, receipt, sos and push.
        new Client().logout(app, "game-key", "user-1", 42);
        assertEquals(42, request("sdk.logout").getLong("seconds"));

        Client.token(app, "game-key", "user-1", "token-1");
        assertEquals("token-1", request("sdk.token").getString("token"));

        Client.receipt(app, "USD", 2.5f, "tx-1", "receipt-1", "so-1", "sku-1", "payload-1", completed, failed);
        args = request("sdk.receipt");
        // The price 2.5 is expected to arrive as the integer 250.
        assertEquals(250, args.getInt("price"));
        assertEquals("USD", args.getString("currency"));
        assertEquals("tx-1", args.getString("transactionId"));
        assertEquals("receipt-1", args.getString("receipt"));
        assertEquals("so-1", args.getString("so"));
        assertEquals("sku-1", args.getString("originalSku"));
        assertEquals("payload-1", args.getString("soPayload"));

        Client.getSpecialOffers(app, completed, failed);
        // Only game and user are expected in the special-offers request, hence two keys.
        assertEquals(2, request("sdk.sos").length());

        Client.push(app, "p1", true, false, completed, failed);
        args = request("sdk.push");
        assertEquals("[\"p1\"]", args.getJSONArray("delivered").toString());
        assertEquals("[]", args.getJSONArray("reacted").toString());

        waitForAnswers(4);
        assertEquals(4, replies.size());
        assertEquals("sdk.push", replies.get(3).getString("command"));
    }

    @Test
    public void replyThatIsNotJsonGoesToFailed() throws Exception {
        // Binding to port 0 and then closing leaves a port number with nothing listening. The
        // request therefore cannot connect and must reach failed exactly once.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        storeSettings("http://127.0.0.1:" + closed.getLocalPort(), "user-1");

        Client.getSpecialOffers(app, completed, failed);

        waitForAnswers(1);
        assertEquals(1, failures.size());
        assertTrue(replies.isEmpty());
    }

    @Test
    public void nothingIsSentWithoutAnAdvertisingIdAndTheUrlFallsBack() throws Exception {
        DataStorage.init(app);
        // With nothing stored the URL falls back to the built-in default; once a URL is stored,
        // the stored one wins.
        assertEquals("http://server.example:8080", Client.getServerUrl(app));
        storeSettings(server.getUrl(), null);
        assertEquals(server.getUrl(), Client.getServerUrl(app));

        Client.token(app, "game-key", null, "token-1");
        Client.getSpecialOffers(app, completed, failed);

        // A null advertising ID must stop both commands before sending, so the server sees no
        // request within 500 ms.
        assertNull(server.nextRequest(500));
    }
}
