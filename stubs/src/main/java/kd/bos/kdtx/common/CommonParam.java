/*
 * Stand-in for the platform's eventual-consistency parameters: named values handed to a branch.
 */
package kd.bos.kdtx.common;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnySetter;

public class CommonParam {

    private final Map<String, Object> values = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    @JsonAnySetter
    public void put(String key, Object value) {
        values.put(key, value);
    }
}
