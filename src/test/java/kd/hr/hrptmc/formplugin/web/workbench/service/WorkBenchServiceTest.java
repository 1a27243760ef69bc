/*
 * Exercises the workbench engine end to end through ReportApiController. Before each test the
 * store is reloaded and analysis object AO1 is created. Each test builds reports through report(),
 * which can publish them, then checks configuration, data, counts, top-N with paging, join types,
 * grouping, org filters and permissions. rows() unwraps a data response down to the rows of its
 * first block.
 */
package kd.hr.hrptmc.formplugin.web.workbench.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.TestData;
import kd.hr.hrptmc.mservice.openapi.ReportApiController;

/** The workbench engine, called through the open-API controller. */
class WorkBenchServiceTest {

    /**
     * Keeps only current-version records; the stored data has five current employees, so
     * unfiltered requests return more rows.
     */
    private static final List<Map<String, Object>> CURRENT =
            List.of(Map.of("fieldName", "iscurrentversion", "operator", "=", "value", "1"));

    private final ReportApiController api = new ReportApiController();
    private Map<String, Object> anObj;

    @BeforeEach
    void setUp() {
        // Reloading makes records saved by an earlier test invisible to the next one.
        TestData.load();
        anObj = TestData.createAnalysisObject("AO1");
    }

    @Test
    void configForKnownReportsOnly() {
        long id = report("R1", true, new String[]{"name", "empname"}, new String[]{"salary", "pay", "sum"});
        Map<String, Object> config = TestData.data(api.getReportConfig(Map.of("rptManageId", id)));
        assertEquals("Report R1", config.get("name"));
        Object dims = config.get("dimensions");
        // Key and show name come from the numberAlias, dimName from the field alias, and the type
        // from the query field's valueType.
        assertEquals(List.of("empname", "name", "empname", "string"), List.of(keys(dims, "dimKey").get(0),
                keys(dims, "dimName").get(0), keys(dims, "dimShowName").get(0), keys(dims, "dimFieldType").get(0)));
        // Only the summed salary counts as an index; the name field, whose algorithm is a blank,
        // is a dimension, while fields list both in row-field order.
        assertEquals(List.of("pay"), keys(config.get("indexes"), "indexKey"));
        assertEquals(List.of("empname", "pay"), keys(config.get("fields"), "fieldKey"));

        // An id with no report behind it is rejected with PARAM_ERROR rather than an empty config.
        assertEquals("PARAM_ERROR", api.getReportConfig(Map.of("rptManageId", 999L)).getErrorCode());

        report("R2", false, new String[]{"name", "empname"});
        // An empty request returns published reports only, so the unpublished R2 is absent.
        List<Map<String, Object>> batch = TestData.data(api.getBatchReportConfig(Map.of()));
        assertEquals(List.of(id), keys(batch, "rptManageId"));
        assertEquals(List.of(true), keys(batch, "success"));
    }

    @Test
    void dataOfPublishedReportsSortedAndCounted() {
        String[][] fields = {{"name", "empname"}, {"salary", "pay"}};
        long id = report("R1", true, fields);
        Map<String, Object> request = Map.of("rptManageId", id, "filters", CURRENT,
                "sorts", List.of(Map.of("field", "pay", "order", "desc")), "limit", 2);
        // Sorted descending by pay and limited to 2, only the two best paid remain; the rows are
        // wrapped in one outer block.
        assertEquals(Map.of("headKeys", List.of("empname", "pay"), "data",
                List.of(List.of(List.of("Alice", 9000L), List.of("Carol", 8000L)))), TestData.data(api.getReportData(request)));
        // The count ignores sorts and limit: all five current employees.
        assertEquals(5L, TestData.data(api.getReportCount(request)).get("count"));

        long unpublished = report("R2", false, fields);
        // Data is refused for a report that was never published.
        assertEquals("PARAM_ERROR", api.getReportData(Map.of("rptManageId", unpublished)).getErrorCode());
    }

    @Test
    void topNThenPaging() {
        long id = report("R1", true, new String[]{"name", "empname"}, new String[]{"salary", "pay"});
        // Top 3 by pay gives Alice 9000, Carol 8000 and Erin 7200; start 1 then skips Alice, so
        // top-N is applied before paging.
        assertEquals(List.of(List.of("Carol", 8000L), List.of("Erin", 7200L)), rows(Map.of("rptManageId", id,
                "filters", CURRENT, "topN", Map.of("field", "pay", "n", 3), "start", 1, "limit", 5)));
    }

    @Test
    void leftJoinKeepsUnmatchedRowsWithEmptyCalculationsAndValueConditionsDropOldVersions() {
        // Frank has no job and no salary, so he has no matching job row and no salary for yearpay.
        DynamicObject frank = new HRBaseServiceHelper("hrpi_employee").generateEmptyDynamicObject();
        frank.set("name", "Frank");
        frank.set("iscurrentversion", "1");
        new HRBaseServiceHelper("hrpi_employee").save(new DynamicObject[]{frank});
        long id = report("R1", true, new String[]{"name", "empname"}, new String[]{"hrpi_job.position.name", "pos"},
                new String[]{"yearpay", "year"});
        Map<String, Object> request = Map.of("rptManageId", id, "filters", CURRENT);
        List<List<Object>> rows = rows(request);
        assertEquals(6, rows.size());
        // Yearpay 9000 * 12 = 108000.
        assertEquals(Arrays.asList("Alice", "Recruiter", 108000L), rows.get(0));
        // A left join keeps Frank as the sixth row, with a null position and a null yearpay.
        assertEquals(Arrays.asList("Frank", null, null), rows.get(5));

        HRBaseServiceHelper relations = new HRBaseServiceHelper("hrptmc_anobjentityrel");
        // Switching the first entity relation to an inner join drops Frank, so the count falls
        // from 6 to 5.
        DynamicObject relation = relations.query("", null)[0];
        relation.set("jointype", "InnerJoin");
        relations.save(new DynamicObject[]{relation});
        assertEquals(5L, TestData.data(api.getReportCount(request)).get("count"));
    }

    @Test
    void groupsByDimensionsAndAggregatesIndexes() {
        long id = report("R1", true, new String[]{"adminorg.name", "org"}, new String[]{"salary", "pay", "sum"},
                new String[]{"yearpay", "year", "sum"}, new String[]{"name", "heads", "count"});
        Map<String, Object> request = Map.of("rptManageId", id, "filters", CURRENT);
        // Sales East merges two employees: their pays sum to 13700, yearpay is 13700 * 12 =
        // 164400, and the name count is 2.
        assertEquals(List.of(List.of("HR Center", new BigDecimal(9000), new BigDecimal(108000), 1L),
                List.of("Payroll", new BigDecimal(7000), new BigDecimal(84000), 1L),
                List.of("Sales", new BigDecimal(8000), new BigDecimal(96000), 1L),
                List.of("Sales East", new BigDecimal(13700), new BigDecimal(164400), 2L)), rows(request));
        // With dimensions the count is the number of groups (4), not employees.
        assertEquals(4L, TestData.data(api.getReportCount(request)).get("count"));
    }

    @Test
    void orgFilterWithAndWithoutSubOrgs() {
        long id = report("R1", true, new String[]{"name", "empname"});
        // A mutable map, so the test can change the org settings between requests.
        Map<String, Object> org = new HashMap<>(Map.of("adminOrgIds", List.of(1L, 3L), "adminOrgFieldAlias", "adminorg.id"));
        Map<String, Object> request = Map.of("rptManageId", id, "filters", CURRENT, "adminOrgInfo", org);
        // Orgs 1 and 3 alone give just Alice and Carol.
        assertEquals(List.of(List.of("Alice"), List.of("Carol")), rows(request));
        org.put("includeSubOrg", true);
        // Including sub-orgs widens the result to all five current employees.
        assertEquals(5, rows(request).size());
        org.remove("adminOrgFieldAlias");
        // Removing the field alias must leave the sub-org result at five rows.
        assertEquals(5, rows(request).size());
    }

    @Test
    void permAppIdNeedsAnEnabledPermission() {
        long id = report("R1", true, new String[]{"name", "empname"});
        // No CURRENT filter here, so once allowed the report returns six rows, old versions
        // included.
        Map<String, Object> request = Map.of("rptManageId", id, "permAppId", "1");
        CustomApiResult<Map<String, Object>> refused = api.getReportData(request);
        // A permAppId with no matching enabled permission makes the request fail.
        assertFalse(refused.isStatus());

        HRBaseServiceHelper permissions = new HRBaseServiceHelper("hrptmc_rptpermission");
        DynamicObject permission = permissions.generateEmptyDynamicObject();
        // The permission is matched on report number and app and must be enabled ("1").
        permission.set("rptnumber", "R1");
        permission.set("app", "1");
        permission.set("enable", "1");
        permissions.save(new DynamicObject[]{permission});
        assertEquals(6, rows(request).size());
    }

    /** Creates a report with these {alias, numberAlias, algorithm} row fields, published or not. */
    private long report(String number, boolean published, String[]... rowFields) {
        // The controller returns rptManageId as a string.
        long id = Long.parseLong((String) TestData.createReport(number, anObj, rowFields).get("rptManageId"));
        if (published) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
            DynamicObject rpt = helper.queryOne("", id);
            // Status "A" is what the data queries treat as published.
            rpt.set("publishstatus", "A");
            helper.save(new DynamicObject[]{rpt});
        }
        return id;
    }

    @SuppressWarnings("unchecked")
    private List<List<Object>> rows(Map<String, Object> request) {
        // The data is a list of blocks; the rows are in the first block.
        return ((List<List<List<Object>>>) TestData.data(api.getReportData(request)).get("data")).get(0);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> keys(Object items, String key) {
        // Gives each item's value under key, or null where the key is absent, in list order.
        return ((List<Map<String, Object>>) items).stream().map(item -> item.get(key)).toList();
    }
}
