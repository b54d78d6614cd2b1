/*
 * Collects the statistics of one item in four groups: plain name/value stats, progress stats, ovv
 * stats and mrc stats. Getters return copies of the collections, but the stat objects in them are
 * shared with the holder. merge adds all four groups from another holder and, when given a
 * positive fraction, turns the percentages of its progress and ovv stats into absolute values of
 * that fraction. The fill methods copy a group into a Stack sorted by value, largest first.
 */
package com.my.target;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class StatHolder {

    /**
     * Sets ignore duplicates by equals; mrcStats is a list, so it keeps insertion order and
     * repeated entries.
     */
    private final Set<ProgressStat> progressStats = new HashSet<>();
    private final Set<Stat> stats = new HashSet<>();
    private final Set<OvvStat> ovvStats = new HashSet<>();
    private final ArrayList<MrcStat> mrcStats = new ArrayList<>();

    private StatHolder() { }

    @NonNull
    public static StatHolder create() {
        return new StatHolder();
    }

    @NonNull
    public ArrayList<Stat> getStatsByName(@NonNull String name) {
        ArrayList<Stat> result = new ArrayList<>();
        for (Stat stat : stats) {
            if (name.equals(stat.getName())) {
                result.add(stat);
            }
        }
        return result;
    }

    @NonNull
    public Set<OvvStat> getOvvStats() {
        return new HashSet<>(ovvStats);
    }

    public void addMrcStat(@NonNull MrcStat mrcStat) {
        mrcStats.add(mrcStat);
    }

    public void addOvvStat(@NonNull OvvStat ovvStat) {
        ovvStats.add(ovvStat);
    }

    public void addProgressStat(@NonNull ProgressStat progressStat) {
        progressStats.add(progressStat);
    }

    public void addStat(@NonNull Stat stat) {
        stats.add(stat);
    }

    public void merge(@NonNull StatHolder statHolder, float fraction) {
        // Plain and mrc stats are merged as they are; only progress and ovv stats depend on the
        // fraction.
        stats.addAll(statHolder.getStats());
        mrcStats.addAll(statHolder.getMrcStats());
        // A fraction of zero or less copies progress and ovv stats with their percentages left as
        // they are.
        if (fraction <= 0) {
            progressStats.addAll(statHolder.getProgressStats());
            ovvStats.addAll(statHolder.getOvvStats());
        } else {
            // turn percentage-based stats into absolute values
            for (ProgressStat progressStat : statHolder.getProgressStats()) {
                // Example: percentage 25 with fraction 60 gives value 15 and percentage -1, which
                // marks the stat as already absolute; a stat with a negative percentage is added
                // unchanged.
                float duration = progressStat.getPercentage();
                if (duration >= 0) {
                    // These are the other holder's own objects, since its copies share them, so
                    // that holder sees the converted values too.
                    progressStat.setValue(duration * fraction / 100F);
                    progressStat.setPercentage(-1F);
                }
                progressStats.add(progressStat);
            }
            for (OvvStat ovvStat : statHolder.getOvvStats()) {
                float duration = ovvStat.getPercentage();
                if (duration >= 0) {
                    ovvStat.setValue(duration * fraction / 100F);
                    ovvStat.setPercentage(-1F);
                }
                ovvStats.add(ovvStat);
            }
        }
    }

    public void addStat(@NonNull String name, @NonNull String value) {
        stats.add(Stat.create(name, value));
    }

    public void addStats(@NonNull ArrayList<Stat> stats) {
        this.stats.addAll(stats);
    }

    public void fillProgressStatsSorted(@NonNull Stack<ProgressStat> destination) {
        // Elements already in destination are sorted together with the added ones.
        destination.addAll(progressStats);
        Collections.sort(destination, new Comparator<ProgressStat>() {
            @Override
            public int compare(ProgressStat progressStat, ProgressStat progressStat2) {
                // Descending by value, so the largest value is at the bottom of the stack and pop
                // returns the smallest first. The difference is truncated to int, so values less
                // than 1 apart compare equal, e.g. 3.9 and 3.4 give (int) 0.5 = 0.
                return (int) ((progressStat2.getValue()) - (progressStat.getValue()));
            }
        });
    }

    @NonNull
    public ArrayList<MrcStat> getMrcStats() {
        return new ArrayList<>(mrcStats);
    }

    public void addProgressStats(@NonNull ArrayList<ProgressStat> progressStats) {
        this.progressStats.addAll(progressStats);
    }

    public void fillOvvStatsSorted(@NonNull Stack<OvvStat> destination) {
        // Same ordering as the progress stats: largest value at the bottom, smallest popped first.
        destination.addAll(ovvStats);
        Collections.sort(destination, new Comparator<OvvStat>() {
            @Override
            public int compare(OvvStat progressStat, OvvStat progressStat2) {
                return (int) ((progressStat2.getValue()) - (progressStat.getValue()));
            }
        });
    }

    @NonNull
    public Set<ProgressStat> getProgressStats() {
        // A new set each call, so adding to or removing from it leaves the holder's set untouched.
        return new HashSet<>(progressStats);
    }

    @NonNull
    public Set<Stat> getStats() {
        return new HashSet<>(stats);
    }
}
