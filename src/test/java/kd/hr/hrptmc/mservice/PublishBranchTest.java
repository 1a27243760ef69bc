/*
 * Tests the publish and unpublish services end to end against the in-memory store. Each test
 * starts from freshly loaded data holding one analysis object and one report numbered rpt. It then
 * calls a service's execute with a CommonParam built from key and value pairs, and checks the
 * records left behind with table. The publish-to-app and fill-in publish paths are expected to
 * write menus and permissions, the two unpublish paths to remove only their own menus, and a
 * failing publish to leave nothing written.
 */
package kd.hr.hrptmc.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.TestData;
import kd.hr.hrptmc.mservice.openapi.ReportApiController;
import standin.Store;

class PublishBranchTest {

    private long rptManageId;

    @BeforeEach
    void createReport() {
        TestData.load();
        Map<String, Object> anObj = TestData.createAnalysisObject("staff");
        rptManageId = Long.parseLong((String) TestData.createReport("rpt", anObj, new String[]{"name", "name"}).get("rptManageId"));
    }

    private static CommonParam param(Object... keyValues) {
        CommonParam param = new CommonParam();
        for (int i = 0; i < keyValues.length; i += 2) {
            param.put((String) keyValues[i], keyValues[i + 1]);
        }
        return param;
    }

    /**
     * A null filter reads every record of the entity. Each record becomes its chosen properties
     * joined by "/", so a menu with reportmanage 42, menuapp 1 and appsrc 0 reads "42/1/0"; a
     * missing property prints as null.
     */
    private static List<String> table(String entity, String... properties) {
        return Store.get().query(entity, null).stream()
                .map(row -> String.join("/", java.util.Arrays.stream(properties).map(row::getString).toList())).toList();
    }

    private void publishToApp(List<Object> successPkIds) {
        // Publishing to an app takes its app and source from the nested publishMetaResult map and
        // marks as successful the ids in successPkIds.
        new HRPTMCRepPubECSService().execute(param("publishMetaResult", Map.of("appId", "1", "appsrc", "0"),
                "rptManageId", rptManageId, "number", "rpt", "successPkIds", successPkIds), null);
    }

    @Test
    void publishToAppMountsMenuEnablesPermissionsAndAddsFormControl() {
        publishToApp(List.of(rptManageId));
        assertEquals(List.of(rptManageId + "/1/0"), table("hrptmc_publishmenu", "reportmanage", "menuapp", "appsrc"));
        // Permissions are expected for apps 1 and 2, though only app 1 is named in the call.
        assertEquals(List.of("rpt/1/1", "rpt/2/1"), table("hrptmc_rptpermission", "rptnumber", "app", "enable"));
        assertEquals(List.of("rpt/dynamicform"), table("bos_formmeta", "number", "control"));

        // Published in the data, the report's data is read with the menu's app as its permAppId.
        DynamicObject report = Store.get().query("hrptmc_reportmanage", new QFilter[]{new QFilter("id", "=", rptManageId)}).get(0);
        report.set("publishstatus", "A");
        Store.get().save("hrptmc_reportmanage", new DynamicObject[]{report});
        assertTrue(new ReportApiController().getReportData(Map.of("rptManageId", rptManageId)).isStatus());
    }

    @Test
    void publishFillInReportWithoutSuccessfulIdsOnlyEnablesPermission() {
        // With no successful ids, the fill-in path is expected to write only the app 2 permission
        // and no menu.
        new HRPTMCRptPubWorkECSService().execute(param("appId", 2L, "number", "rpt", "successPkIds", List.of()), null);
        assertEquals(List.of("rpt/2/1"), table("hrptmc_rptpermission", "rptnumber", "app", "enable"));
        assertTrue(table("hrptmc_publishmenu", "id").isEmpty());

        new HRPTMCRptPubWorkECSService().execute(param("appId", 1L, "number", "rpt", "successPkIds", List.of(rptManageId)), null);
        // The second call appends the app 1 permission after the existing one and mounts a menu
        // with appsrc 1.
        assertEquals(List.of("rpt/2/1", "rpt/1/1"), table("hrptmc_rptpermission", "rptnumber", "app", "enable"));
        assertEquals(List.of(rptManageId + "/1/1"), table("hrptmc_publishmenu", "reportmanage", "menuapp", "appsrc"));
        assertEquals(List.of("rpt/dynamicform"), table("bos_formmeta", "number", "control"));
    }

    @Test
    void unpublishBranchesRemoveTheirOwnMenusAndDisablePermission() {
        publishToApp(List.of(rptManageId));
        new HRPTMCRptPubWorkECSService().execute(param("appId", 1L, "number", "rpt", "successPkIds", List.of(rptManageId)), null);

        new HRPTMCRptOffWorkECSService().execute(param("rptManageId", rptManageId, "number", "rpt"), null);
        // Taking the fill-in report offline removes only its appsrc 1 menu and disables both
        // permissions, leaving the app menu with appsrc 0.
        assertEquals(List.of("0"), table("hrptmc_publishmenu", "appsrc"));
        assertEquals(List.of("0", "0"), table("hrptmc_rptpermission", "enable"));

        new HRPTMCRptOffAppECSService().execute(param("rptManageId", rptManageId, "number", "rpt"), null);
        assertTrue(table("hrptmc_publishmenu", "id").isEmpty());
    }

    @Test
    void aFailingStepRollsBackTheEarlierWrites() {
        // 999 is not the created report, so a later step throws. The empty tables show that the
        // menu and permission writes made before it were undone.
        assertThrows(KDBizException.class, () -> publishToApp(List.of(999L)));
        assertTrue(table("hrptmc_publishmenu", "id").isEmpty());
        assertTrue(table("hrptmc_rptpermission", "id").isEmpty());
    }
}
