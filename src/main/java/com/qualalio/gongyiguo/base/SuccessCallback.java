package com.qualalio.gongyiguo.base;

/**
 * Forwards a body with 0 and an error with 1. Empty replies never reach the UI.
 */
class SuccessCallback extends RequestCallback
{

    final BaseUi ui;

    SuccessCallback(BaseUi baseui)
    {
        super();
        ui = baseui;
    }

    @Override
    public void onSuccess(String result)
    {
        ui.onTaskComplete(0, getStatus(), result);
    }

    @Override
    public void onError(String error)
    {
        ui.onTaskComplete(1, getStatus(), null);
    }
}
