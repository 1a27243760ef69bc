/*
 * Tests the transfer-configuration service in both directions: specialFieldPackaging, which the
 * tests expect to turn referenced ids into business numbers and JSON text into compact text, and
 * validationConversionData, which turns numbers back into ids, parses text back into entries and
 * fails rows with prompts keyed by field. Before each test one analysis object numbered AO1 and
 * one report numbered R1 are created, and their ids are kept in ids under the field names anobj
 * and rptmanage, so a REF_FIELDS entry finds its expected id by its own field. Rows are built with
 * row and read back with value, which goes through ReportTransferConfigUtil.getFieldBean.
 * promptKeys checks that a row failed and lists the field keys of its error prompts.
 */
package kd.hr.hrptmc.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.TestData;
import kd.hr.hrptmc.business.transfer.ReportTransferConfigUtil;
import standin.Store;

/** Configuration transfer, called as the transfer program calls the micro-service. */
class HRPTMCReportTransferConfigServiceTest {

    /** The entities whose only reference field moves as a number, and that field. */
    private static final Map<String, String> REF_FIELDS = Map.of("hrptmc_anobjgroupfield", "anobj",
            "hrptmc_anobjpivot", "anobj", "hrptmc_filter", "rptmanage", "hrptmc_workreport", "rptmanage",
            "hrptmc_customsort", "rptmanage", "hrptmc_commonsort", "rptmanage");

    private final HRPTMCReportTransferConfigService service = new HRPTMCReportTransferConfigService();
    private Map<String, Object> anObj;
    /**
     * Both values are Long: anObjId comes back as text and is parsed, and report returns a long
     * that is boxed. assertEquals on the converted field needs that type, since Long 5 and Integer
     * 5 are not equal.
     */
    private Map<String, Object> ids;

    @BeforeEach
    void setUp() {
        // The data is loaded before AO1 and R1 are created, so both are made in the freshly loaded
        // data. JUnit builds a new test instance per method by default, so anObj and ids never
        // carry over between tests.
        TestData.load();
        anObj = TestData.createAnalysisObject("AO1");
        ids = Map.of("anobj", Long.valueOf((String) anObj.get("anObjId")), "rptmanage", report("R1"));
    }

    @Test
    void packagingMovesReferencesAsNumbersAndConditionsAsCompactText() {
        // Each entity gets one row holding the id in its single reference field, and expects the
        // matching number back: an anobj field becomes AO1 and a rptmanage field becomes R1.
        REF_FIELDS.forEach((entity, field) -> {
            List<RowDataBean> rows = List.of(row(1L, field, ids.get(field)));
            service.specialFieldPackaging(entity, rows, null);
            assertEquals(field.equals("anobj") ? "AO1" : "R1", value(rows.get(0), field), entity);
        });
        // A calculated field carries both anobj and report. A report of 0 is expected to stay 0L,
        // while the report id in the second row becomes R1.
        List<RowDataBean> calc = List.of(row(1L, "anobj", ids.get("anobj"), "report", 0L), row(2L, "report", ids.get("rptmanage")));
        service.specialFieldPackaging("hrptmc_calculatefield", calc, null);
        assertEquals(List.of("AO1", 0L, "R1"), List.of(value(calc.get(0), "anobj"), value(calc.get(0), "report"), value(calc.get(1), "report")));

        // Spaced JSON is expected to be compacted, so { "a" : [1, 2] } becomes {"a":[1,2]}, while
        // a blank string is left exactly as it was.
        List<RowDataBean> anObjs = List.of(row(1L, "datafilter", "{ \"a\" : [1, 2] }"), row(2L, "datafilter", " "));
        service.specialFieldPackaging("hrptmc_analyseobject", anObjs, null);
        assertEquals(List.of("{\"a\":[1,2]}", " "), List.of(value(anObjs.get(0), "datafilter"), value(anObjs.get(1), "datafilter")));

        // Reads the join conditions stored for AO1's entity relation. The first row passes them as
        // a DynamicObjectCollection and the second as a plain list of maps, and the test expects
        // JSON text from both.
        DynamicObject rel = new HRBaseServiceHelper("hrptmc_anobjentityrel").queryOne("joinconditions", new QFilter[]{new QFilter("anobj", "=", ids.get("anobj"))});
        List<RowDataBean> rels = List.of(row(1L, "joinconditions", rel.getDynamicObjectCollection("joinconditions")),
                row(2L, "joinconditions", List.of(Map.of("leftprop", "person.id"))));
        service.specialFieldPackaging("hrptmc_anobjentityrel", rels, null);
        // Only checks that the pair appears, so any other properties of the stored entry are left
        // unchecked.
        assertTrue(((String) value(rels.get(0), "joinconditions")).contains("\"leftprop\":\"person.id\""));
        assertEquals("[{\"leftprop\":\"person.id\"}]", value(rels.get(1), "joinconditions"));
    }

    @Test
    void validationMovesNumbersBackAsIdsAndClearsDimCount() {
        REF_FIELDS.forEach((entity, field) -> {
            List<RowDataBean> rows = List.of(row(1L, field, field.equals("anobj") ? "AO1" : "R1"));
            // assertSame shows the return data is the very list passed in, so the conversion
            // writes into the given rows in place.
            assertSame(rows, service.validationConversionData(entity, rows, null, null).getReturnData());
            assertEquals(ids.get(field), value(rows.get(0), field), entity);
            assertTrue(rows.get(0).isSuccess(), entity);
        });
        // As in packaging, a report of 0 passes through as 0L instead of being looked up.
        List<RowDataBean> calc = List.of(row(1L, "anobj", "AO1", "report", 0L), row(2L, "report", "R1"));
        service.validationConversionData("hrptmc_calculatefield", calc, null, null);
        assertEquals(List.of(ids.get("anobj"), 0L, ids.get("rptmanage")), List.of(value(calc.get(0), "anobj"), value(calc.get(0), "report"), value(calc.get(1), "report")));

        // The JSON text is expected to come back as an entry collection, with seq read as the Long
        // 0L and not as an Integer.
        List<RowDataBean> rels = List.of(row(1L, "anobj", ids.get("anobj"), "joinconditions", "[{\"leftprop\":\"person.id\",\"seq\":0}]"));
        service.validationConversionData("hrptmc_anobjentityrel", rels, null, null);
        DynamicObjectCollection entries = (DynamicObjectCollection) value(rels.get(0), "joinconditions");
        assertEquals(List.of("person.id", 0L), List.of(entries.get(0).get("leftprop"), entries.get(0).get("seq")));
        assertTrue(rels.get(0).isSuccess());

        // dimcount 2 is expected to be cleared to null, while the alias field in the same row is
        // left alone.
        List<RowDataBean> queryFields = List.of(row(1L, "dimcount", 2L, "alias", "name"));
        service.validationConversionData("hrptmc_anobjqueryfield", queryFields, null, null);
        assertNull(value(queryFields.get(0), "dimcount"));
        assertEquals("name", value(queryFields.get(0), "alias"));
    }

    @Test
    void reportManageRowsGetStatusesResetAndOnlySuccessfulRowsLoseTheirMenus() {
        // The rows below use these report ids as their pk ids, and each publish menu points back
        // to a report through reportmanage.
        long ok = (Long) ids.get("rptmanage");
        long bad = report("R2");
        for (long reportId : new long[]{ok, bad}) {
            DynamicObject menu = new DynamicObject(new DynamicObjectType("hrptmc_publishmenu"));
            menu.set("reportmanage", reportId);
            Store.get().save("hrptmc_publishmenu", new DynamicObject[]{menu});
        }
        // The ok row has a blank datafilter and the bad row has truncated JSON, so only the bad
        // row should fail.
        List<RowDataBean> rows = List.of(
                row(ok, "datafilter", " ", "publishrptstatus", "C", "publishstatus", "C", "publishworkstatus", "A"),
                row(bad, "datafilter", "{\"a\":", "publishrptstatus", "C", "publishstatus", "C", "publishworkstatus", "A"));
        service.validationConversionData("hrptmc_reportmanage", rows, null, null);

        // The three publish statuses are reset to B on both rows, whether or not the row passed
        // validation.
        for (RowDataBean row : rows) {
            assertEquals(List.of("B", "B", "B"), List.of(value(row, "publishrptstatus"), value(row, "publishstatus"), value(row, "publishworkstatus")));
        }
        assertTrue(rows.get(0).isSuccess());
        assertEquals(List.of("datafilter"), promptKeys(rows.get(1)));
        // Only the bad report's menu is expected to remain, so a menu is removed only for a row
        // that succeeded.
        assertEquals(List.of(bad), Store.get().query("hrptmc_publishmenu", null).stream().map(m -> m.getLong("reportmanage")).toList());
    }

    @Test
    void unknownNumbersAndUnreadableTextFailTheirRows() {
        // The unknown number NOPE fails only its own row, and its text is left in the field
        // unconverted.
        List<RowDataBean> sheets = List.of(row(1L, "rptmanage", "R1"), row(2L, "rptmanage", "NOPE"));
        service.validationConversionData("hrptmc_workreport", sheets, null, null);
        assertTrue(sheets.get(0).isSuccess());
        assertEquals(List.of("rptmanage"), promptKeys(sheets.get(1)));
        assertEquals("NOPE", value(sheets.get(1), "rptmanage"));

        List<RowDataBean> anObjs = List.of(row(1L, "datafilter", "not json"));
        service.validationConversionData("hrptmc_analyseobject", anObjs, null, null);
        assertEquals(List.of("datafilter"), promptKeys(anObjs.get(0)));

        // The first row fails on its truncated join text. The second parses "[]" but points at
        // analysis object 999, which does not exist, so the failure is reported on anobj.
        List<RowDataBean> rels = List.of(row(1L, "anobj", ids.get("anobj"), "joinconditions", "[{\"leftprop\""),
                row(2L, "anobj", 999L, "joinconditions", "[]"));
        service.validationConversionData("hrptmc_anobjentityrel", rels, null, null);
        assertEquals(List.of("joinconditions"), promptKeys(rels.get(0)));
        assertEquals(List.of("anobj"), promptKeys(rels.get(1)));
    }

    private long report(String number) {
        // Each report gets one row field built from adminorg.name with the alias dept. The id
        // comes back as text and is parsed here.
        return Long.parseLong((String) TestData.createReport(number, anObj, new String[]{"adminorg.name", "dept"}).get("rptManageId"));
    }

    /** A row with these key, value pairs as its fields. */
    private static RowDataBean row(Object pkId, Object... keyValues) {
        RowDataBean row = new RowDataBean();
        row.setRowPkId(pkId);
        List<FieldBean> fields = new ArrayList<>();
        // Arguments are read in pairs, so row(1L, "anobj", 5L, "report", 0L) gives two fields. An
        // odd count throws ArrayIndexOutOfBoundsException at keyValues[i + 1], and a key that is
        // not a String throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            fields.add(new FieldBean((String) keyValues[i], keyValues[i + 1]));
        }
        row.setFieldBeanList(fields);
        return row;
    }

    private static Object value(RowDataBean row, String key) {
        // Reads the field's current value, so it sees what the service wrote into the row in
        // place.
        return ReportTransferConfigUtil.getFieldBean(key, row.getFieldBeanList()).getFieldValue();
    }

    private static List<String> promptKeys(RowDataBean row) {
        // Asserts failure first, so each test that asks for prompt keys also proves the row
        // failed.
        assertFalse(row.isSuccess());
        return row.getErrPromptList().stream().map(TransferFieldErrPromptBo::getFieldKey).toList();
    }
}
