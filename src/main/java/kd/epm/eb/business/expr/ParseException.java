package kd.epm.eb.business.expr;

/**
 * A formula text that cannot be parsed.
 */
public class ParseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
