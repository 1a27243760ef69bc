/*
 * Handles the report-design entities during a configuration transfer. Given an entity number, it
 * routes the row beans to the matching per-entity transfer helper, first for field packaging and
 * then for validation and conversion. Each helper is built with this service as its owner and kept
 * for the life of the instance. During validation, report-manage rows also have their three
 * publish statuses reset to B and their saved publish menus deleted. Query-field rows have their
 * outer dimension count cleared.
 */
package kd.hr.hrptmc.mservice;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.business.service.transfer.AnObjRelationTransferConfigService;
import kd.hr.hbp.business.service.transfer.RuleConditionTransferConfigService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hrptmc.business.transfer.AnObjGroupFieldTransferConfigService;
import kd.hr.hrptmc.business.transfer.AnObjPivotTransferConfigService;
import kd.hr.hrptmc.business.transfer.CalculateFieldTransferConfigService;
import kd.hr.hrptmc.business.transfer.ReportFilterTransferConfigService;
import kd.hr.hrptmc.business.transfer.ReportTransferConfigUtil;
import kd.hr.hrptmc.business.transfer.RptSortTransferConfigService;
import kd.hr.hrptmc.business.transfer.WorkSheetTransferConfigService;
import kd.hr.hrptmc.mservice.api.IHRPTMCReportTransferConfigService;

public class HRPTMCReportTransferConfigService implements IHRPTMCReportTransferConfigService {
    /**
     * The relation helper is the only one given extra arguments. These are the entity and field
     * names it works on, passed as they stand.
     */
    private final AnObjRelationTransferConfigService anObjRelationService = new AnObjRelationTransferConfigService("anobj", "hrptmc_anobjqueryfield", "anobj", this);
    private final RuleConditionTransferConfigService conditionService = new RuleConditionTransferConfigService(this);
    private final AnObjGroupFieldTransferConfigService anObjGroupFieldService = new AnObjGroupFieldTransferConfigService(this);
    private final AnObjPivotTransferConfigService anObjPivotService = new AnObjPivotTransferConfigService(this);
    private final CalculateFieldTransferConfigService calculateFieldService = new CalculateFieldTransferConfigService(this);
    private final ReportFilterTransferConfigService filterService = new ReportFilterTransferConfigService(this);
    private final WorkSheetTransferConfigService workSheetService = new WorkSheetTransferConfigService(this);
    private final RptSortTransferConfigService rptSortService = new RptSortTransferConfigService(this);

    @Override
    public HRMServiceResult specialFieldPackaging(String entityNumber, List<RowDataBean> rowDataBeanList, Map<String, String> fieldRelBaseEntityMap) {
        HRMServiceResult result = new HRMServiceResult();
        // An entity number with no case is skipped, and its rows are returned as given. Analysis
        // objects and report manages share the condition helper, and both use their datafilter
        // field.
        switch (entityNumber) {
            case "hrptmc_analyseobject":
                this.conditionService.specialFieldPackaging("datafilter", rowDataBeanList);
                break;
            case "hrptmc_anobjentityrel":
                this.anObjRelationService.specialFieldPackaging(rowDataBeanList);
                break;
            case "hrptmc_anobjgroupfield":
                this.anObjGroupFieldService.specialFieldPackaging(rowDataBeanList);
                break;
            case "hrptmc_anobjpivot":
                this.anObjPivotService.specialFieldPackaging(rowDataBeanList);
                break;
            case "hrptmc_calculatefield":
                this.calculateFieldService.specialFieldPackaging(rowDataBeanList);
                break;
            case "hrptmc_reportmanage":
                this.conditionService.specialFieldPackaging("datafilter", rowDataBeanList);
                break;
            case "hrptmc_filter":
                this.filterService.specialFieldPackaging(rowDataBeanList);
                break;
            case "hrptmc_workreport":
                this.workSheetService.specialFieldPackaging(rowDataBeanList);
                break;
            // Custom and common sorts share one sort helper.
            case "hrptmc_customsort":
            case "hrptmc_commonsort":
                this.rptSortService.specialFieldPackaging(rowDataBeanList);
                break;
        }



        // The helper calls return nothing, so the result always carries the same list it was
        // given.
        result.setReturnData(rowDataBeanList);
        return result;
    }

    @Override
    public HRMServiceResult validationConversionData(String entityNumber, List<RowDataBean> rowDataBeanList, Map<String, List<RowDataBean>> relEntityRowDataListMap, Map<String, String> fieldRelBaseEntityMap) {
        // Entities with no case, and query fields, get this fresh result back unchanged.
        // Query-field rows are edited in place.
        HRMServiceResult result = new HRMServiceResult();
        switch (entityNumber) {
            case "hrptmc_analyseobject":
                // The condition check returns an error map keyed by row. That map and the rows go
                // to buildReturnData, and its return becomes the result.
                Map<Object, List<TransferFieldErrPromptBo>> errorMsg = this.conditionService.validationConversionData(entityNumber, "datafilter", null, rowDataBeanList);
                result = buildReturnData(rowDataBeanList, errorMsg);
                break;
            case "hrptmc_anobjqueryfield":
                this.clearAnObjFieldDimCount(rowDataBeanList);
                break;
            case "hrptmc_anobjentityrel":
                result = this.anObjRelationService.validationConversionData(entityNumber, rowDataBeanList);
                break;
            case "hrptmc_anobjgroupfield":
                result = this.anObjGroupFieldService.validationConversionData(rowDataBeanList);
                break;
            case "hrptmc_anobjpivot":
                result = this.anObjPivotService.validationConversionData(rowDataBeanList);
                break;
            case "hrptmc_calculatefield":
                result = this.calculateFieldService.validationConversionData(rowDataBeanList);
                break;
            case "hrptmc_reportmanage":
                // The rows are validated the same way as analysis objects before the
                // report-specific clean-up below.
                Map<Object, List<TransferFieldErrPromptBo>> reportErrorMsg = this.conditionService.validationConversionData(entityNumber, "datafilter", null, rowDataBeanList);
                result = buildReturnData(rowDataBeanList, reportErrorMsg);
                // These steps run after validation. Menu clearing only acts on rows whose
                // isSuccess is true at that point, so changing the order would change which menus
                // are deleted.
                resetRptPublishStatus(rowDataBeanList);
                clearRptPublishMenu(rowDataBeanList);
                break;
            case "hrptmc_filter":
                result = this.filterService.validationConversionData(rowDataBeanList);
                break;
            case "hrptmc_workreport":
                result = this.workSheetService.validationConversionData(rowDataBeanList);
                break;
            case "hrptmc_customsort":
            case "hrptmc_commonsort":
                // The entity number is passed on because two sort entities share this helper.
                result = this.rptSortService.validationConversionData(entityNumber, rowDataBeanList);
                break;
        }
        return result;
    }


    /**
     * 交付时，把维度外层数进行清空
     */
    protected void clearAnObjFieldDimCount(List<RowDataBean> rowDataBeanList) {
        for (RowDataBean rowDataBean : rowDataBeanList) {
            List<FieldBean> fieldBeanList = rowDataBean.getFieldBeanList();
            // The field is looked up by the key dimcount. Rows without that field are left
            // unchanged.
            FieldBean dimCountFieldBean = ReportTransferConfigUtil.getFieldBean("dimcount", fieldBeanList);
            if (Objects.nonNull(dimCountFieldBean)) {
                // 最外层维度数清空
                dimCountFieldBean.setFieldValue(null);
            }
        }
    }

    /**
     * 处理报表状态
     * 报表发布状态、应用发布状态、填报发布状态都重置为B
     */
    private void resetRptPublishStatus(List<RowDataBean> rowDataBeanList) {
        // Each status field is looked up and set separately, so a row missing one field still has
        // the other two reset. For example, a row with only publishstatus ends with just that
        // field set to B.
        for (RowDataBean rowDataBean : rowDataBeanList) {
            List<FieldBean> fieldBeanList = rowDataBean.getFieldBeanList();
            FieldBean publishRptStatus = ReportTransferConfigUtil.getFieldBean("publishrptstatus", fieldBeanList);
            if (Objects.nonNull(publishRptStatus)) {
                publishRptStatus.setFieldValue("B");
            }
            FieldBean publishAppStatus = ReportTransferConfigUtil.getFieldBean("publishstatus", fieldBeanList);
            if (Objects.nonNull(publishAppStatus)) {
                publishAppStatus.setFieldValue("B");
            }
            FieldBean publishWorkStatus = ReportTransferConfigUtil.getFieldBean("publishworkstatus", fieldBeanList);
            if (Objects.nonNull(publishWorkStatus)) {
                publishWorkStatus.setFieldValue("B");
            }
        }
    }

    /**
     * 将已保存的菜单配置清空
     */
    private void clearRptPublishMenu(List<RowDataBean> rowDataBeans) {
        // Only successful rows are collected. Their row pk ids are cast to Long, and the set
        // removes duplicate ids.
        Set<Long> successRptIds = rowDataBeans.stream().filter(RowDataBean::isSuccess).map(rowDataBean -> (Long) rowDataBean.getRowPkId()).collect(Collectors.toSet());

        // Every hrptmc_publishmenu record whose reportmanage is among the collected ids is
        // deleted. Failed rows keep their menu records.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_publishmenu");
        helper.deleteByFilter(new QFilter[]{
                new QFilter("reportmanage", "in", successRptIds)
        });
    }
}
