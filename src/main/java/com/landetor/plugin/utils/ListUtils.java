/*
 * Helpers over Lists for filtering, mapping, iterating and converting to JSON. where and select
 * build a new ArrayList in input order and leave the input unchanged. toJSONArray and toJSONString
 * go through forEach.
 */
package com.landetor.plugin.utils;

import com.landetor.plugin.utils.actions.ActionT1;
import com.landetor.plugin.utils.functions.FunctionT2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ListUtils {

    public static <T> List<T> where(List<T> list, FunctionT2<T, Boolean> selector) {
        List<T> newList = new ArrayList<>();

        for (T t : list) {
            // The Boolean result is unboxed, so a selector returning null throws
            // NullPointerException.
            if (selector.solve(t)) {
                newList.add(t);
            }
        }

        return newList;
    }

    public static <T> void forEach(List<T> list, ActionT1<T> action) {
        for (T t: list) {
            action.doAction(t);
        }
    }

    /**
     * The output has the same size and order as the input, and null results are kept.
     */
    public static <T1, T2> List<T2> select(List<T1> list, FunctionT2<T1, T2> selector) {
        List<T2> newList = new ArrayList<>();

        for (T1 t: list) {
            newList.add(selector.solve(t));
        }

        return newList;
    }

    public static <T> JSONArray toJSONArray(List<T> list) {
        final JSONArray array = new JSONArray();

        // JSONArray.put(Object) adds each element as it is, so a list of "a" and "b" gives
        // ["a","b"] from toJSONString.
        forEach(list, new ActionT1<T>() {
            @Override
            public void doAction(T t) {
                array.put(t);
            }
        });

        return array;
    }

    public static <T> String toJSONString(List<T> list) {
        return toJSONArray(list).toString();
    }

}
