/*
 * Tests the listing endpoints of ReportApiAIController against freshly loaded data. getEntities
 * lists entities, optionally narrowed by a number prefix. getEntityFields maps an entity's fields
 * to control types. getReports filters reports by type, publish status and preset flag. column
 * pulls one key from each result row, in the order the endpoint returns them.
 */
package kd.hr.hrptmc.mservice.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.hr.hrptmc.TestData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class EntityAndReportListApiTest {

    private final ReportApiAIController controller = new ReportApiAIController();

    @BeforeEach
    void load() {
        TestData.load();
    }

    private static List<Object> column(List<Map<String, Object>> rows, String key) {
        return rows.stream().map(row -> row.get(key)).collect(Collectors.toList());
    }

    @Test
    void getEntitiesListsTheHrAppsEntitiesNarrowedByPrefix() {
        // Without a prefix, all three entities are listed in this order; a prefix with no match
        // gives an empty list, not an error.
        assertEquals(List.of("hrpi_employee", "hrpi_job", "hror_adminorg"),
                column(TestData.data(controller.getEntities(Map.of())), "entityNumber"));
        assertEquals(List.of("hrpi_employee", "hrpi_job"),
                column(TestData.data(controller.getEntities(Map.of("entityNumberPrefix", "hrpi"))), "entityNumber"));
        assertTrue(TestData.data(controller.getEntities(Map.of("entityNumberPrefix", "zz"))).isEmpty());
    }

    @Test
    void getEntityFieldsGivesControlTypesAndPrefixesSubEntityAliases() {
        List<Map<String, Object>> fields = TestData.data(controller.getEntityFields(Map.of("entityNumber", "hrpi_employee")));
        // Collectors.toMap throws on a duplicate key, so this also requires every fieldAlias of
        // the entity to be unique. Referenced fields appear by dotted alias, such as adminorg.id
        // and person.name.
        Map<Object, Object> controlTypes = fields.stream().collect(Collectors.toMap(f -> f.get("fieldAlias"), f -> f.get("controlType")));
        assertEquals("basedata", controlTypes.get("adminorg.id"));
        assertEquals("mullangtext", controlTypes.get("person.name"));
        assertEquals("decimal", controlTypes.get("salary"));
        assertEquals("integer", controlTypes.get("age"));
        assertEquals("date", controlTypes.get("entrydate"));
        assertEquals("checkbox", controlTypes.get("iscurrentversion"));
        assertEquals("text", controlTypes.get("name"));

        // With isMainEntity false, aliases are expected to be prefixed with the entity number, so
        // position.name becomes hrpi_job.position.name.
        List<Map<String, Object>> subFields = TestData.data(controller.getEntityFields(
                Map.of("entityNumber", "hrpi_job", "isMainEntity", false)));
        assertTrue(column(subFields, "fieldAlias").contains("hrpi_job.position.name"));

        CustomApiResult<?> unknown = controller.getEntityFields(Map.of("entityNumber", "nosuch_entity"));
        assertEquals("PARAM_ERROR", unknown.getErrorCode());
    }

    @Test
    void getReportsFiltersByTypePublishStatusAndPreset() {
        Map<String, Object> anObj = TestData.createAnalysisObject("staff");
        String first = (String) TestData.createReport("rpt1", anObj, new String[]{"name", "name"}).get("rptManageId");
        String second = (String) TestData.createReport("rpt2", anObj, new String[]{"name", "name"}).get("rptManageId");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject published = helper.queryOne("id", Long.parseLong(second));
        // Only the second report is marked published to a work app and system-preset, so each
        // filter below can pick it out from the first.
        published.set("publishworkstatus", "A");
        published.set("issyspreset", "1");
        helper.save(new DynamicObject[]{published});

        // Both reports are summaries and come back in creation order, with rptManageId as the same
        // text createReport returned.
        assertEquals(List.of(first, second), column(TestData.data(controller.getReports(Map.of("reportType", "summary"))), "rptManageId"));
        assertTrue(TestData.data(controller.getReports(Map.of("reportType", "detail"))).isEmpty());
        List<Map<String, Object>> publishedRows = TestData.data(controller.getReports(Map.of("publishStatus", "published")));
        assertEquals(List.of(second), column(publishedRows, "rptManageId"));
        assertEquals(true, publishedRows.get(0).get("published"));
        assertEquals(List.of(first), column(TestData.data(controller.getReports(Map.of("publishStatus", "unpublished"))), "rptManageId"));
        // The uppercase TRUE is accepted as a preset flag.
        assertEquals(List.of(second), column(TestData.data(controller.getReports(Map.of("isSysPreset", "TRUE"))), "rptManageId"));

        // The reportType value is matched case by case: "detail" gives an empty list, but "Detail"
        // is rejected as a PARAM_ERROR with a false status.
        CustomApiResult<?> badType = controller.getReports(Map.of("reportType", "Detail"));
        assertFalse(badType.isStatus());
        assertEquals("PARAM_ERROR", badType.getErrorCode());
    }
}
