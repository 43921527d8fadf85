package com.qualalio.gongyiguo.base;

/**
 * Base of the older list adapters in list/.
 */
public abstract class BaseList extends BaseListAdapter {
}
