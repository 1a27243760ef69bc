/*
 * Stand-in for the platform's LocaleString: one text for every locale; JSON writes it as that text.
 */
package kd.bos.dataentity.entity;

import com.fasterxml.jackson.annotation.JsonValue;

public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @JsonValue
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
