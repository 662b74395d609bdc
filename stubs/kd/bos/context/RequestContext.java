/*
 * Stand-in for the host platform's request context: the signed-in user, which the host sets.
 */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private long currUserId;

    public static RequestContext getOrCreate() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
