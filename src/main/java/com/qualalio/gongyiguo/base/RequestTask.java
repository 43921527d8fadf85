package com.qualalio.gongyiguo.base;

import java.util.HashMap;

import com.qualalio.gongyiguo.util.ApiClient;
import com.qualalio.gongyiguo.util.ApiHelper;

/**
 * Posts params on the calling thread and hands the unpacked reply to the service under taskId. On
 * failure the trace is printed and onNoticeReceived is not called.
 */
class RequestTask
    implements Runnable
{

    final BaseService service;
    final String url;
    final HashMap params;
    final int taskId;

    RequestTask(BaseService baseservice, String requestUrl, HashMap requestParams, int id)
    {
        service = baseservice;
        url = requestUrl;
        params = requestParams;
        taskId = id;
    }

    @Override
    public void run()
    {
        try
        {
            String response = (new ApiClient(url)).post(params);
            service.onNoticeReceived(taskId, ApiHelper.parse(response));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
