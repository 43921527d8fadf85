package com.qualalio.gongyiguo.base;

/**
 * A server reply as the older screens read it (see FragmentHandler): code, message and the
 * models by name, held as in ServiceResult.
 */
public class BaseMessage extends ServiceResult {
}
