/*
 * Conversion helpers shared by the open-API controllers and services: loose request values to
 * numbers and dates, LocaleStrings to text, and id maps to their string form.
 */
package kd.hr.hrptmc.mservice.openapi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 报表 OpenApi 工具类
 */
public final class ReportApiUtils {

    private ReportApiUtils() {
    }

    /**
     * null、空白或无法解析时返回 0
     */
    public static long toLong(Object value) {
        // A Number is narrowed with longValue, so 3.9 becomes 3.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // Text is trimmed first (" 42 " gives 42); decimals such as "3.5" fail parsing and
            // give 0.
            return value == null ? 0L : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static int toInt(Object value) {
        // The int cast keeps only the low 32 bits, so 4294967297 becomes 1.
        return (int) toLong(value);
    }

    /**
     * null 保持为 null
     */
    public static Integer toInteger(Object value) {
        // Only null stays null; unparsable text still becomes 0.
        return value == null ? null : toInt(value);
    }

    /**
     * yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss 格式的文本转为 Date，其他值原样返回
     */
    public static Object tryParseDate(Object value) {
        if (value instanceof String) {
            String text = ((String) value).trim();
            // Only the exact shapes digits-dash-digits-dash-digits, optionally followed by a space
            // and a colon-separated time, are parsed; any other separator returns the value as
            // given.
            String pattern = text.matches("\\d{4}-\\d{2}-\\d{2}") ? "yyyy-MM-dd"
                    : text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? "yyyy-MM-dd HH:mm:ss" : null;
            if (pattern != null) {
                try {
                    // SimpleDateFormat is lenient by default, so a month of 13 rolls into the next
                    // year instead of failing, and the default time zone applies.
                    return new SimpleDateFormat(pattern).parse(text);
                } catch (ParseException e) {
                    // On failure the original, untrimmed value is returned.
                    return value;
                }
            }
        }
        return value;
    }

    public static String localeToString(LocaleString value) {
        return value == null ? null : value.getLocaleValue();
    }

    public static Map<String, String> toStringValueMap(Map<String, Long> idMap) {
        Map<String, String> result = new LinkedHashMap<>(idMap.size());
        // The LinkedHashMap keeps idMap's iteration order, and a null id becomes the text "null".
        idMap.forEach((key, id) -> result.put(key, String.valueOf(id)));
        return result;
    }
}
