/*
 * Holds one playbill and a selected (day, item) index pair, and answers lookups by day string,
 * begin-time string or index. setCurrentTime with strings resolves both strings to indices and
 * stores the pair, which getCurrentDay, getCurrentTime and the index getters read back.
 * getCurrentDay and getCurrentTime read the playbill directly and need setData first, while
 * getDays, getDay, getTime and getTimes return null or empty results when no playbill is held.
 */
package com.dalnorix.pad.gxtv.module;

import android.text.TextUtils;
import android.util.Pair;

import com.dalnorix.pad.gxtv.player.basic.N3AA_PlayBill;

import java.util.ArrayList;

/**
 * 节目单
 *
 */
public final class PlaybillDataProvider {
    private N3AA_PlayBill n3AAPlayBill;
    /**
     * first is the day index and second the item index; no item has index -1, so getCurrentTime
     * returns null until a time is set.
     */
    private Pair<Integer, Integer> currentSelectTime = new Pair<Integer, Integer>(6, -1);

    /**
     * A null argument is ignored and the previous playbill is kept; the selection is not reset
     * here.
     */
    public void setData(N3AA_PlayBill n3AAPlayBill) {
        if (n3AAPlayBill != null) {
            this.n3AAPlayBill = n3AAPlayBill;
        }
    }

    /**
     * Restores the same default pair the field starts with.
     */
    public void clear() {
        n3AAPlayBill = null;
        currentSelectTime = new Pair<Integer, Integer>(6, -1);
    }

    /**
     * Uses exact string equality, and a string with no match falls back to index 0. Example: an
     * unknown dayStr selects day 0, and timeStr is then searched within day 0.
     */
    public void setCurrentTime(String dayStr, String timeStr) {
        if (n3AAPlayBill == null || TextUtils.isEmpty(dayStr) || TextUtils.isEmpty(timeStr)) {
            return;
        }
        int currentDayIndex = 0;
        int currentTimeIndex = 0;
        int size_day = n3AAPlayBill.day.size();
        for (int i = 0; i < size_day; i++) {
            N3AA_PlayBill.Day day = n3AAPlayBill.day.get(i);
            if (day.day.equals(dayStr)) {
                currentDayIndex = i;
                break;
            }
        }
        N3AA_PlayBill.Day currentDay = n3AAPlayBill.day.get(currentDayIndex);
        int size_time = currentDay.item.size();
        for (int i = 0; i < size_time; i++) {
            N3AA_PlayBill.Item item = currentDay.item.get(i);
            if (item.begin.equals(timeStr)) {
                currentTimeIndex = i;
                break;
            }
        }
        setCurrentTime(currentDayIndex, currentTimeIndex);
    }

    public void setCurrentTime(int dayIndex, int timeIndex) {
        currentSelectTime = new Pair<Integer, Integer>(dayIndex, timeIndex);
    }

    /**
     * Loops until the index equals first, so a day index below 0 or past the end gives null
     * instead of throwing.
     */
    public N3AA_PlayBill.Day getCurrentDay() {
        int size_day = n3AAPlayBill.day.size();
        for (int i = 0; i < size_day; i++) {
            N3AA_PlayBill.Day day = n3AAPlayBill.day.get(i);
            if (i == currentSelectTime.first) {
                return day;
            }
        }

        return null;
    }

    /**
     * The day is taken by direct get, so its index must be in range; an item index out of range
     * gives null.
     */
    public N3AA_PlayBill.Item getCurrentTime() {
        N3AA_PlayBill.Day day = n3AAPlayBill.day.get(currentSelectTime.first);
        int size_time = day.item.size();
        for (int i = 0; i < size_time; i++) {
            N3AA_PlayBill.Item item = day.item.get(i);
            if (i == currentSelectTime.second) {
                return item;
            }
        }

        return null;
    }

    public int getCurrentDayIndex() {
        return currentSelectTime.first;
    }

    public int getCurrentTimeIndex() {
        return currentSelectTime.second;
    }

    @Deprecated
    public N3AA_PlayBill getData() {
        return n3AAPlayBill;
    }

    /**
     * Returns the playbill's own list, so changes by the caller go into the held data.
     */
    public ArrayList<N3AA_PlayBill.Day> getDays() {
        return n3AAPlayBill == null ? new ArrayList<N3AA_PlayBill.Day>(0) : n3AAPlayBill.day;
    }

    /**
     * Returns the first day whose string matches, or null.
     */
    public N3AA_PlayBill.Day getDay(String dayStr) {
        if (n3AAPlayBill != null && !TextUtils.isEmpty(dayStr)) {
            int day_size = n3AAPlayBill.day.size();
            for (int i = 0; i < day_size; i++) {
                N3AA_PlayBill.Day day = n3AAPlayBill.day.get(i);
                if (day.day.equals(dayStr)) {
                    return getDay(i);
                }
            }
        }

        return null;
    }

    public N3AA_PlayBill.Day getDay(int index) {
        return n3AAPlayBill == null ? null : n3AAPlayBill.day.get(index);
    }

    /**
     * Stops at the first day whose string matches: if that day has no item with the begin time,
     * the result is null and later days are not checked.
     */
    public N3AA_PlayBill.Item getTime(String dayStr, String timeStr) {
        if (n3AAPlayBill != null && !TextUtils.isEmpty(dayStr) && !TextUtils.isEmpty(timeStr)) {
            int day_size = n3AAPlayBill.day.size();

            for (int i = 0; i < day_size; i++) {
                N3AA_PlayBill.Day day = n3AAPlayBill.day.get(i);
                if (day.day.equals(dayStr)) {
                    int time_size = day.item.size();

                    for (int j = 0; j < time_size; j++) {
                        N3AA_PlayBill.Item item = day.item.get(j);
                        if (item.begin.equals(timeStr)) {
                            return getTime(i, j);
                        }
                    }
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Both indexes go straight to ArrayList.get, so out-of-range values throw rather than giving
     * null.
     */
    public N3AA_PlayBill.Item getTime(int dayIndex, int timeIndex) {
        return n3AAPlayBill == null ? null : n3AAPlayBill.day.get(dayIndex).item.get(timeIndex);
    }

    /**
     * Gives an empty list both when no day matches and when the input or the playbill is missing.
     */
    public ArrayList<N3AA_PlayBill.Item> getTimes(String dayStr) {
        if (n3AAPlayBill != null && !TextUtils.isEmpty(dayStr)) {
            int day_size = n3AAPlayBill.day.size();
            for (int i = 0; i < day_size; i++) {
                N3AA_PlayBill.Day day = n3AAPlayBill.day.get(i);
                if (day.day.equals(dayStr)) {
                    return getTimes(i);
                }
            }

            return new ArrayList<N3AA_PlayBill.Item>(0);
        }

        return new ArrayList<N3AA_PlayBill.Item>(0);
    }

    /**
     * Returns the day's own item list, not a copy.
     */
    public ArrayList<N3AA_PlayBill.Item> getTimes(int dayIndex) {
        return n3AAPlayBill == null ? new ArrayList<N3AA_PlayBill.Item>(0) : n3AAPlayBill.day.get(dayIndex).item;
    }
}
