/*
 * Tests the analysis-object and report creation endpoints of ReportApiAIController, and the
 * group-field enums of HRPTMCWorkBenchService, against freshly loaded data.
 * TestData.createAnalysisObject and TestData.createReport build the records that the assertions
 * then read back. Some assertions go through the endpoints' results, which TestData.data unwraps,
 * and others go straight to stored records through rows.
 */
package kd.hr.hrptmc.mservice.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.workbench.model.GroupFieldEnumResultInfo;
import kd.hr.hrptmc.TestData;
import kd.hr.hrptmc.mservice.HRPTMCWorkBenchService;
import standin.Store;

class AnalysisObjectApiTest {

    private final ReportApiAIController controller = new ReportApiAIController();

    @BeforeEach
    void load() {
        TestData.load();
    }

    /**
     * Returns every stored record of the entity whose property equals the value.
     */
    private static List<DynamicObject> rows(String entity, String property, Object value) {
        return Store.get().query(entity, new QFilter[]{new QFilter(property, "=", value)});
    }

    /**
     * The staff object is expected to gain the history fields iscurrentversion and datastatus, and
     * its relation to read back with employee at level 1 joined left to job at level 2. The join
     * conditions are expected in order: the person link, then the two history conditions.
     */
    @Test
    @SuppressWarnings("unchecked")
    void createAnalysisObjectAddsHistoryFieldsAndConditionsAndRelationsReadThemBack() {
        Map<String, Object> created = TestData.createAnalysisObject("staff");
        long anObjId = Long.parseLong((String) created.get("anObjId"));
        assertTrue(((Map<String, String>) created.get("queryFieldIds")).keySet()
                .containsAll(List.of("iscurrentversion", "datastatus")));

        Map<String, Object> relations = TestData.data(controller.getAnalysisObjectRelations(Map.of("anObjId", anObjId)));
        List<Map<String, Object>> joinEntities = (List<Map<String, Object>>) relations.get("joinEntities");
        assertEquals(List.of("hrpi_employee", "hrpi_job"), joinEntities.stream().map(e -> e.get("entityNumber")).toList());
        assertEquals(List.of(1, 2), joinEntities.stream().map(e -> e.get("level")).toList());
        Map<String, Object> relation = ((List<Map<String, Object>>) relations.get("entityRelations")).get(0);
        assertEquals("hrpi_employee", relation.get("entityNumber"));
        assertEquals("hrpi_job", relation.get("joinEntityNumber"));
        assertEquals("LeftJoin", relation.get("joinType"));
        List<Map<String, Object>> conditions = (List<Map<String, Object>>) relation.get("conditions");
        assertEquals(List.of("person.id", "hrpi_job.iscurrentversion", "hrpi_job.datastatus"),
                conditions.stream().map(c -> c.get("leftProp")).toList());
        assertEquals("hrpi_job.person.id", conditions.get(0).get("rightProp"));
        // The datastatus condition compares with the quoted literal '1', not with another
        // property.
        assertEquals("'1'", conditions.get(2).get("rightPropVal"));

        // With no ids given, the batch call lists every analysis object, here just one. It gives
        // anObjId as text and the same relations as the single call.
        List<Map<String, Object>> batch = TestData.data(controller.getBatchAnalysisObjectRelations(Map.of()));
        assertEquals(1, batch.size());
        assertEquals(String.valueOf(anObjId), batch.get(0).get("anObjId"));
        assertEquals(relations.get("entityRelations"), batch.get(0).get("entityRelations"));
    }

    @Test
    void takenNamesAndUnknownIdsAreParamErrors() {
        TestData.createAnalysisObject("staff");
        // The name is expected to clash with the one createAnalysisObject("staff") gave, so it is
        // rejected even with a new number.
        CustomApiResult<?> taken = controller.createAnalysisObject(Map.of("name", "Staff staff", "number", "other",
                "mainEntity", "hrpi_employee"));
        assertEquals("PARAM_ERROR", taken.getErrorCode());
        // The unknown id 999 is a PARAM_ERROR in all three endpoints that take an analysis object
        // id.
        assertEquals("PARAM_ERROR", controller.getAnalysisObjectRelations(Map.of("anObjId", 999L)).getErrorCode());
        assertEquals("PARAM_ERROR", controller.getBatchAnalysisObjectRelations(Map.of("anObjIds", List.of(999L))).getErrorCode());
        assertEquals("PARAM_ERROR", controller.createReport(Map.of("name", "r", "number", "r", "anObjId", 999L)).getErrorCode());
    }

    /**
     * A report is expected to get its cloud id through its main entity's app, and its creating org
     * as 1. Its row fields are stored as JSON in the row property, each holding fieldInfo with the
     * alias and algorithm given to createReport. The work report, the report config and both
     * row-field records must all point back to the same report.
     */
    @Test
    void createReportWritesEveryRecordWithRowJsonAndCloudId() throws Exception {
        Map<String, Object> anObj = TestData.createAnalysisObject("staff");
        Map<String, Object> created = TestData.createReport("rpt", anObj,
                new String[]{"adminorg.name", "dept"}, new String[]{"salary", "pay", "sum"});
        long rptManageId = Long.parseLong((String) created.get("rptManageId"));

        DynamicObject report = rows("hrptmc_reportmanage", "id", rptManageId).get(0);
        assertEquals("0HRCLOUD0001", report.getString("cloudid"));
        assertEquals(1L, report.getLong("createorg"));
        JsonNode rowJson = Store.JSON.readTree(report.getString("row"));
        assertEquals("dept", rowJson.get(0).get("fieldInfo").get("numberAlias").asText());
        assertEquals("sum", rowJson.get(1).get("fieldInfo").get("algorithm").asText());
        long workRptId = Long.parseLong((String) created.get("workRptId"));
        assertEquals(rptManageId, rows("hrptmc_workreport", "id", workRptId).get(0).getLong("rptmanage"));
        assertEquals(workRptId, rows("hrptmc_reportconfig", "rptmanage", rptManageId).get(0).getLong("workrpt"));
        assertEquals(2, rows("hrptmc_rowfield", "rptmanage", rptManageId).size());

        // A report with one column field and one date filter is expected to store one record of
        // each, with dateScope kept as the same text in datescope.
        TestData.data(controller.createReport(Map.of("name", "With columns", "number", "rpt2", "anObjId", anObj.get("anObjId"),
                "colFields", List.of(Map.of("numberAlias", "c", "displayName", "c")),
                "filters", List.of(Map.of("name", "f", "filterType", "date", "dateScope", "2026-01-01,2026-12-31")))));
        assertEquals(1, Store.get().query("hrptmc_colfield", null).size());
        assertEquals(1, Store.get().query("hrptmc_filter", null).size());
        assertEquals("2026-01-01,2026-12-31", Store.get().query("hrptmc_filter", null).get(0).getString("datescope"));

        // The chain breaks when the main entity's app has no cloud-app record.
        Store.get().delete("hbss_cloud_app", null);
        TestData.createReport("rpt3", anObj, new String[]{"name", "name"});
        assertEquals("0PEIU203SX4Y", rows("hrptmc_reportmanage", "number", "rpt3").get(0).getString("cloudid"));
    }

    /**
     * Group field 1 is expected to come from the loaded data, with its groups G1 and G2 in order;
     * an unknown id gives a failed result instead of an exception.
     */
    @Test
    void getGroupFieldEnumsReadsTheGroupsOrFailsForAnUnknownId() {
        GroupFieldEnumResultInfo result = new HRPTMCWorkBenchService().getGroupFieldEnums(1L);
        assertTrue(result.isSuccess());
        assertEquals(List.of("G1", "G2"), result.getData().stream().map(e -> e.getNumber()).toList());
        assertEquals("Under 30", result.getData().get(0).getName());
        assertFalse(new HRPTMCWorkBenchService().getGroupFieldEnums(99L).isSuccess());
    }
}
