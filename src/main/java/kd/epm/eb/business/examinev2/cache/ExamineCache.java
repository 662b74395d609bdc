/*
 * Builds, for one model, a map from template id to the examines bound to that template. The
 * constructor loads every eb_examine row and skips rows of other models. It turns each remaining
 * row into an ExamineDto and adds that same object under every template listed in the row's
 * templateentry rows. After construction the map is only read.
 */
package kd.epm.eb.business.examinev2.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.business.examinev2.ExamineUtils;
import kd.epm.eb.common.enums.ExamineBehaviorEnum;
import kd.epm.eb.common.enums.ExamineCheckTypeEnum;
import kd.epm.eb.common.examine.domain.ExamineDto;

/**
 * A model's examines, loaded once from the store (eb_examine, with the templates each is bound to
 * in its templateentry rows), by template.
 */
public class ExamineCache {

    /**
     * A LinkedHashSet per template keeps the examines in the order the rows were loaded.
     */
    private final Map<Long, Set<ExamineDto>> examinesByTemplate = new HashMap<>(16);

    public ExamineCache(Long modelId) {
        String fields = "id,number,name,dataset.id,bizmodel.id,formula,maindimension,range,checktype,tolerance,behavior,templateentry";
        for (DynamicObject row : BusinessDataServiceHelper.load("eb_examine", fields)) {
            if (modelId != row.getLong("model.id")) {
                continue;
            }
            ExamineDto examineDto = toExamineDto(row, modelId);
            // An examine with no templateentry rows lands in no set, so getExamineByTempId never
            // returns it.
            for (DynamicObject template : row.getDynamicObjectCollection("templateentry")) {
                examinesByTemplate.computeIfAbsent(template.getLong("template.id"), k -> new LinkedHashSet<>(8)).add(examineDto);
            }
        }
    }

    private ExamineDto toExamineDto(DynamicObject row, Long modelId) {
        ExamineDto examineDto = new ExamineDto();
        examineDto.setId(row.getLong("id"));
        examineDto.setNumber(row.getString("number"));
        examineDto.setName(row.getString("name"));
        examineDto.setModelId(modelId);
        examineDto.setDatasetId(row.getLong("dataset.id"));
        examineDto.setBizModelId(row.getLong("bizmodel.id"));
        examineDto.setFormulaStr(row.getString("formula"));
        examineDto.setMainDimension(row.getString("maindimension"));
        // A null range gives an empty scopes map. Otherwise the range is parsed with the model and
        // business model ids, which is why bizModelId must be set above before this line runs.
        String range = row.getString("range");
        examineDto.setScopes(range == null ? new HashMap<>(0) : ExamineUtils.parseDimRangeStrToMap(range, modelId, examineDto.getBizModelId()));
        String checkType = row.getString("checktype");
        // checktype and behavior are stored as enum constant names, and a null stays null. A name
        // with no matching constant makes valueOf throw IllegalArgumentException, which aborts the
        // whole cache load.
        examineDto.setExamineCheckTypeEnum(checkType == null ? null : ExamineCheckTypeEnum.valueOf(checkType));
        examineDto.setTolerance(row.getBigDecimal("tolerance"));
        String behavior = row.getString("behavior");
        examineDto.setExamineBehaviorEnum(behavior == null ? null : ExamineBehaviorEnum.valueOf(behavior));
        return examineDto;
    }

    /**
     * The examines bound to the template; an empty set when it has none.
     */
    public Set<ExamineDto> getExamineByTempId(Long templateId) {
        // Callers get the cache's own set, not a copy. The empty fallback set is immutable.
        return examinesByTemplate.getOrDefault(templateId, Collections.emptySet());
    }
}
