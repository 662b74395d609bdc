/*
 * The model id is fixed at construction, while the executor and trigger event are set afterwards
 * and stay null until then. Subclasses add the report scope: one report, or a list of them.
 */
package kd.epm.eb.common.examine.request;

import kd.epm.eb.common.enums.TriggerEventEnum;

/**
 * What every check request carries: the model, who runs the check and when.
 */
public abstract class AbstractExamineCheckRequest {

    private final Long modelId;
    private Long executorId;
    private TriggerEventEnum triggerEvent;

    protected AbstractExamineCheckRequest(Long modelId) {
        this.modelId = modelId;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getExecutorId() {
        return executorId;
    }

    public void setExecutorId(Long executorId) {
        this.executorId = executorId;
    }

    public TriggerEventEnum getTriggerEvent() {
        return triggerEvent;
    }

    public void setTriggerEvent(TriggerEventEnum triggerEvent) {
        this.triggerEvent = triggerEvent;
    }
}
