/*
 * Value types an expression result can take: text, boolean or number.
 */
package kd.epm.eb.business.expr;

public enum  Type {
    String,
    Boolean,
    Number
}
