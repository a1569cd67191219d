package com.fenvaro.hdcamera.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Posted on the EventBus when the chosen effect changes; it carries keyed values such as
 * "key-effect-bean" and "key-effect-type-id".
 */
public class EffectEvent {
    private final Map<String, Object> values;

    private EffectEvent(Map<String, Object> values) {
        this.values = values;
    }

    /** The value put under the key, or null. */
    public Object get(String key) {
        return values.get(key);
    }

    public static class EffectEventBuilder {
        private final Map<String, Object> values = new HashMap<>();

        public EffectEventBuilder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public EffectEvent build() {
            return new EffectEvent(new HashMap<>(values));
        }
    }
}
