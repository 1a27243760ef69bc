/*
 * Stand-in for the platform's eventual-consistency branch response; the branches here return null.
 */
package kd.bos.kdtx.common.invoke;

public class DtxResponse {
}
