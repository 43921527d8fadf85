package com.qualalio.gongyiguo.base;

/**
 * Hooks are no-ops, and subclasses override only what they need. task carries back the value
 * given to HttpExecutor.send.
 */
public class RequestCallback {

    private int task;
    private String message;

    public RequestCallback()
    {
        task = 0;
        message = "";
    }

    public int getTask()
    {
        return task;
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

    public void setTask(int value)
    {
        task = value;
    }
}
