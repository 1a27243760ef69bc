/*
 * Shared by the report-design transfer helpers. A reference field leaves an environment as the
 * number of the record it points at and comes back as the id of the record that has that number in
 * the target store; a number no record has becomes an error prompt for that row and field. A value
 * of 0 means "no reference" (a calculated field of an analysis object has report 0) and is kept.
 */
package kd.hr.hrptmc.business.transfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.business.service.transfer.ITransferConfigService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * 报表配置交付工具
 */
public final class ReportTransferConfigUtil {

    /**
     * 引用字段 → 所引用的实体
     */
    private static final Map<String, String> REF_ENTITIES = Map.of(
            "anobj", "hrptmc_analyseobject",
            "rptmanage", "hrptmc_reportmanage",
            "report", "hrptmc_reportmanage");

    private ReportTransferConfigUtil() {
    }

    /**
     * 按字段标识取字段，没有时为 null
     */
    public static FieldBean getFieldBean(String key, List<FieldBean> fieldBeans) {
        return fieldBeans.stream().filter(fieldBean -> key.equals(fieldBean.getFieldKey())).findFirst().orElse(null);
    }

    /**
     * 导出封装：引用字段的 id 换成所引用数据的编码
     */
    public static void packageRefFields(List<RowDataBean> rowDataBeanList, String... fieldKeys) {
        for (String fieldKey : fieldKeys) {
            Map<String, String> numberById = new HashMap<>();
            for (DynamicObject ref : queryRefs(fieldKey, "id", rowDataBeanList)) {
                numberById.put(ref.getString("id"), ref.getString("number"));
            }
            for (RowDataBean rowDataBean : rowDataBeanList) {
                FieldBean fieldBean = getFieldBean(fieldKey, rowDataBean.getFieldBeanList());
                String number = fieldBean == null ? null : numberById.get(String.valueOf(fieldBean.getFieldValue()));
                if (number != null) {
                    fieldBean.setFieldValue(number);
                }
            }
        }
    }

    /**
     * 导入校验转换：引用字段的编码换成本环境中该编码数据的 id，找不到的编码记为该行该字段的错误
     */
    public static HRMServiceResult convertRefFields(ITransferConfigService owner, List<RowDataBean> rowDataBeanList, String... fieldKeys) {
        Map<Object, List<TransferFieldErrPromptBo>> errorMap = new HashMap<>();
        for (String fieldKey : fieldKeys) {
            Map<String, Long> idByNumber = new HashMap<>();
            for (DynamicObject ref : queryRefs(fieldKey, "number", rowDataBeanList)) {
                idByNumber.put(ref.getString("number"), ref.getLong("id"));
            }
            for (RowDataBean rowDataBean : rowDataBeanList) {
                FieldBean fieldBean = getFieldBean(fieldKey, rowDataBean.getFieldBeanList());
                String number = fieldBean == null ? "0" : String.valueOf(fieldBean.getFieldValue());
                if ("0".equals(number)) {
                    continue;
                }
                Long id = idByNumber.get(number);
                if (id != null) {
                    fieldBean.setFieldValue(id);
                } else {
                    errorMap.computeIfAbsent(rowDataBean.getRowPkId(), pkId -> new ArrayList<>()).add(new TransferFieldErrPromptBo(fieldKey,
                            ResManager.loadKDString("引用的数据不存在，编码：", "ReportTransferConfigUtil_0", "hrmp-hrptmc-business", new Object[0]) + number));
                }
            }
        }
        return owner.buildReturnData(rowDataBeanList, errorMap);
    }

    /**
     * 查询行中该引用字段的值（按 property 匹配）所引用的数据
     */
    private static DynamicObject[] queryRefs(String fieldKey, String property, List<RowDataBean> rowDataBeanList) {
        Set<Object> values = rowDataBeanList.stream().map(rowDataBean -> getFieldBean(fieldKey, rowDataBean.getFieldBeanList()))
                .filter(Objects::nonNull).map(FieldBean::getFieldValue).collect(Collectors.toSet());
        return new HRBaseServiceHelper(REF_ENTITIES.get(fieldKey)).query("id,number", new QFilter[]{new QFilter(property, "in", values)});
    }
}
