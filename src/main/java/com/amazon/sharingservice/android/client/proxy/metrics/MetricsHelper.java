/*
 * Lazily created singleton that records counters and timers on one shared concurrent metric event.
 * Timing pairs a start call, which stores the current time under a name, with a stop call that
 * records the difference as a timer.
 */
package com.amazon.sharingservice.android.client.proxy.metrics;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.sharingservice.android.client.proxy.core.ClientProxyApplication;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class MetricsHelper {
    private static final String APP_NAME = "com.amazon.sharingservice.android.client.proxy.v1";

    private static MetricsFactory mMetricsFactory;
    private static Map<String, Long> mEventStartTimeMap;

    public static MetricsHelper getInstance() {
        return LazyObjectHolder.INSTANCE;
    }

    public static class MetricEvents {
        /**
         * Built from mMetricsFactory when this nested class is first touched, so the constructor
         * must already have run; reaching it through the instance methods ensures that.
         */
        public static final MetricEvent GENERIC_EVENT = mMetricsFactory.createConcurrentMetricEvent(APP_NAME, "GENERIC");
    }

    private MetricsHelper() {
        mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(ClientProxyApplication.getStaticApplicationContext());
        mEventStartTimeMap = new HashMap<>();
    }

    public void recordOccurrence(final String counterName) {
        // Each call adds a count of 1.0 under the given name and records the shared event at once.
        MetricEvents.GENERIC_EVENT.addCounter(counterName, 1.0);
        mMetricsFactory.record(MetricEvents.GENERIC_EVENT);
    }

    private void recordTimer(final String timerName, final double timer) {
        MetricEvents.GENERIC_EVENT.addTimer(timerName, timer);
        mMetricsFactory.record(MetricEvents.GENERIC_EVENT);
    }

    public void startEventAndRecordTimeStamp(String eventName) {
        mEventStartTimeMap.put(eventName, System.currentTimeMillis());
    }

    public void stopEventAndRecordTimerMetrics(String eventName) {
        long stopTime = System.currentTimeMillis();
        Long startTime = mEventStartTimeMap.get(eventName);

        // A stop with no start only logs. Otherwise a start at 1000 ms and a stop at 1250 ms
        // record a 250 ms timer; the start time stays stored, so a later stop measures from it
        // too.
        if (startTime == null) {
            Logger.logGenericDebug(Operation.local, "did not record start time for the same event");
        } else {
            long duration = stopTime - startTime;
            recordTimer(eventName, duration);
        }
    }

    private static final class LazyObjectHolder {
        private static final MetricsHelper INSTANCE = new MetricsHelper();
    }
}
