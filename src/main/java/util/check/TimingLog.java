/*
 * Measures wall-clock time between labelled points, keeping timestamps and labels in two parallel
 * lists whose entries at the same index belong together. The constructor records an unlabelled
 * start split, addSplit appends more, and logSplits adds an unlabelled closing split and writes
 * one debug line through AppLogger when the start-to-end time reaches the threshold.
 */
package util.check;

import app.compat.AppLogger;

import java.util.ArrayList;

/**
 * Records labelled time splits and logs them when the total exceeds a threshold.
 */
public class TimingLog {
    public final String name;
    public final ArrayList<Long> timestamps;
    public final ArrayList<String> labels;

    public static TimingLog create(String name) {
        return new TimingLog(name);
    }

    public TimingLog(String name) {
        timestamps = new ArrayList<>();
        labels = new ArrayList<>();
        this.name = name;
        addSplit("");
    }

    public void addSplit(String label) {
        timestamps.add(System.currentTimeMillis());
        labels.add(label);
    }

    public void logSplits(String tag, int thresholdMilliseconds) {
        addSplit("");
        long prev = timestamps.get(0);
        long total = timestamps.get(timestamps.size() - 1) - prev;

        // Each call adds another closing split, so a second call still measures from the same
        // start.
        if (total < thresholdMilliseconds) return;

        StringBuilder sb = new StringBuilder();
        sb.append(name).append(",").append(total).append(": ");

        for (int i = 1, size = timestamps.size(); i < size; i++) {
            long cur = timestamps.get(i);
            sb.append(labels.get(i)).append(",").append((cur - prev)).append(" ");

            prev = cur;
        }
        AppLogger.logDebug(tag, sb.toString());
    }
}
