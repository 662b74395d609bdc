/*
 * Reads examine-related data for a model from the store through a singleton.
 */
package kd.epm.eb.business.examinev2.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Examine data of a model from the store.
 */
public class ExamineServiceImpl {

    private static final ExamineServiceImpl INSTANCE = new ExamineServiceImpl();

    private ExamineServiceImpl() {
    }

    public static ExamineServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The model's templates (eb_template): id to number.
     */
    public Map<Long, String> getTemplateInfoMap(Long modelId) {
        Map<Long, String> templates = new HashMap<>(16);
        // All eb_template rows are loaded and filtered here by model into id to number. A repeated
        // id keeps the last number loaded.
        for (DynamicObject row : BusinessDataServiceHelper.load("eb_template", "id,number")) {
            if (modelId == row.getLong("model.id")) {
                templates.put(row.getLong("id"), row.getString("number"));
            }
        }
        return templates;
    }
}
