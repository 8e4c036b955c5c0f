/*
 * Stand-in for the metrics library (not to be had here): creates metric events and records them.
 */
package com.amazon.client.metrics;

public interface MetricsFactory {
    MetricEvent createConcurrentMetricEvent(String program, String source);

    void record(MetricEvent event);
}
