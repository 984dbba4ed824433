/*
 * Hands out one MutableLiveData per key, so components that share a key observe and post on the
 * same object.
 */
package com.briravio.common.utils;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称共享的 LiveData：同一个 key 始终得到同一个 MutableLiveData
 */
public class LiveDataBus {

    private static final LiveDataBus INSTANCE = new LiveDataBus();

    /**
     * Channels are created on demand and never removed from the map.
     */
    private final Map<String, MutableLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        MutableLiveData<Object> liveData = bus.get(key);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            bus.put(key, liveData);
        }
        // The Class argument serves only type inference and is not checked against posted values,
        // so all callers of a key must agree on its type.
        return (MutableLiveData<T>) (MutableLiveData<?>) liveData;
    }
}
