/*
 * Confirms a pending JavaScript alert when the dialog's button is pressed, so the page script
 * waiting on that alert can continue.
 */
package com.qualalio.gongyiguo.base;

import android.content.DialogInterface;
import android.webkit.JsResult;

class AlertConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    final BaseWebChromeClient client;
    final JsResult result;

    AlertConfirmListener(BaseWebChromeClient chromeClient, JsResult jsResult)
    {
        client = chromeClient;
        result = jsResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        result.confirm();
    }
}
