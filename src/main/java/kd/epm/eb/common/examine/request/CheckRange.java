package kd.epm.eb.common.examine.request;

import java.util.Map;
import java.util.Set;

/**
 * One range of a report to check: its sequence and the member numbers per dimension number.
 */
public class CheckRange {

    private final int seq;
    private final Map<String, Set<String>> checkRange;

    public CheckRange(int seq, Map<String, Set<String>> checkRange) {
        this.seq = seq;
        this.checkRange = checkRange;
    }

    public int getSeq() {
        return seq;
    }

    public Map<String, Set<String>> getCheckRange() {
        return checkRange;
    }

    public String toLogString() {
        return "checkRange" + seq + ":" + checkRange;
    }
}
