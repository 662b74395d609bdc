/*
 * Items are opened in order with createLinearStatItem and closed implicitly by the next one.
 * toString renders the run's total, its messages and each item as one line, e.g. "p run
 * cost:300ms; note; [load cost:120ms, rows=5]".
 */
package kd.epm.eb.common.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Timed steps of a run and its messages, made into one log line. A linear step lasts until the
 * next one starts.
 */
public class Stats {

    private final String name;
    private final long start = System.currentTimeMillis();
    private final List<String> messages = new ArrayList<>(16);
    private final List<StatItem> items = new ArrayList<>(16);

    public Stats(String name) {
        this.name = name;
    }

    public void appendMessage(String message) {
        messages.add(message);
    }

    public StatItem createLinearStatItem(String itemName) {
        long now = System.currentTimeMillis();
        if (!items.isEmpty()) {
            // Closing the previous item at the same instant leaves no gap between steps: items
            // started at 100 ms and 250 ms record 150 ms for the first.
            items.get(items.size() - 1).end = now;
        }
        StatItem item = new StatItem(itemName, now);
        items.add(item);
        return item;
    }

    public String toString(String prefix) {
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder(prefix).append(name).append(" cost:").append(now - start).append("ms");
        for (String message : messages) {
            sb.append("; ").append(message);
        }
        for (StatItem item : items) {
            // An end of -1 marks the still-open last item, which is measured up to now, so a later
            // toString can report a larger cost for it.
            long end = item.end < 0 ? now : item.end;
            sb.append("; [").append(item.name).append(" cost:").append(end - item.start).append("ms");
            for (String message : item.messages) {
                sb.append(", ").append(message);
            }
            sb.append(']');
        }
        return sb.toString();
    }

    public static class StatItem {

        private final String name;
        private final long start;
        private long end = -1;
        private final List<String> messages = new ArrayList<>(4);

        private StatItem(String name, long start) {
            this.name = name;
            this.start = start;
        }

        public void append(Object message) {
            messages.add(String.valueOf(message));
        }
    }
}
