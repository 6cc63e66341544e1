/*
 * Robolectric tests for the plug-in's helpers: Bundle, Map, JSON and list conversions, time-unit
 * truncation, typed events, a polling wait that calls back on another thread, and logging switched
 * by manifest meta-data. Each test builds its own inputs, calls the helper and asserts the result.
 * The logging test changes the app's shared package meta-data and re-runs LogUtils.init, then sets
 * the flag back and re-inits so later tests log normally.
 */
package com.landetor.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.landetor.plugin.utils.actions.Action;
import com.landetor.plugin.utils.actions.ActionT1;
import com.landetor.plugin.utils.actions.ActionT2;
import com.landetor.plugin.utils.events.Event;
import com.landetor.plugin.utils.events.EventT1;
import com.landetor.plugin.utils.events.EventT2;
import com.landetor.plugin.utils.functions.FunctionT1;
import com.landetor.plugin.utils.functions.FunctionT2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void jsonAndMapConversions() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Hello");
        bundle.putInt("count", 2);
        JSONObject json = JsonUtils.toJSON(bundle);
        assertEquals(2, json.length());
        assertEquals("Hello", json.getString("title"));
        assertEquals(2, json.getInt("count"));

        Map<String, Object> map = new HashMap<>();
        map.put("kept", 1);
        // A null map value is expected to be left out of the JSON string entirely.
        map.put("dropped", null);
        assertEquals("{\"kept\":1}", MapUtils.toJSONString(map));

        Map<String, Object> back = MapUtils.toMap(new JSONObject("{\"a\":1,\"b\":null}"));
        assertEquals(1, back.get("a"));
        // A JSON null comes back as JSONObject.NULL, not as a Java null.
        assertEquals(JSONObject.NULL, back.get("b"));
    }

    @Test
    public void listHelpersKeepOrderAndLeaveTheInput() {
        // Arrays.asList gives a fixed-size list, so helpers that removed from their input would
        // throw; they must build new lists.
        List<Integer> numbers = Arrays.asList(3, 1, 4, 1, 5);
        List<Integer> big = ListUtils.where(numbers, new FunctionT2<Integer, Boolean>() {
            @Override
            public Boolean solve(Integer n) {
                return n > 2;
            }
        });
        List<String> names = ListUtils.select(numbers, new FunctionT2<Integer, String>() {
            @Override
            public String solve(Integer n) {
                return "n" + n;
            }
        });
        // Filtering 3,1,4,1,5 for values over 2 keeps input order: 3,4,5.
        assertEquals(Arrays.asList(3, 4, 5), big);
        assertEquals(Arrays.asList("n3", "n1", "n4", "n1", "n5"), names);
        assertEquals("[3,1,4,1,5]", ListUtils.toJSONString(numbers));
    }

    @Test
    public void dateUtilsTruncateEachStep() {
        // 119999 ms gives 119 s and then 1 minute (119/60), so each step truncates rather than
        // rounds.
        assertEquals(119, DateUtils.getSeconds(119999));
        assertEquals(1, DateUtils.getMinutes(119999));
        // 86399999 ms is one millisecond short of a day, hence 23 hours, not 24.
        assertEquals(23, DateUtils.getHours(86399999));
        assertEquals(1, DateUtils.getDays(86400000));
        assertEquals(0, DateUtils.getWeeks(6 * 86400000L));
        assertEquals(1, DateUtils.getWeeks(7 * 86400000L));
        // -1999 ms gives -1, so truncation goes toward zero; flooring would give -2.
        assertEquals(-1, DateUtils.getSeconds(-1999));
    }

    @Test
    public void eventsCallOnlyTheListenersOfTheirArity() {
        final List<String> calls = new ArrayList<>();
        Action action = new Action() {
            @Override
            public void doAction() {
                calls.add("action");
            }
        };
        ActionT1<String> actionT1 = new ActionT1<String>() {
            @Override
            public void doAction(String data) {
                calls.add("t1 " + data);
            }
        };
        ActionT2<String, Integer> actionT2 = new ActionT2<String, Integer>() {
            @Override
            public void doAction(String first, Integer second) {
                calls.add("t2 " + first + " " + second);
            }
        };
        Event event = new Event();
        EventT1<String> eventT1 = new EventT1<>();
        EventT2<String, Integer> eventT2 = new EventT2<>();
        // Every listener is added to all three events, so each event must skip listeners whose
        // arity differs from its own.
        for (com.landetor.plugin.utils.events.BaseEvent each : Arrays.asList(event, eventT1, eventT2)) {
            each.addListener(action);
            each.addListener(actionT1);
            each.addListener(actionT2);
        }
        // Adding action a second time and removing it once must still leave it firing exactly
        // once, with three listeners counted below.
        event.addListener(action);
        event.removeListener(action);

        event.doAction();
        eventT1.doAction("x");
        eventT2.doAction("y", 2);

        assertEquals(Arrays.asList("action", "t1 x", "t2 y 2"), calls);
        assertEquals(3, event.getListenersCount());
    }

    @Test
    public void waitAndCheckRunsTheCallbackOnItsThreadOnceTheConditionHolds() throws Exception {
        // One-element arrays let the anonymous classes update values, since captured locals must
        // be effectively final.
        final int[] polls = new int[1];
        final Thread[] ranOn = new Thread[1];
        final CountDownLatch done = new CountDownLatch(1);

        GOWWaitAndCheck.WaitForCondition(new FunctionT1<Boolean>() {
            @Override
            public Boolean solve() {
                // The condition first holds on the third poll, so polling must stop there.
                return ++polls[0] == 3;
            }
        }, new Action() {
            @Override
            public void doAction() {
                ranOn[0] = Thread.currentThread();
                done.countDown();
            }
        });

        // The callback counts down the latch; five seconds bounds the wait if it never runs.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(3, polls[0]);
        // The callback must run off the test thread.
        assertNotEquals(Thread.currentThread(), ranOn[0]);
    }

    @Test
    public void debugLoggingFollowsTheGOWLoggingEnabledMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        LogUtils.init(app);
        LogUtils.d("HelpersTest", "shown");

        // The Robolectric shadow exposes the app's mutable meta-data, so the flag can be turned
        // off and re-read by init.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putBoolean("GOWLoggingEnabled", false);
        LogUtils.init(app);
        LogUtils.d("HelpersTest", "hidden");
        // Error logs are expected even while debug logging is off.
        LogUtils.e("HelpersTest", "error");

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HelpersTest")) {
            logged.add(item.msg);
        }
        assertEquals(Arrays.asList("shown", "error"), logged);
        // Restores the flag so the shared app state is left as before.
        metaData.putBoolean("GOWLoggingEnabled", true);
        LogUtils.init(app);
    }
}
