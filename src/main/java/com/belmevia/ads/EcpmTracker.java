package com.belmevia.ads;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Regular-ad eCPM samples per pid (only placements with a high-value config are sampled). The
 * high-value placement is loaded beside the regular one once the last `times` samples all reach
 * the threshold, i.e. the session has proved high-value.
 */
public class EcpmTracker {
    private static final EcpmTracker INSTANCE = new EcpmTracker();
    private final Map<String, Deque<Integer>> samples = new HashMap<>();

    public static EcpmTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void recordEcpm(String pid, int ecpmFen) {
        Deque<Integer> list = samples.get(pid);
        if (list == null) samples.put(pid, list = new ArrayDeque<>());
        list.addLast(ecpmFen);
    }

    public synchronized boolean shouldParallel(String pid, int times, int thresholdFen) {
        Deque<Integer> list = samples.get(pid);
        if (list == null || list.size() < times) return false;
        // Only the last `times` samples matter, so older ones are dropped here.
        while (list.size() > times) list.removeFirst();
        for (int ecpm : list) {
            if (ecpm < thresholdFen) return false;
        }
        return true;
    }
}
