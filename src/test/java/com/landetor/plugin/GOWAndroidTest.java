/*
 * Checks GOWAndroid.init end to end in one test: the static accessors, the stored settings, the
 * registration service it starts, and checkActive's answers for a forced foreground and background
 * process.
 */
package com.landetor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.landetor.plugin.data.StoredSettings;
import com.landetor.plugin.utils.actions.ActionT1;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GOWAndroidTest extends PluginTestBase {

    @Test
    public void initLaunchesThePluginAndChecksActive() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GOWAndroid.init(activity, server.getUrl(), "game-key", "game-id", "public-key");

        assertTrue(GOWAndroid.isLaunched());
        assertNotNull(GOWAndroid.getPlugin());
        assertNotNull(GOWAndroid.getActivitiesHandler());
        assertEquals(app, GOWAndroid.getContext());
        assertEquals(server.getUrl(), StoredSettings.getServer());
        assertEquals("game-key", StoredSettings.getGameKey());
        // Robolectric only records started services, so the intent is read back to check its
        // target class and the gameId extra.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("game-id", started.getStringExtra("gameId"));

        final List<Boolean> active = new ArrayList<>();
        ActionT1<Boolean> onActive = new ActionT1<Boolean>() {
            @Override
            public void doAction(Boolean isActive) {
                active.add(isActive);
            }
        };
        // checkActive answers through the callback, possibly later, so each call is followed by a
        // wait for the list to grow. The two answers must match the importance set just before
        // each call.
        setForeground(true);
        GOWAndroid.checkActive(onActive);
        waitForSize(active, 1);
        setForeground(false);
        GOWAndroid.checkActive(onActive);
        waitForSize(active, 2);
        assertEquals(true, active.get(0));
        assertEquals(false, active.get(1));
    }
}
