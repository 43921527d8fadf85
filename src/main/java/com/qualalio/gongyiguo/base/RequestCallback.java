package com.qualalio.gongyiguo.base;

/**
 * Hooks are no-ops, and subclasses override only what they need. status carries back the value
 * given to HttpExecutor.send.
 */
public class RequestCallback {

    private int status;
    private String message;

    public RequestCallback()
    {
        status = 0;
        message = "";
    }

    public int getStatus()
    {
        return status;
    }

    public void onEmpty()
    {
    }

    public void onError(String error)
    {
    }

    public void onFinish()
    {
    }

    public void onStart()
    {
    }

    public void onSuccess(String result)
    {
    }

    public void setStatus(int value)
    {
        status = value;
    }
}
