/*
 * Schedules the weekly usage-statistics run and turns raw per-note counts into bucketed percentage
 * labels. A lazily created singleton holds at most one StatisticsTask at a time. startCollecting
 * launches a new task only when the stored last-run time is a week old and no task is running;
 * stopCollecting cancels a running one. The task itself stores the new run time when it reports.
 */
package org.quadarix.gnotes.analytics;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.task.BackgroundTask;
import org.quadarix.gnotes.prefs.AppPreferences;

public final class StatisticsCollector {
    private static StatisticsCollector instance;
    private BackgroundTask<StatisticsData> task;

    public static StatisticsCollector getInstance() {
        if (instance == null) {
            instance = new StatisticsCollector();
        }
        return instance;
    }

    private StatisticsCollector() {
    }

    public final void startCollecting() {
        // Collect at most once a week
        if (System.currentTimeMillis() - AppPreferences.getInstance().getLastTime() >= 604800000L) {
            // A running task is never replaced, so repeated calls while the time check passes
            // start only one task.
            if (task == null || task.isDone()) {
                task = new StatisticsTask(this);
                task.execute();
            }
        }
    }

    public final void stopCollecting() {
        if (task != null && !task.isDone()) {
            task.cancel();
        }
    }

    /**
     * Sorts per-note attachment counts into buckets and gives each non-empty bucket as a share of
     * total. Notes missing from counts are treated as having none, because zeroAttach starts at
     * total minus counts.size(). A count of 5 falls in 3~5, 6 to 10 in 5~10, and anything else
     * above 2 in 10+. Example: total 8 and counts [1, 1, 4] give 1:20%~30%, 3~5:10%~20%,
     * 0:60%~70%, always in that bucket order with 0 last.
     */
    static List<String> buildDistribution(List<Integer> counts, int total) {
        float zeroAttach = total - counts.size();
        float oneAttach = 0;
        float twoAttach = 0;
        float threeToFiveAttach = 0;
        float fiveToTenAttach = 0;
        float tenPlusAttach = 0;
        for (int count : counts) {
            if (count == 0) {
                zeroAttach++;
            } else if (count == 1) {
                oneAttach++;
            } else if (count == 2) {
                twoAttach++;
            } else if (count >= 3 && count <= 5) {
                threeToFiveAttach++;
            } else if (count > 5 && count <= 10) {
                fiveToTenAttach++;
            } else {
                tenPlusAttach++;
            }
        }
        List<String> distribution = new ArrayList<String>();
        if (oneAttach > 0) {
            distribution.add("1:" + formatPercent(oneAttach / total));
        }
        if (twoAttach > 0) {
            distribution.add("2:" + formatPercent(twoAttach / total));
        }
        if (threeToFiveAttach > 0) {
            distribution.add("3~5:" + formatPercent(threeToFiveAttach / total));
        }
        if (fiveToTenAttach > 0) {
            distribution.add("5~10:" + formatPercent(fiveToTenAttach / total));
        }
        if (tenPlusAttach > 0) {
            distribution.add("10+:" + formatPercent(tenPlusAttach / total));
        }
        if (zeroAttach > 0) {
            distribution.add("0:" + formatPercent(zeroAttach / total));
        }
        return distribution;
    }

    /**
     * Maps a fraction to a range label whose upper bounds are inclusive. For example, 0.25 gives
     * 20%~30% and 0.625 gives 60%~70%; anything above 0.9 gives >90%.
     */
    private static String formatPercent(float f) {
        if (f <= 0.01) {
            return "<1%";
        } else if (f > 0.01 && f <= 0.05) {
            return "1%~5%";
        } else if (f > 0.05 && f <= 0.1) {
            return "5%~10%";
        } else if (f > 0.1 && f <= 0.2) {
            return "10%~20%";
        } else if (f > 0.2 && f <= 0.3) {
            return "20%~30%";
        } else if (f > 0.3 && f <= 0.4) {
            return "30%~40%";
        } else if (f > 0.4 && f <= 0.5) {
            return "40%~50%";
        } else if (f > 0.5 && f <= 0.6) {
            return "50%~60%";
        } else if (f > 0.6 && f <= 0.7) {
            return "60%~70%";
        } else if (f > 0.7 && f <= 0.8) {
            return "70%~80%";
        } else if (f > 0.8 && f <= 0.9) {
            return "80%~90%";
        } else {
            return ">90%";
        }
    }
}
