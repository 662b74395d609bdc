/*
 * Stand-in for the host platform's id service: a new unique id on each call.
 */
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

public class DBServiceHelper {

    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() << 16);

    public static String genStringId() {
        return String.valueOf(SEQ.incrementAndGet());
    }

    public static long genGlobalLongId() {
        return SEQ.incrementAndGet();
    }
}
