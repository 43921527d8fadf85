/*
 * Runs HTTP requests on a cached thread pool. Each send stamps the task id onto the callback, then
 * gives a RequestWorker the context, URL, optional params and delay. The worker reports back
 * through the callback's hooks. With no URL no request is made and the worker goes straight to
 * onEmpty; with no params it sends a GET, otherwise a POST.
 */
package com.qualalio.gongyiguo.base;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpExecutor
{

    /**
     * This is static, so each construction replaces the pool that all instances use.
     */
    private static ExecutorService executor;
    private Context context;

    public HttpExecutor(BaseUi ui)
    {
        context = ui.getContext();
        executor = Executors.newCachedThreadPool();
    }

    public void send(int task, RequestCallback callback, int delayMillis)
    {
        callback.setTask(task);
        try
        {
            executor.execute(new RequestWorker(this, context, null, null, callback, delayMillis));
        }
        catch(Exception exception)
        {
            executor.shutdown();
        }
    }

    public void send(int task, String url, RequestCallback callback, int delayMillis)
    {
        callback.setTask(task);
        try
        {
            executor.execute(new RequestWorker(this, context, url, null, callback, delayMillis));
        }
        catch(Exception exception)
        {
            executor.shutdown();
        }
    }

    public void send(int task, String url, HashMap params, RequestCallback callback, int delayMillis)
    {
        callback.setTask(task);
        try
        {
            executor.execute(new RequestWorker(this, context, url, params, callback, delayMillis));
        }
        catch(Exception exception)
        {
            executor.shutdown();
        }
    }

}
