/*
 * Hands decimal conversion to ConvertUtils.toDecimal, so null and blank values give null.
 */
package kd.epm.eb.common.utils.convert;

import java.math.BigDecimal;

import kd.epm.eb.common.utils.ConvertUtils;

public class Convert {

    public static BigDecimal toBigDecimal(Object value) {
        return ConvertUtils.toDecimal(value);
    }
}
