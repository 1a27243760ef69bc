/*
 * Stand-in for the HR base layer's rule-condition transfer helper: keeps a JSON condition text field
 * of the transferred rows in compact form and reports rows whose condition is not JSON.
 */
package kd.hr.hbp.business.service.transfer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectReader;

import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import standin.Store;

public class RuleConditionTransferConfigService {

    private static final ObjectReader READER = Store.JSON.reader().with(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

    /** The owner is not needed: the caller builds the result from the returned prompts. */
    public RuleConditionTransferConfigService(ITransferConfigService owner) {
    }

    /** Rewrites the JSON condition in fieldKey compactly; a blank (or non-JSON) text stays as it is. */
    public void specialFieldPackaging(String fieldKey, List<RowDataBean> rowDataBeanList) {
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean condition = getFieldBean(fieldKey, rowDataBean);
            JsonNode json = condition == null ? null : parse(condition.getFieldValue());
            if (json != null) {
                condition.setFieldValue(json.toString());
            }
        }
    }

    /** A prompt, keyed by rowPkId, for each row whose condition in fieldKey is neither blank nor JSON. */
    public Map<Object, List<TransferFieldErrPromptBo>> validationConversionData(String entityNumber, String fieldKey,
            Map<String, String> fieldRelBaseEntityMap, List<RowDataBean> rowDataBeanList) {
        Map<Object, List<TransferFieldErrPromptBo>> errorMap = new HashMap<>();
        for (RowDataBean rowDataBean : rowDataBeanList) {
            FieldBean condition = getFieldBean(fieldKey, rowDataBean);
            if (condition != null && !Objects.toString(condition.getFieldValue(), "").isBlank()
                    && parse(condition.getFieldValue()) == null) {
                errorMap.put(rowDataBean.getRowPkId(), List.of(new TransferFieldErrPromptBo(fieldKey, "条件格式不正确，不是有效的 JSON")));
            }
        }
        return errorMap;
    }

    /** The condition as JSON, or null when the text is blank or not JSON. */
    private static JsonNode parse(Object value) {
        String text = Objects.toString(value, "");
        if (text.isBlank()) {
            return null;
        }
        try {
            return READER.readTree(text);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    private static FieldBean getFieldBean(String fieldKey, RowDataBean rowDataBean) {
        return rowDataBean.getFieldBeanList().stream().filter(f -> fieldKey.equals(f.getFieldKey())).findFirst().orElse(null);
    }
}
