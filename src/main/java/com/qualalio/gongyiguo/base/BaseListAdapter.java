package com.qualalio.gongyiguo.base;

import android.widget.BaseAdapter;

/**
 * Base of the list adapters.
 */
public abstract class BaseListAdapter extends BaseAdapter {
}
