/*
 * Stand-in for the platform's eventual-consistency branch: the platform calls execute with the
 * branch's parameters and the data returned by the main step.
 */
package kd.bos.kdtx.sdk.api;

import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class EventualConsistencyService {

    public abstract DtxResponse execute(Object commonParam, Object returnData);
}
