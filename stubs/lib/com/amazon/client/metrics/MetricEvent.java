/*
 * Stand-in for the metrics library (not to be had here): an event that adds up its counters and keeps
 * its timers; safe to use from several threads.
 */
package com.amazon.client.metrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MetricEvent {
    private final String mProgram;
    private final String mSource;
    private final Map<String, Double> mCounters = new TreeMap<>();
    private final Map<String, List<Double>> mTimers = new TreeMap<>();

    MetricEvent(String program, String source) {
        mProgram = program;
        mSource = source;
    }

    public synchronized void addCounter(String name, double value) {
        mCounters.merge(name, value, Double::sum);
    }

    public synchronized void addTimer(String name, double milliseconds) {
        mTimers.computeIfAbsent(name, key -> new ArrayList<>()).add(milliseconds);
    }

    @Override
    public synchronized String toString() {
        return mProgram + "/" + mSource + " counters=" + mCounters + " timers=" + mTimers;
    }
}
