package kd.epm.eb.common.utils;

import java.math.BigDecimal;

public class ConvertUtils {

    /**
     * A value as a BigDecimal: null and blank text give null; other numbers and text go through
     * their string form, so a Double 0.1 becomes exactly 0.1.
     */
    public static BigDecimal toDecimal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        return new BigDecimal(text);
    }
}
