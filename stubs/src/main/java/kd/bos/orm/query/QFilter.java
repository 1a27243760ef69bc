/*
 * Stand-in for the platform's QFilter: a condition on a record's property, joined with others by
 * and/or, that the in-memory store evaluates. Operators: = != <> > >= < <= in, not in, like (%
 * wildcard); any other operator is refused. Numbers compare by value (a text of digits counts as a
 * number), a Boolean as "1"/"0", a Date with a date text, anything else as text. QFilter.of takes a
 * constant comparison ("1!=1"). The host reads one from JSON as {"property", "cp", "value"}.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private static final List<String> OPERATORS =
            List.of("=", "!=", "<>", ">", ">=", "<", "<=", "in", "not in", "like");
    private static final Pattern CONSTANT = Pattern.compile("\\s*(.*?)\\s*(!=|<>|>=|<=|=|>|<)\\s*(.*?)\\s*");

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    @JsonCreator
    public QFilter(@JsonProperty("property") String property, @JsonProperty("cp") String cp,
            @JsonProperty("value") Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
        if (!OPERATORS.contains(this.cp)) {
            throw new IllegalArgumentException("unsupported operator: " + cp);
        }
    }

    /**
     * The params are ignored in this stub, so only a comparison of two constants written out in
     * the expression works; the platform's QFilter.of binds params to the "?" placeholders in the
     * expression.
     */
    public static QFilter of(String expression, Object... params) {
        Matcher m = CONSTANT.matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported expression: " + expression);
        }
        return new QFilter(null, m.group(2), m.group(3)) {
            @Override
            boolean matchSelf(DynamicObject record) {
                return compare(m.group(1), m.group(2), m.group(3));
            }
        };
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[]{"and", other});
        return this;
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[]{"or", other});
        return this;
    }

    /** Whether the record meets this filter and the ones joined to it, taken from left to right. */
    public boolean test(DynamicObject record) {
        boolean result = matchSelf(record);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(record);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    public static boolean testAll(QFilter[] filters, DynamicObject record) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(record));
    }

    boolean matchSelf(DynamicObject record) {
        return compare(record.get(property), cp, value);
    }

    static boolean compare(Object left, String cp, Object right) {
        switch (cp) {
            case "in":
                return values(right).stream().anyMatch(v -> order(left, v) == 0);
            case "not in":
                return values(right).stream().noneMatch(v -> order(left, v) == 0);
            // Only % is a wildcard here, and "_" matches itself, whereas a SQL LIKE, which the
            // platform's filter becomes, also takes "_" as any one character.
            case "like":
                return left != null && right != null && text(left).matches(
                        Arrays.stream(text(right).split("%", -1)).map(Pattern::quote).reduce((a, b) -> a + ".*" + b).orElse(""));
            case "=":
                return order(left, right) == 0;
            case "!=":
            case "<>":
                return order(left, right) != 0;
            default:
                if (left == null || right == null) {
                    return false;
                }
                int order = order(left, right);
                return ">".equals(cp) ? order > 0 : ">=".equals(cp) ? order >= 0 : "<".equals(cp) ? order < 0 : order <= 0;
        }
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().toList();
        }
        return List.of(value);
    }

    /** 0 when equal; null equals only null. */
    private static int order(Object left, Object right) {
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        if (left instanceof Date || right instanceof Date) {
            return text(left).compareTo(text(right));
        }
        BigDecimal a = number(left);
        BigDecimal b = number(right);
        if (a != null && b != null) {
            return a.compareTo(b);
        }
        return text(left).compareTo(text(right));
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        String text = value.toString().trim();
        return text.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(text) : null;
    }

    private static String text(Object value) {
        if (value instanceof Date) {
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
        }
        return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString();
    }
}
