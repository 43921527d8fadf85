/*
 * Reports success as type 0 with the body, and an error as type 1 with null, to onTaskComplete
 * under the task id.
 */
package com.qualalio.gongyiguo.base;

class ResultCallback extends RequestCallback
{

    final BaseUi ui;

    ResultCallback(BaseUi baseui)
    {
        super();
        ui = baseui;
    }

    @Override
    public void onSuccess(String result)
    {
        ui.onTaskComplete(0, getTask(), result);
    }

    @Override
    public void onError(String error)
    {
        ui.onTaskComplete(1, getTask(), null);
    }
}
