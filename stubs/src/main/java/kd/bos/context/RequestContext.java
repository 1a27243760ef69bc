/*
 * Stand-in for the platform's request context: the org is the setting -DorgId=<id>.
 */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getOrgId() {
        return Long.getLong("orgId", 0L);
    }
}
