package kd.epm.eb.business.examinev2;

import java.util.Map;

import kd.epm.eb.business.examinev2.vo.ReportShowExamineMemberBo;

/**
 * What toPanel needs: the name and value of each member key, and a source of panel keys.
 */
public class PanelEnvironment {

    private final Map<String, ReportShowExamineMemberBo> examineMemberBoMap;
    private int keySeq;

    public PanelEnvironment(Map<String, ReportShowExamineMemberBo> examineMemberBoMap) {
        this.examineMemberBoMap = examineMemberBoMap;
    }

    public Map<String, ReportShowExamineMemberBo> getExamineMemberBoMap() {
        return examineMemberBoMap;
    }

    /**
     * A new panel key, unique within this environment.
     */
    public String createKey() {
        return String.valueOf(++keySeq);
    }
}
