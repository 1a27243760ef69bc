/*
 * Stand-in for the platform's database: tables by entity number, each a list of records, kept in
 * memory. JSON form: {"<entity>": [ {record}, ... ]}; a nested object is a referenced record, a list
 * of objects an entry collection, whole numbers read as Long. Loaded from a file, the store writes
 * every table back to that file after each save or delete.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Deque;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Store {

    public static final ObjectMapper JSON = new ObjectMapper()
            .enable(DeserializationFeature.USE_LONG_FOR_INTS)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    private static Store current = new Store(null);

    private final File file;
    private Map<String, List<DynamicObject>> tables = new LinkedHashMap<>();
    private final Deque<Map<String, List<DynamicObject>>> snapshots = new ArrayDeque<>();

    private Store(File file) {
        this.file = file;
    }

    /** The store every helper reads and writes. */
    public static Store get() {
        return current;
    }

    /** Makes an empty store current, or one read from JSON text. */
    public static Store use(String json) {
        current = new Store(null);
        if (json != null) {
            current.read(json);
        }
        return current;
    }

    /** Makes the store in this file current; it is written back after each change. */
    public static Store load(File file) throws IOException {
        current = new Store(file);
        current.read(java.nio.file.Files.readString(file.toPath()));
        return current;
    }

    private void read(String json) {
        try {
            Map<String, List<Map<String, Object>>> data = JSON.readValue(json, new TypeReference<>() { });
            data.forEach((entity, rows) -> {
                List<DynamicObject> table = table(entity);
                rows.forEach(row -> table.add(toRecord(entity, row)));
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject toRecord(String type, Map<String, Object> row) {
        DynamicObject record = new DynamicObject(new DynamicObjectType(type));
        row.forEach((key, value) -> {
            if (value instanceof Map) {
                value = toRecord(key, (Map<String, Object>) value);
            } else if (value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) instanceof Map) {
                DynamicObjectCollection entries = new DynamicObjectCollection(new DynamicObjectType(key));
                ((List<Map<String, Object>>) value).forEach(entry -> entries.add(toRecord(key, entry)));
                value = entries;
            }
            record.set(key, value);
        });
        return record;
    }

    private List<DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, key -> new ArrayList<>());
    }

    /** Copies of the records that meet every filter, in stored order. */
    public List<DynamicObject> query(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : tables.getOrDefault(entity, List.of())) {
            if (QFilter.testAll(filters, record)) {
                result.add(record.copy());
            }
        }
        return result;
    }

    /** Gives a record without an id the next id free in every table, replaces the record with the same id. */
    public Object[] save(String entity, DynamicObject[] records) {
        List<DynamicObject> table = table(entity);
        Object[] ids = new Object[records.length];
        for (int i = 0; i < records.length; i++) {
            DynamicObject record = records[i];
            if (record.getLong("id") == 0) {
                record.set("id", tables.values().stream().flatMap(List::stream)
                        .map(r -> r.get("id")).filter(Number.class::isInstance)
                        .mapToLong(id -> ((Number) id).longValue()).max().orElse(0L) + 1);
            }
            long id = record.getLong("id");
            ids[i] = id;
            int at = 0;
            while (at < table.size() && table.get(at).getLong("id") != id) {
                at++;
            }
            if (at < table.size()) {
                table.set(at, record.copy());
            } else {
                table.add(record.copy());
            }
        }
        write();
        return ids;
    }

    public int delete(String entity, QFilter[] filters) {
        List<DynamicObject> table = table(entity);
        int before = table.size();
        table.removeIf(record -> QFilter.testAll(filters, record));
        write();
        return before - table.size();
    }

    /** Keeps a copy of every table, for a transaction that may roll back. */
    public void begin() {
        Map<String, List<DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> copy.put(entity, query(entity, null)));
        snapshots.push(copy);
    }

    /** Ends the newest transaction, putting its copy back when it rolled back. */
    public void end(boolean rollback) {
        Map<String, List<DynamicObject>> snapshot = snapshots.pop();
        if (rollback) {
            tables = snapshot;
            write();
        }
    }

    private void write() {
        if (file == null) {
            return;
        }
        try {
            JSON.writerWithDefaultPrettyPrinter().writeValue(file, tables);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
