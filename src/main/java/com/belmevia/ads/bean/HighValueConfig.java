package com.belmevia.ads.bean;

import java.util.List;

/**
 * High-value placements per regular pid, parsed by Gson from
 * {"config":[{"pid":"..","hc":"..","times":3,"mep":5,"delay":3}]}.
 */
public class HighValueConfig {
    private List<PlacementConfig> config;

    public List<PlacementConfig> getConfig() {
        return config;
    }

    public PlacementConfig getPlacementConfig(String pid) {
        if (config == null || pid == null) return null;
        for (PlacementConfig c : config) {
            if (pid.equals(c.pid)) return c;
        }
        return null;
    }

    public static class PlacementConfig {
        private String pid;
        // high-value placement id loaded beside pid
        private String hc;
        // how many recent regular eCPM samples are judged
        private int times;
        // eCPM threshold in yuan (callers multiply by 100 for fen)
        private int mep;
        // seconds a parallel load waits before comparing
        private int delay;

        public String getHc() {
            return hc;
        }

        public int getTimes() {
            return times;
        }

        public int getMep() {
            return mep;
        }

        public int getDelay() {
            return delay;
        }
    }
}
