/*
 * Stand-in for the host platform's log: the info and error forms the module calls.
 */
package kd.bos.logging;

public interface Log {

    void info(String message);

    void info(String tag, String message);

    void error(String message);

    void error(String tag, String message);

    void error(String message, Throwable e);
}
