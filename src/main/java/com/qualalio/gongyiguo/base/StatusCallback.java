/*
 * Reports an empty result as type 0 and an error as type 1, both with null data; a non-null body
 * is ignored.
 */
package com.qualalio.gongyiguo.base;

class StatusCallback extends RequestCallback
{

    final BaseUi ui;

    StatusCallback(BaseUi baseui)
    {
        super();
        ui = baseui;
    }

    @Override
    public void onError(String error)
    {
        ui.onTaskComplete(1, getTask(), null);
    }

    @Override
    public void onEmpty()
    {
        ui.onTaskComplete(0, getTask(), null);
    }
}
