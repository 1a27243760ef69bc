/*
 * Stand-in for the HR base layer's analysis-object relation transfer helper: moves a relation row's
 * join-condition entries (joinconditions) as JSON text and, on validation, turns the text back into
 * entries and checks that the row's analysis object has query fields in the store.
 */
package kd.hr.hbp.business.service.transfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import standin.Store;

public class AnObjRelationTransferConfigService {

    private static final String JOIN_CONDITIONS = "joinconditions";
    private static final ObjectReader READER = Store.JSON.readerFor(new TypeReference<List<Map<String, Object>>>() { })
            .with(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

    private final String anObjField;
    private final String queryFieldEntity;
    private final String queryFieldAnObjField;
    private final ITransferConfigService owner;

    public AnObjRelationTransferConfigService(String anObjField, String queryFieldEntity, String queryFieldAnObjField, ITransferConfigService owner) {
        this.anObjField = anObjField;
        this.queryFieldEntity = queryFieldEntity;
        this.queryFieldAnObjField = queryFieldAnObjField;
        this.owner = owner;
    }

    /** Turns each row's join-condition entries (a collection, or maps from JSON) into JSON text. */
    public void specialFieldPackaging(List<RowDataBean> rowDataBeanList) {
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean conditions = getFieldBean(JOIN_CONDITIONS, rowDataBean);
            if (conditions != null) {
                conditions.setFieldValue(SerializationUtils.toJsonString(conditions.getFieldValue()));
            }
        }
    }

    /**
     * Turns the JSON text back into entries. A row gets a prompt when the text does not parse, or when
     * no record of queryFieldEntity has the row's analysis object in queryFieldAnObjField.
     */
    @SuppressWarnings("unchecked")
    public HRMServiceResult validationConversionData(String entityNumber, List<RowDataBean> rowDataBeanList) {
        Map<Object, List<TransferFieldErrPromptBo>> errorMap = new HashMap<>();
        HRBaseServiceHelper queryFieldHelper = new HRBaseServiceHelper(queryFieldEntity);
        for (RowDataBean rowDataBean : rowDataBeanList) {
            List<TransferFieldErrPromptBo> prompts = new ArrayList<>();
            FieldBean conditions = getFieldBean(JOIN_CONDITIONS, rowDataBean);
            if (conditions != null) {
                try {
                    DynamicObjectCollection entries = new DynamicObjectCollection(new DynamicObjectType(JOIN_CONDITIONS));
                    for (Map<String, Object> values : (List<Map<String, Object>>) READER.readValue((String) conditions.getFieldValue())) {
                        DynamicObject entry = new DynamicObject(entries.getDynamicObjectType());
                        values.forEach(entry::set);
                        entries.add(entry);
                    }
                    conditions.setFieldValue(entries);
                } catch (JsonProcessingException e) {
                    prompts.add(new TransferFieldErrPromptBo(JOIN_CONDITIONS, "关联条件格式不正确：" + e.getOriginalMessage()));
                }
            }
            Object anObj = getFieldBean(anObjField, rowDataBean).getFieldValue();
            if (queryFieldHelper.queryOne("id", new QFilter[]{new QFilter(queryFieldAnObjField, "=", anObj)}) == null) {
                prompts.add(new TransferFieldErrPromptBo(anObjField, "分析对象没有查询字段：" + anObj));
            }
            if (!prompts.isEmpty()) {
                errorMap.put(rowDataBean.getRowPkId(), prompts);
            }
        }
        return owner.buildReturnData(rowDataBeanList, errorMap);
    }

    private static FieldBean getFieldBean(String fieldKey, RowDataBean rowDataBean) {
        return rowDataBean.getFieldBeanList().stream().filter(f -> fieldKey.equals(f.getFieldKey())).findFirst().orElse(null);
    }
}
