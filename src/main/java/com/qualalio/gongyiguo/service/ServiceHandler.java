/*
 * Handler owned by MessageHandleService that ignores every message, since its switch has only a
 * default that returns.
 */
package com.qualalio.gongyiguo.service;

import android.os.Handler;
import android.os.Message;

class ServiceHandler extends Handler {
    private final MessageHandleService service;

    ServiceHandler(MessageHandleService service) { this.service = service; }
    
    @Override
    public void handleMessage(Message msg) {      
      super.handleMessage(msg);
      switch (msg.what) {
      default:
        return ;
      }
    }
}
