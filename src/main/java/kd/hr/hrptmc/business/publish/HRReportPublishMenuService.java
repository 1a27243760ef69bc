/*
 * Keeps the menu links of published reports (hrptmc_publishmenu: appsrc "1" for a fill-in report's
 * work menu, anything else for an app menu) and gives a published report's form its dynamic form
 * control in the platform's form metadata (bos_formmeta).
 */
package kd.hr.hrptmc.business.publish;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 报表发布菜单服务
 */
public final class HRReportPublishMenuService {

    /**
     * Value of appsrc that marks a work (fill-in) menu link. The two offline methods split the
     * records on this value: offlineWorkMenu removes those equal to it, offlineAppMenu the rest.
     */
    private static final String WORK_APP_SRC = "1";

    private HRReportPublishMenuService() {
    }

    /**
     * 保存菜单项关联数据
     */
    public static void saveRptMenuInfo(Map<String, Object> publishMetaResult, Long rptManageId) {
        // Adds a new link record on every call without looking for an existing one. Calling it
        // twice with the same report and app gives two records.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_publishmenu");
        DynamicObject menu = helper.generateEmptyDynamicObject();
        menu.set("reportmanage", rptManageId);
        // The values are read from the map under "appId" and "appsrc" and stored as given. A
        // missing key stores null.
        menu.set("menuapp", publishMetaResult.get("appId"));
        menu.set("appsrc", publishMetaResult.get("appsrc"));
        helper.save(new DynamicObject[]{menu});
    }

    /**
     * 删除应用菜单项
     */
    public static void offlineAppMenu(Long rptManageId) {
        // Both filters must hold, so only this report's links are removed. Work-menu links with
        // appsrc "1" stay in place.
        new HRBaseServiceHelper("hrptmc_publishmenu").deleteByFilter(new QFilter[]{
                new QFilter("reportmanage", "=", rptManageId), new QFilter("appsrc", "!=", WORK_APP_SRC)});
    }

    /**
     * 删除填报菜单项
     */
    public static void offlineWorkMenu(Long rptManageId) {
        new HRBaseServiceHelper("hrptmc_publishmenu").deleteByFilter(new QFilter[]{
                new QFilter("reportmanage", "=", rptManageId), new QFilter("appsrc", "=", WORK_APP_SRC)});
    }

    /**
     * 给报表表单加上动态表单控件，每个报表一次
     */
    public static void addDynamicFormControl(Long rptManageId) {
        // The form metadata is matched by the report's number, so the report must exist first;
        // otherwise the business exception carries the id.
        DynamicObject report = new HRBaseServiceHelper("hrptmc_reportmanage").queryOne("number", rptManageId);
        if (report == null) {
            throw new KDBizException(ResManager.loadKDString("报表不存在", "HRReportPublishMenuService_0",
                    "hrmp-hrptmc-business", new Object[0]) + ": " + rptManageId);
        }
        HRBaseServiceHelper formMetaHelper = new HRBaseServiceHelper("bos_formmeta");
        QFilter numberFilter = new QFilter("number", "=", report.getString("number"));
        // A record is created only when no form metadata has this number, so repeated calls add
        // nothing. An existing record is left as it is, whatever its control value.
        if (formMetaHelper.queryOne("id", new QFilter[]{numberFilter}) == null) {
            DynamicObject formMeta = formMetaHelper.generateEmptyDynamicObject();
            formMeta.set("number", report.getString("number"));
            formMeta.set("control", "dynamicform");
            formMetaHelper.save(new DynamicObject[]{formMeta});
        }
    }
}
