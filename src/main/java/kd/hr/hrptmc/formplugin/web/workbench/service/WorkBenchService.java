/*
 * This module's report engine for the workbench. The configuration comes from the report's records:
 * the work report's row fields then column fields, each pointing at a query field or a calculated
 * field of the analysis object, and the report's filters. The data comes from the analysis
 * object's main-entity records joined with each relation's sub entity; a joined row keeps the main
 * record's properties at the top and each sub record under its entity number, so query-field
 * aliases are paths in it. The rows are then filtered, turned into cells, grouped when a selected
 * field has an algorithm, sorted, cut to the top N and paged.
 */
package kd.hr.hrptmc.formplugin.web.workbench.service;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;
import kd.hr.hbp.common.workbench.model.WorkBenchAdminOrgInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDimFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchFilterInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchIdxFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchQueryInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchSortInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchTopNInfo;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;

/**
 * 报表工作台取数服务
 */
public class WorkBenchService {

    /**
     * Evaluates calculated-field expressions; aliases with dots are read as whole variable names.
     */
    private static final JexlEngine JEXL = new JexlBuilder().create();

    /**
     * 查询报表配置
     *
     * @param rptManageId 报表ID
     * @param workRptId   工作报表ID，不大于 0 时取序号为 0 的工作报表
     * @return 配置信息
     */
    public WorkBenchConfigInfo getWorkBenchConfigInfo(long rptManageId, long workRptId) {
        // Every public entry point loads the report first, so a missing id fails with the business
        // exception before any field or data query runs.
        DynamicObject rpt = loadReport(rptManageId);
        WorkBenchConfigInfo config = new WorkBenchConfigInfo();
        config.setName(new LocaleString(rpt.getString("name")));
        config.setDescription(new LocaleString(rpt.getString("description")));
        List<WorkBenchFieldInfo> fieldList = new ArrayList<>();
        List<WorkBenchDimFieldInfo> dimensionList = new ArrayList<>();
        List<WorkBenchIdxFieldInfo> indexList = new ArrayList<>();
        // Fields arrive as row fields then column fields. Each one goes into fieldList and into
        // exactly one of the dimension list (no algorithm) or the index list (has an algorithm),
        // whether it is a row or a column field.
        for (ReportField field : loadFields(rpt, workRptId)) {
            WorkBenchFieldInfo info = new WorkBenchFieldInfo();
            info.setFieldKey(field.key);
            info.setFieldName(field.name());
            info.setFieldType(field.valueType());
            fieldList.add(info);
            if (field.algorithm == null) {
                WorkBenchDimFieldInfo dim = new WorkBenchDimFieldInfo();
                dim.setDimKey(field.key);
                dim.setDimName(field.name());
                dim.setDimShowName(field.showName);
                dim.setDimFieldType(field.valueType());
                dimensionList.add(dim);
            } else {
                WorkBenchIdxFieldInfo idx = new WorkBenchIdxFieldInfo();
                idx.setIndexKey(field.key);
                idx.setIndexName(field.name());
                idx.setIndexShowName(field.showName);
                idx.setIndexFieldType(field.valueType());
                indexList.add(idx);
            }
        }
        config.setFieldList(fieldList);
        config.setDimensionList(dimensionList);
        config.setIndexList(indexList);
        // Filters belong to the report, not to a work report, so workRptId has no effect on them.
        config.setFilter(loadFilters(rpt));
        return config;
    }

    /**
     * 查询报表数据：排序、TopN 后分页
     *
     * @param queryInfo 查询参数
     * @return 表头字段与当前页数据
     */
    public WorkBenchDataInfo getReportInfo(WorkBenchQueryInfo queryInfo) {
        DynamicObject rpt = loadReport(queryInfo.getRptManageId());
        // headKeys comes from the same list computeRows uses to build its cells, so a key's
        // position in headKeys is its column index in every row.
        List<ReportField> selected = selectFields(rpt, queryInfo);
        List<Object[]> rows = computeRows(rpt, queryInfo, selected);
        List<String> headKeys = selected.stream().map(field -> field.key).collect(Collectors.toList());

        if (queryInfo.getSortFields() != null && !queryInfo.getSortFields().isEmpty()) {
            Comparator<Object[]> order = null;
            for (WorkBenchSortInfo sort : queryInfo.getSortFields()) {
                // Sort keys are chained in the order given. The first one decides, and each later
                // one only breaks ties of those before it.
                Comparator<Object[]> next = byColumn(headKeys.indexOf(sort.getField()), sort.getOrder());
                order = order == null ? next : order.thenComparing(next);
            }
            rows.sort(order);
        }
        WorkBenchTopNInfo topN = queryInfo.getTopN();
        if (topN != null) {
            // The TopN sort runs after the user sort. List.sort is stable, so rows tied on the
            // TopN column keep the user-sort order. With N 3 on 5 rows the first three stay; an N
            // above the row count keeps all rows.
            rows.sort(byColumn(headKeys.indexOf(topN.getField()), topN.getOrder()));
            rows = rows.subList(0, Math.min(topN.getN(), rows.size()));
        }
        // Both ends are clamped. Start 20 with limit 10 on 25 rows gives rows 20 to 24, and start
        // 30 gives an empty page rather than an exception.
        int from = Math.min(queryInfo.getStart(), rows.size());
        // Copied, so the page is not a view over the sorted row list.
        List<Object[]> page = new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + queryInfo.getLimit())));

        WorkBenchDataInfo dataInfo = new WorkBenchDataInfo();
        dataInfo.setHeadKeys(headKeys);
        // The data holds one element: the page itself, as a list of cell arrays.
        dataInfo.setData(Collections.singletonList(page));
        return dataInfo;
    }

    /**
     * 查询报表行数（分组后的行数，不分页）
     *
     * @param queryInfo 查询参数
     * @return 行数
     */
    public long getReportCount(WorkBenchQueryInfo queryInfo) {
        DynamicObject rpt = loadReport(queryInfo.getRptManageId());
        // Counts grouped rows before sorting, TopN and paging, so it can exceed the number of rows
        // getReportInfo returns under a TopN.
        return computeRows(rpt, queryInfo, selectFields(rpt, queryInfo)).size();
    }

    /**
     * 查询报表，不存在时抛出业务异常
     */
    private static DynamicObject loadReport(long rptManageId) {
        DynamicObject rpt = new HRBaseServiceHelper("hrptmc_reportmanage")
                .queryOne("id,number,name,description,anobjid", rptManageId);
        if (rpt == null) {
            throw new KDBizException(ResManager.loadKDString("报表不存在",
                    "WorkBenchService_0", "hrmp-hrptmc-formplugin", new Object[0]));
        }
        return rpt;
    }

    /**
     * 工作报表的行字段、列字段，各按 bizindex 排序
     */
    private static List<ReportField> loadFields(DynamicObject rpt, long workRptId) {
        // A positive workRptId is used directly. Otherwise the report's work report with index 0
        // is looked up.
        long workId = workRptId > 0 ? workRptId : new HRBaseServiceHelper("hrptmc_workreport").queryOne("id",
                new QFilter[]{new QFilter("rptmanage", "=", rpt.getLong("id")), new QFilter("index", "=", 0)})
                .getLong("id");
        List<ReportField> fields = new ArrayList<>();
        for (String entity : new String[]{"hrptmc_rowfield", "hrptmc_colfield"}) {
            DynamicObject[] records = new HRBaseServiceHelper(entity).query(
                    "numberalias,displayname,algorithm,anobjfield,bizindex",
                    new QFilter[]{new QFilter("workrpt", "=", workId)});
            // Sorting by bizindex happens within each entity, so all row fields come before any
            // column field, whatever their bizindex values.
            Arrays.sort(records, Comparator.comparingLong(record -> record.getLong("bizindex")));
            for (DynamicObject record : records) {
                // Each anobjfield is resolved within the report's own analysis object. When it
                // matches neither kind of field, the ReportField has a null source and gives null
                // name, type and cell values.
                fields.add(new ReportField(record, findAnObjField(rpt.getLong("anobjid"), record.getLong("anobjfield"))));
            }
        }
        return fields;
    }

    /**
     * 分析对象字段：查询字段，否则计算字段；都没有时为 null
     */
    private static DynamicObject findAnObjField(long anObjId, long fieldId) {
        QFilter[] filters = {new QFilter("id", "=", fieldId), new QFilter("anobj", "=", anObjId)};
        // Query fields take precedence: the calculated-field table is consulted only when no query
        // field of this analysis object has the id.
        DynamicObject field = new HRBaseServiceHelper("hrptmc_anobjqueryfield").queryOne("", filters);
        return field != null ? field : new HRBaseServiceHelper("hrptmc_calculatefield").queryOne("", filters);
    }

    /**
     * 报表过滤条件，按 index 排序
     */
    private static List<WorkBenchFilterInfo> loadFilters(DynamicObject rpt) {
        DynamicObject[] records = new HRBaseServiceHelper("hrptmc_filter").query("",
                new QFilter[]{new QFilter("rptmanage", "=", rpt.getLong("id"))});
        // Arrays.sort on objects is stable, so filters with equal index keep the order the query
        // returned them in.
        Arrays.sort(records, Comparator.comparingLong(record -> record.getLong("index")));
        List<WorkBenchFilterInfo> filters = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            WorkBenchFilterInfo filter = new WorkBenchFilterInfo();
            filter.setIndex(record.getInt("index"));
            filter.setFilterShowName(new LocaleString(record.getString("name")));
            filter.setFilterType(record.getString("filtertype"));
            filter.setFilterMustSelect(record.getBoolean("ismust"));
            filter.setDateType(record.getString("datetype"));
            filter.setDateScope(record.getString("datescope"));
            filter.setContainSub(record.getBoolean("suborg"));
            filter.setBaseDataMul(record.getBoolean("basedataismul"));
            DynamicObject source = findAnObjField(rpt.getLong("anobjid"), record.getLong("anobjfield"));
            if (source != null) {
                // A calculated field is keyed by its number and a query field by its alias, which
                // is also the path of its value in a joined row.
                filter.setFilterKey(source.getString(isCalculated(source) ? "number" : "fieldalias"));
                filter.setFilterFullKey(source.getString("fieldpath"));
                filter.setFilterName(fieldName(source));
                filter.setFilterFieldType(source.getString("valuetype"));
            }
            // A filter whose field is not found is still returned, with its display settings but
            // no key, name or type.
            filters.add(filter);
        }
        return filters;
    }

    /**
     * 查询的字段：fieldNumbers 中的字段，未指定时取全部字段
     */
    private static List<ReportField> selectFields(DynamicObject rpt, WorkBenchQueryInfo queryInfo) {
        List<ReportField> fields = loadFields(rpt, queryInfo.getWorkRptId());
        if (queryInfo.getFieldNumbers() == null || queryInfo.getFieldNumbers().isEmpty()) {
            return fields;
        }
        // When keys repeat, the merge keeps the first field in row-then-column order. The result
        // follows the order of fieldNumbers and drops names that match no field, so [b, a, x] over
        // fields a and b gives [b, a].
        Map<String, ReportField> byKey = fields.stream()
                .collect(Collectors.toMap(field -> field.key, Function.identity(), (a, b) -> a));
        return queryInfo.getFieldNumbers().stream().map(byKey::get).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * 取数：关联、过滤、权限校验、计算单元格，有汇总算法时分组汇总
     */
    private static List<Object[]> computeRows(DynamicObject rpt, WorkBenchQueryInfo queryInfo, List<ReportField> selected) {
        // Runs before any data is read, so a rejected app costs no join.
        checkPermission(rpt, queryInfo.getPermAppId());
        long anObjId = rpt.getLong("anobjid");
        List<DynamicObject> records = joinRecords(anObjId);
        if (queryInfo.getFilters() != null) {
            QFilter[] filters = queryInfo.getFilters().toArray(new QFilter[0]);
            // Caller filters are tested in memory on the fully joined records, and a record stays
            // only when every filter passes.
            records.removeIf(record -> !QFilter.testAll(filters, record));
        }
        WorkBenchAdminOrgInfo orgInfo = queryInfo.getAdminOrgInfo();
        if (orgInfo != null && orgInfo.getAdminOrgIds() != null) {
            Set<Long> orgIds = orgScope(orgInfo);
            // Without an explicit alias, the analysis object's adminorg query field of value type
            // long supplies the org id of each record.
            String orgAlias = orgInfo.getAdminOrgFieldAlias() != null ? orgInfo.getAdminOrgFieldAlias() : orgFieldAlias(anObjId);
            records.removeIf(record -> !orgIds.contains(record.getLong(orgAlias)));
        }

        // Every query-field alias of the analysis object becomes a variable, not only the selected
        // ones, so an expression can use fields the report does not show.
        DynamicObject[] queryFields = new HRBaseServiceHelper("hrptmc_anobjqueryfield").query("fieldalias",
                new QFilter[]{new QFilter("anobj", "=", anObjId)});
        List<Object[]> rows = new ArrayList<>(records.size());
        for (DynamicObject record : records) {
            MapContext vars = new MapContext();
            for (DynamicObject queryField : queryFields) {
                String alias = queryField.getString("fieldalias");
                vars.set(alias, record.get(alias));
            }
            Object[] cells = new Object[selected.size()];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = selected.get(i).value(record, vars);
            }
            rows.add(cells);
        }
        // Grouping happens only when at least one selected field has an algorithm; otherwise each
        // joined record is one output row.
        return selected.stream().anyMatch(field -> field.algorithm != null) ? group(rows, selected) : rows;
    }

    /**
     * 指定了应用时，报表须在其中一个应用下启用了数据权限
     */
    private static void checkPermission(DynamicObject rpt, String permAppId) {
        // A null, empty or blank app skips the check entirely.
        if (permAppId == null || permAppId.trim().isEmpty()) {
            return;
        }
        // Several apps can be passed separated by commas; the pieces are not trimmed. The check
        // passes when any listed app has an enabled record for this report number.
        QFilter[] filters = {new QFilter("rptnumber", "=", rpt.getString("number")),
                new QFilter("app", "in", Arrays.asList(permAppId.split(","))),
                new QFilter("enable", "=", "1")};
        if (!QueryServiceHelper.exists("hrptmc_rptpermission", filters)) {
            throw new KDBizException(ResManager.loadKDString("报表未在该应用下启用数据权限",
                    "WorkBenchService_1", "hrmp-hrptmc-formplugin", new Object[0]));
        }
    }

    /**
     * 主实体记录依次关联各子实体：子实体记录放在以实体编码为名的属性下
     */
    private static List<DynamicObject> joinRecords(long anObjId) {
        AnalyseObjectService service = AnalyseObjectService.getInstance();
        // Index 0 is the main entity, because the join-entity query sorts records of type main
        // first. Its records are all loaded, with no filter.
        String mainEntity = service.queryAndAssembleJoinEntities(anObjId).get(0).getEntityNumber();
        List<DynamicObject> rows = new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(mainEntity).query("", null)));
        // Each relation works on the rows the previous ones produced, so a later condition can
        // read a sub record joined earlier under its entity number.
        for (EntityRelationBo relation : service.queryAndAssembleEntityRelations(anObjId)) {
            String subEntity = relation.getJoinEntityNumber();
            DynamicObject[] subRecords = new HRBaseServiceHelper(subEntity).query("", null);
            List<DynamicObject> joined = new ArrayList<>(rows.size());
            for (DynamicObject row : rows) {
                int before = joined.size();
                for (DynamicObject subRecord : subRecords) {
                    // The candidate is set on the row itself so the conditions can read it by
                    // path. A match is stored as a copy because the next candidate overwrites the
                    // same property.
                    row.set(subEntity, subRecord);
                    if (matches(row, relation.getConditions())) {
                        joined.add(row.copy());
                    }
                }
                // Cleared after the candidates, so a row kept without a match carries null rather
                // than the last candidate tested.
                row.set(subEntity, null);
                // Only "LeftJoin" keeps an unmatched row. With 3 main rows, one matching 2 sub
                // records and the others none, a LeftJoin gives 4 rows and any other type gives 2.
                if (joined.size() == before && "LeftJoin".equals(relation.getJoinType())) {
                    joined.add(row);
                }
            }
            rows = joined;
        }
        return rows;
    }

    /**
     * 连接条件：field 比较两个属性，value 比较属性与去掉引号的值；按 logictype 从左到右组合
     */
    private static boolean matches(DynamicObject row, List<JoinConditionBo> conditions) {
        QFilter filter = null;
        String logic = null;
        for (JoinConditionBo condition : conditions) {
            // For a value, only a surrounding pair of single quotes is removed: 'abc' becomes abc,
            // and abc stays abc. For a field, the right side is the current row's value at
            // rightprop.
            Object right = "value".equals(condition.getRightPropType())
                    ? condition.getRightPropVal().replaceAll("^'(.*)'$", "$1")
                    : row.get(condition.getRightProp());
            QFilter next = new QFilter(condition.getLeftProp(), condition.getCompareType(), right);
            // Each condition's logictype decides how the following condition is attached to the
            // filter built so far: "or" uses or, anything else uses and. The last condition's
            // logictype is never read.
            filter = filter == null ? next : "or".equals(logic) ? filter.or(next) : filter.and(next);
            logic = condition.getLogicType();
        }
        // An empty condition list matches every sub record, so every pairing is kept.
        return filter == null || filter.test(row);
    }

    /**
     * 行政组织范围：指定组织，包含下级时加上 querySubLevel 层（未设时全部）下级组织
     */
    private static Set<Long> orgScope(WorkBenchAdminOrgInfo orgInfo) {
        // The given ids are always in scope, and with includeSubOrg off they are the whole scope.
        Set<Long> orgIds = new HashSet<>(orgInfo.getAdminOrgIds());
        if (!orgInfo.isIncludeSubOrg()) {
            return orgIds;
        }
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper(findOrgEntity());
        List<Long> level = new ArrayList<>(orgIds);
        // Each pass goes one level down. querySubLevel 1 adds only direct children and 0 adds
        // none; null continues until a level has no children.
        for (int depth = 0; !level.isEmpty()
                && (orgInfo.getQuerySubLevel() == null || depth < orgInfo.getQuerySubLevel()); depth++) {
            List<Long> next = new ArrayList<>();
            for (DynamicObject child : orgHelper.query("id", new QFilter[]{new QFilter("parent.id", "in", level)})) {
                // add returns false for ids already collected, so an org reached twice is not
                // expanded again and the walk ends even on a cycle.
                if (orgIds.add(child.getLong("id"))) {
                    next.add(child.getLong("id"));
                }
            }
            level = next;
        }
        return orgIds;
    }

    /**
     * 未指定组织字段时：分析对象中存组织ID的行政组织查询字段
     */
    private static String orgFieldAlias(long anObjId) {
        DynamicObject field = new HRBaseServiceHelper("hrptmc_anobjqueryfield").queryOne("fieldalias",
                new QFilter[]{new QFilter("anobj", "=", anObjId), new QFilter("complextype", "=", "adminorg"),
                        new QFilter("valuetype", "=", "long")});
        return field == null ? null : field.getString("fieldalias");
    }

    /**
     * 行政组织实体：带 adminorg 类型字段（上级组织）的基础资料实体
     */
    private static String findOrgEntity() {
        // Returns the first base-data entity, in query order, that has a field of complex type
        // adminorg, or null when none does.
        for (DynamicObject entity : QueryServiceHelper.query("bos_entityobject", "number,fields",
                new QFilter[]{new QFilter("modeltype", "=", "BaseFormModel")})) {
            for (DynamicObject field : entity.getDynamicObjectCollection("fields")) {
                if ("adminorg".equals(field.getString("complexType"))) {
                    return entity.getString("number");
                }
            }
        }
        return null;
    }

    /**
     * 按无算法的字段分组，有算法的字段汇总；分组按首次出现的顺序
     */
    private static List<Object[]> group(List<Object[]> rows, List<ReportField> selected) {
        Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
        for (Object[] row : rows) {
            // The key is the list of cells without an algorithm, compared with List.equals, so
            // rows with equal values in the same positions share a group.
            List<Object> key = new ArrayList<>();
            for (int i = 0; i < row.length; i++) {
                if (selected.get(i).algorithm == null) {
                    key.add(row[i]);
                }
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
        List<Object[]> result = new ArrayList<>(groups.size());
        for (List<Object[]> members : groups.values()) {
            // Cells without an algorithm are copied from the group's first row; they form the key,
            // so every member has the same values there.
            Object[] cells = members.get(0).clone();
            for (int i = 0; i < cells.length; i++) {
                String algorithm = selected.get(i).algorithm;
                if (algorithm != null) {
                    int column = i;
                    // Null cells are dropped first. Rows [A, 1], [B, 2], [A, 3] with sum on the
                    // second column give [A, 4] and [B, 2].
                    cells[i] = aggregate(algorithm, members.stream().map(row -> row[column])
                            .filter(Objects::nonNull).collect(Collectors.toList()));
                }
            }
            result.add(cells);
        }
        return result;
    }

    /**
     * 汇总非空值：count、max、min，其余按数值 sum、avg
     */
    private static Object aggregate(String algorithm, List<Object> values) {
        switch (algorithm) {
            case "count":
                // Counts non-null cells only, so a group of null cells counts 0.
                return (long) values.size();
            case "max":
                // Uses the report's value ordering; an empty list gives null.
                return values.stream().max(WorkBenchService::compareValues).orElse(null);
            case "min":
                return values.stream().min(WorkBenchService::compareValues).orElse(null);
            default:
                // Any algorithm other than count, max and min sums values parsed from their text.
                // An empty list sums to 0, while its avg is null.
                BigDecimal sum = values.stream().map(value -> new BigDecimal(value.toString()))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                if ("avg".equals(algorithm)) {
                    // Divides to 16 significant digits: values 1, 2, 2 give 5 / 3 =
                    // 1.666666666666667.
                    return values.isEmpty() ? null : sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64);
                }
                return sum;
        }
    }

    private static Comparator<Object[]> byColumn(int column, String order) {
        // Reversing the whole comparator also moves nulls, so under desc they come last.
        Comparator<Object[]> comparator = (a, b) -> compareValues(a[column], b[column]);
        return "desc".equalsIgnoreCase(order) ? comparator.reversed() : comparator;
    }

    /**
     * null 在前；数值按大小，其余按文本
     */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            // Two nulls are equal, and a single null sorts before any value.
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            // Numbers of different classes compare by value, so Integer 2 sorts before Long 10.
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        // A number paired with a non-number, and any two non-numbers, compare as text, so "10"
        // sorts before "9".
        return a.toString().compareTo(b.toString());
    }

    private static boolean isCalculated(DynamicObject source) {
        // The kind is read from the record's type name, which is the calculated-field entity only
        // when the fallback lookup found the field.
        return source != null && "hrptmc_calculatefield".equals(source.getDynamicObjectType().getName());
    }

    /**
     * 分析对象字段名称：查询字段取 fieldname，计算字段取 name
     */
    private static LocaleString fieldName(DynamicObject source) {
        return source == null ? null : new LocaleString(source.getString(isCalculated(source) ? "name" : "fieldname"));
    }

    /**
     * 报表字段：行/列字段记录与其指向的查询字段或计算字段
     */
    private static final class ReportField {

        /**
         * The column key is the row or column field's numberalias, used in headKeys, sorting, TopN
         * and fieldNumbers.
         */
        private final String key;
        private final String algorithm;
        private final LocaleString showName;
        private final DynamicObject source;
        private final JexlScript expr;

        ReportField(DynamicObject record, DynamicObject source) {
            this.key = record.getString("numberalias");
            String algo = record.getString("algorithm");
            // A blank or whitespace-only algorithm counts as none, which makes the field a
            // grouping dimension.
            this.algorithm = algo == null || algo.trim().isEmpty() ? null : algo.trim();
            this.showName = new LocaleString(record.getString("displayname"));
            this.source = source;
            // Only a calculated field has a script. It is parsed when the field is built, once per
            // loadFields call.
            this.expr = isCalculated(source) ? JEXL.createScript(source.getString("expr")) : null;
        }

        LocaleString name() {
            return fieldName(source);
        }

        String valueType() {
            return source == null ? null : source.getString("valuetype");
        }

        Object value(DynamicObject row, MapContext vars) {
            // An unresolved field gives a null cell in every row.
            if (source == null) {
                return null;
            }
            if (expr == null) {
                // A query field reads its alias as a path on the joined row.
                return row.get(source.getString("fieldalias"));
            }
            // 引用的字段为空时结果为空，同数据库中对 NULL 的运算
            boolean nullOperand = expr.getVariables().stream().map(path -> String.join(".", path))
                    .anyMatch(name -> vars.has(name) && vars.get(name) == null);
            // With expression a + b and a null in this row, the result is null. A variable that is
            // not a query-field alias is absent from vars and does not force null.
            return nullOperand ? null : expr.execute(vars);
        }
    }
}
