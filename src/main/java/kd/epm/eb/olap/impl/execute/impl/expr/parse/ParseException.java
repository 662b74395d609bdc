package kd.epm.eb.olap.impl.execute.impl.expr.parse;

/**
 * A business rule expression that cannot be parsed.
 */
public class ParseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
