/*
 * Stand-in for the host platform's business exception: unchecked, with its message.
 */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
