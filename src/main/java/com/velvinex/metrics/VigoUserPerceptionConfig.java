package com.velvinex.metrics;

import java.util.List;
import java.util.Map;

/**
 * The survey config: how often to ask, the quota and threshold, and the questions of each
 * scenario ("1" after good playback, "1_bad" after bad).
 */
public class VigoUserPerceptionConfig {
    public final int frequency;
    public final long minStalenessMs;
    public final boolean quota;
    public final int threshold;
    /**
     * Keyed by scenario name, "1" or "1_bad"; each list holds that scenario's questions in order.
     */
    public final Map<String, List<Question>> scenarios;

    public VigoUserPerceptionConfig(int frequency, long minStalenessMs, boolean quota, int threshold, Map<String, List<Question>> scenarios) {
        this.frequency = frequency;
        this.minStalenessMs = minStalenessMs;
        this.quota = quota;
        this.threshold = threshold;
        this.scenarios = scenarios;
    }
}
