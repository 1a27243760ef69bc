/*
 * Test fixtures: load() makes the JSON test store current as org 1, and the builders create
 * analysis objects and reports through ReportApiAIController. Every controller result goes through
 * data(), which turns a failed result into an AssertionError. createReport needs the map that
 * createAnalysisObject returns, because it turns each row-field alias into a field id by looking
 * it up in that map's queryFieldIds and calculateFieldIds.
 */
package kd.hr.hrptmc;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.hr.hrptmc.mservice.openapi.ReportApiAIController;
import standin.Store;

/** Loads the small test store and builds analysis objects and reports through the controllers. */
public final class TestData {

    private TestData() {
    }

    /** Makes src/test/resources/store.json the current store, as org 1. */
    public static Store load() {
        // The org id is set before the store is read, so records created afterwards belong to org
        // 1.
        System.setProperty("orgId", "1");
        // The resource is decoded as UTF-8, and an IOException is rethrown unchecked so callers
        // need not declare it.
        try (InputStream in = TestData.class.getResourceAsStream("/store.json")) {
            return Store.use(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Employees joined with their jobs; returns createAnalysisObject's data. */
    public static Map<String, Object> createAnalysisObject(String number) {
        // Five query fields across employee and job, plus one calculated field: yearpay = salary *
        // 12, so a salary of 9000 gives 108000.
        Map<String, Object> request = Map.of("name", "Staff " + number, "number", number,
                "mainEntity", "hrpi_employee", "subEntities", List.of("hrpi_job"),
                "queryFields", List.of(
                        field("hrpi_employee", "name", "string"),
                        field("hrpi_employee", "adminorg.id", "long"),
                        field("hrpi_employee", "adminorg.name", "string"),
                        field("hrpi_employee", "salary", "bigdecimal"),
                        field("hrpi_job", "hrpi_job.position.name", "string")),
                "calculateFields", List.of(Map.of("number", "yearpay", "name", "Year pay",
                        "expr", "salary * 12", "valueType", "bigdecimal")));
        return data(new ReportApiAIController().createAnalysisObject(request));
    }

    /**
     * A report on that analysis object: each row field is {alias, numberAlias, algorithm}, the
     * alias naming a query field ("adminorg.name") or a calculated field ("yearpay").
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> createReport(String number, Map<String, Object> anObj, String[]... rowFields) {
        // The ids are copied into a new map, so merging in calculateFieldIds leaves anObj
        // unchanged; a calculated alias equal to a query alias replaces the query field's id.
        Map<String, String> ids = new java.util.HashMap<>((Map<String, String>) anObj.get("queryFieldIds"));
        if (anObj.containsKey("calculateFieldIds")) {
            ids.putAll((Map<String, String>) anObj.get("calculateFieldIds"));
        }
        List<Map<String, Object>> rows = new java.util.ArrayList<>();
        for (String[] rf : rowFields) {
            // An alias missing from ids yields a null id, and Map.of rejects null values with a
            // NullPointerException. A row field with only two entries gets a single space as its
            // algorithm.
            rows.add(Map.of("anObjFieldId", ids.get(rf[0]), "numberAlias", rf[1], "displayName", rf[1],
                    "fieldPath", rf[0], "algorithm", rf.length > 2 ? rf[2] : " "));
        }
        return data(new ReportApiAIController().createReport(Map.of("name", "Report " + number, "number", number,
                "anObjId", anObj.get("anObjId"), "rowFields", rows)));
    }

    public static Map<String, Object> field(String entity, String alias, String valueType) {
        // Aliases under "adminorg." get complexType "adminorg" (for example "adminorg.name"), and
        // all others get "normal".
        return Map.of("entityNumber", entity, "fieldAlias", alias, "fieldPath", alias,
                "fieldName", alias, "valueType", valueType,
                "complexType", alias.startsWith("adminorg.") ? "adminorg" : "normal");
    }

    public static <T> T data(CustomApiResult<T> result) {
        // Failures become AssertionErrors that carry the error code and message, so a test fails
        // at the call that went wrong.
        if (!result.isStatus()) {
            throw new AssertionError(result.getErrorCode() + ": " + result.getMessage());
        }
        return result.getData();
    }
}
