/*
 * Holds process-wide ad settings in a lazily created instance: an emulator flag, a high-value
 * config, a display counter and a strategy map keyed by pid. getInstance uses a volatile field
 * with double-checked locking, so every caller sees the same instance.
 */
package com.belmevia.ads;

import com.belmevia.ads.bean.HighValueConfig;
import com.belmevia.ads.bean.SxwlDto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SxwlStorage {
    public static volatile SxwlStorage instance;
    public boolean emulatorFlag;
    public volatile HighValueConfig highValueConfig;
    public int countPointsShow = 0;

    public static SxwlStorage getInstance() {
        if (instance == null) {
            synchronized (SxwlStorage.class) {
                if (instance == null) {
                    instance = new SxwlStorage();
                }
            }
        }
        return instance;
    }

    public boolean isEmulatorFlag() {
        return emulatorFlag;
    }

    public void setEmulatorFlag(boolean emulatorFlag) {
        this.emulatorFlag = emulatorFlag;
    }

    public void setHighValueConfig(HighValueConfig highValueConfig) {
        this.highValueConfig = highValueConfig;
    }

    public HighValueConfig getHighValueConfig() {
        return highValueConfig;
    }

    /**
     * A ConcurrentHashMap, so writes from several threads are allowed and null keys or values
     * throw. Adding the same pid again replaces the old entry, and a lookup for an unknown pid
     * returns null.
     */
    public final Map<String, SxwlDto> strategies = new ConcurrentHashMap<>();

    public void addStrategyDtos(String pid, SxwlDto strategy) {
        strategies.put(pid, strategy);
    }

    public SxwlDto getStrategy(String pid) {
        return strategies.get(pid);
    }

}
