/*
 * Covers the push-token and player-ID paths. The registration service is run by hand after
 * startUnity, and its token must reach the server, Unity and GOWDevice's event. GOWDevice's calls
 * fire both the passed action and the matching event. The shared received list collects both, so
 * counts double when the same action is both passed and subscribed.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.unity.Unity;
import com.landetor.plugin.utils.actions.ActionT1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RegistrationTest extends PluginTestBase {

    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private final ActionT1<String> receive = new ActionT1<String>() {
        @Override
        public void doAction(String value) {
            received.add(value);
        }
    };

    @Test
    public void serviceStoresAndPostsTheTokenThatUnityAndDeviceGet() throws Exception {
        startUnity(null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("game-id", started.getStringExtra("gameId"));

        // onHandleIntent is called directly on the created service, so the token work runs on the
        // test thread instead of a worker.
        Robolectric.buildService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);

        String token = StoredSettings.getToken();
        assertNotNull(token);
        JSONObject args = nextRequest("sdk.token");
        assertEquals("game-key", args.getString("game"));
        assertEquals(StoredSettings.getAdvertisingID(), args.getString("user"));
        assertEquals(token, args.getString("token"));

        Unity.requestDeviceToken();
        assertEquals(token, waitForUnity("AndroidOnDeviceToken"));

        GOWDevice.tokenReceived.addListener(receive);
        // A null callback still fires the tokenReceived event, and the token is already stored, so
        // the list holds it at once.
        GOWDevice.getToken(null);
        assertEquals(Collections.singletonList(token), received);

        // Drains the start requests recorded so far, so the next one read is the one from the
        // refresh.
        while (shadowOf(app).getNextStartedService() != null) {
            // The services that init started.
        }
        Robolectric.buildService(GowTokenListenerService.class).create().get().onTokenRefresh();
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void getTokenWaitsUntilATokenIsStored() throws Exception {
        startUnity(null);
        GOWDevice.tokenReceived.addListener(receive);

        GOWDevice.getToken(receive);
        // Nothing is stored yet, so after 600 ms neither the callback nor the event has fired.
        Thread.sleep(600);
        assertTrue(received.isEmpty());
        StoredSettings.setToken("late-token");

        waitForSize(received, 2);
        assertEquals(2, received.size());
        assertEquals("late-token", received.get(0));
        assertEquals("late-token", received.get(1));
    }

    @Test
    public void playerIdGoesToCallbackAndEventAndIsCached() throws Exception {
        GOWAndroid.init(Robolectric.buildActivity(Activity.class).setup().get(), server.getUrl(), "game-key", "game-id", "public-key");
        GOWDevice.playerIdReceived.addListener(receive);

        GOWDevice.getPlayerId(receive);
        waitForSize(received, 2);
        String playerId = received.get(0);
        assertEquals(playerId, received.get(1));
        assertEquals(playerId, StoredSettings.getAdvertisingID());

        GOWDevice.getPlayerId(receive);
        // No wait here: the second call must deliver the cached ID to both listeners before it
        // returns, making four entries.
        assertEquals(4, received.size());
        assertEquals(playerId, received.get(3));
    }
}
