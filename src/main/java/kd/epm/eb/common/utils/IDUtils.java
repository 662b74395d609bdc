package kd.epm.eb.common.utils;

public class IDUtils {

    /**
     * Whether the id is null or 0.
     */
    public static boolean isEmptyLong(Long id) {
        return id == null || id == 0L;
    }
}
