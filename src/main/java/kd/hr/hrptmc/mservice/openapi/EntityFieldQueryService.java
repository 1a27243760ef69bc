/*
 * Lists HR-domain entities and turns one entity's field tree into a flat list of per-field maps
 * for the OpenAPI layer. queryEntities gets every HR app id and hands them to
 * queryEntitiesByAppIds. That method filters bos_entityobject and maps each row to entityNumber
 * and entityName. queryEntityFields gets a field tree from SelectEntityFieldUtil and walks it with
 * flattenFieldTree, which calls deriveControlType for every field node. The only instance state is
 * the logger, so the public methods need no call order.
 */
package kd.hr.hrptmc.mservice.openapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.labelandreport.SelectEntityFieldUtil;
import kd.hr.hbp.business.servicehelper.HRAppServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.SelectFieldTreeNode;

/**
 * 实体字段查询服务
 * <p>
 * 提供 HR 领域实体查询和实体字段查询功能，
 * 复用 SelectEntityFieldUtil 获取字段树，并扁平化为字段 Map 列表。
 * </p>
 */
public class EntityFieldQueryService {

    private static final Log log = LogFactory.getLog(EntityFieldQueryService.class);

    /**
     * 查询 HR 领域所有实体列表
     * <p>
     * 根据 bizappid 列表过滤 bos_entityobject，再 like 过滤 entityNumberPrefix 作为前缀。
     *
     * @param entityNumberPrefix 实体编码前缀模糊查询，可选
     * @return 实体列表，每项包含 entityNumber（实体编码）和 entityName（实体名称）
     */
    public List<Map<String, Object>> queryEntities(String entityNumberPrefix) {
        // The whole set of HR app ids is passed on as one filter. The optional prefix is added
        // later as a separate condition.
        Set<String> appIds = HRAppServiceHelper.getAllHRAppIds();
        log.info("EntityFieldQueryService.queryEntities: entityNumberPrefix={}, appIds.size={}", entityNumberPrefix, appIds.size());
        return queryEntitiesByAppIds(appIds, entityNumberPrefix);
    }

    /**
     * 查询实体字段列表
     * <p>
     * 复用 SelectEntityFieldUtil.getEntityFieldsShowHR() 获取字段树，
     * 递归扁平化树形结构，仅保留 field=true 的字段节点。
     *
     * @param entityNumber 实体编码
     * @param isMainEntity 是否主实体
     * @return 字段列表，每项包含实体编码、字段别名、字段名称、值类型、复杂类型、控件类型
     */
    public List<Map<String, Object>> queryEntityFields(String entityNumber, boolean isMainEntity) {
        log.info("EntityFieldQueryService.queryEntityFields: entityNumber={}, isMainEntity={}", entityNumber, isMainEntity);
        // The entity number is passed for both entity arguments, and isMainEntity is forwarded
        // unchanged.
        SelectFieldTreeNode fieldTree = SelectEntityFieldUtil.getEntityFieldsShowHR(true, entityNumber, entityNumber, isMainEntity);

        // 10 is only the initial capacity. flattenFieldTree appends fields in depth-first order,
        // with each parent before its children.
        List<Map<String, Object>> result = new ArrayList<>(10);
        flattenFieldTree(fieldTree, entityNumber, result);
        return result;
    }

    // ---- 内部方法 ----

    /**
     * 根据 appIds 过滤查询 bos_entityobject
     *
     * @param appIds             bizappid 列表
     * @param entityNumberPrefix 实体编码前缀模糊查询，可选
     * @return 实体列表，每项包含 entityNumber 和 entityName
     */
    private List<Map<String, Object>> queryEntitiesByAppIds(Collection<String> appIds, String entityNumberPrefix) {
        HRBaseServiceHelper entityHelper = new HRBaseServiceHelper("bos_entityobject");

        // These three fixed conditions limit rows to HR apps, to the two listed model types, and
        // to a tablename other than a single space. All of them are passed together to the query.
        QFilter hrAppFilter = new QFilter("bizappid", "in", appIds);
        QFilter modelTypeFilter = new QFilter("modeltype", "in", new String[]{"BillFormModel", "BaseFormModel"});
        QFilter tableNameFilter = new QFilter("tablename", "!=", " ");
        List<QFilter> filters = new ArrayList<>(Arrays.asList(hrAppFilter, modelTypeFilter, tableNameFilter));
        // Null and empty prefixes both skip this filter, so either one returns every matching
        // entity. A prefix such as "hrpi" becomes the pattern "hrpi%", which is a starts-with
        // match.
        if (entityNumberPrefix != null && !entityNumberPrefix.isEmpty()) {
            filters.add(new QFilter("number", "like", entityNumberPrefix + "%"));
        }

        DynamicObject[] entityDys = entityHelper.queryOriginalArray("number, name",
                filters.toArray(new QFilter[0]));
        List<Map<String, Object>> result = new ArrayList<>(entityDys.length);
        for (DynamicObject dy : entityDys) {
            Map<String, Object> entity = new LinkedHashMap<>(2);
            entity.put("entityNumber", dy.getString("number"));
            // A LocaleString name gives its value for the current locale. Any other value goes
            // through String.valueOf, so a null name becomes the text "null".
            Object nameObj = dy.get("name");
            entity.put("entityName", nameObj instanceof LocaleString ? ((LocaleString) nameObj).getLocaleValue() : String.valueOf(nameObj));
            result.add(entity);
        }
        return result;
    }

    /**
     * 递归扁平化字段树，仅保留字段节点
     *
     * @param node         当前树节点
     * @param entityNumber 实体编码
     * @param result       结果列表，递归过程中不断添加
     */
    private void flattenFieldTree(SelectFieldTreeNode node, String entityNumber, List<Map<String, Object>> result) {
        // A null tree or a null child ends its branch quietly and adds nothing.
        if (node == null) {
            return;
        }
        // Boolean.TRUE.equals treats a null flag as false, so only nodes explicitly flagged as
        // fields are emitted. Children are visited either way, so fields nested under a field node
        // are kept too.
        if (Boolean.TRUE.equals(node.getField())) {
            // 字段节点，组装字段 Map
            Map<String, Object> fieldMap = new LinkedHashMap<>(10);
            fieldMap.put("entityNumber", entityNumber);
            fieldMap.put("fieldAlias", node.getFieldAlias());
            // fieldPath 与 fieldAlias 取同一值
            fieldMap.put("fieldPath", node.getFieldAlias());
            fieldMap.put("fieldName", node.getName());
            fieldMap.put("valueType", node.getValueType());
            fieldMap.put("complexType", node.getComplexType());
            fieldMap.put("controlType", deriveControlType(node.getFieldAlias(), node.getValueType(), node.getComplexType()));
            result.add(fieldMap);
        }
        // A null child list marks a leaf.
        if (node.getChildren() != null) {
            for (SelectFieldTreeNode child : node.getChildren()) {
                flattenFieldTree(child, entityNumber, result);
            }
        }
    }

    /**
     * 根据别名、值类型和复杂类型推导控件类型
     *
     * @param fieldAlias  字段别名
     * @param valueType   值类型
     * @param complexType 复杂类型
     * @return 控件类型值
     */
    private String deriveControlType(String fieldAlias, String valueType, String complexType) {
        // These three complex types count as base data. The checks below run in order and the
        // first match wins.
        boolean isBaseData = "basedata".equals(complexType) || "hisbasedata".equals(complexType) || "adminorg".equals(complexType);
        // 以 .id 结尾且为基础资料类型 -> 基础资料
        if (fieldAlias != null && fieldAlias.endsWith(".id") && isBaseData) {
            return FieldControlType.BASE_DATA.getValue();
        }
        // 基础资料类型但 valueType 为 string -> 多语言文本
        if (isBaseData && "string".equals(valueType)) {
            return FieldControlType.MUL_LANG_TEXT.getValue();
        }
        // 整型
        if ("integer".equals(valueType)) {
            return FieldControlType.INTEGER.getValue();
        }
        // 高精度小数
        if ("bigdecimal".equals(valueType)) {
            return FieldControlType.DECIMAL.getValue();
        }
        // 日期时间
        if ("datetime".equals(valueType)) {
            return FieldControlType.DATE.getValue();
        }
        // 布尔
        if ("boolean".equals(valueType)) {
            return FieldControlType.CHECKBOX.getValue();
        }
        // 长整型 -> 基础资料
        if ("long".equals(valueType)) {
            return FieldControlType.BASE_DATA.getValue();
        }
        // 默认文本
        return FieldControlType.TEXT.getValue();
    }

}
