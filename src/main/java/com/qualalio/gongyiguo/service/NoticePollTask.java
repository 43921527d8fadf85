/*
 * Polls the server for notices once a minute while the NoticeService's running flag stays true.
 * Each poll sends the stored customer id and the id of the last saved notice.
 */
package com.qualalio.gongyiguo.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

class NoticePollTask implements Runnable {
  private final NoticeService service;

  NoticePollTask(NoticeService service) { 
    this.service = service; 
  }
  
  public void run() {		
    while (service.running) {
      try {
        SharedPreferences prefs = service.getApplication().getSharedPreferences("gongyiguo", Context.MODE_PRIVATE);
        int customer = prefs.getInt("customer", 0);
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("customer", String.valueOf(customer));
        // "noticeid" is written by NoticeService.onNoticeReceived and is 0 before any notice is
        // stored.
        params.put("lastnotice", String.valueOf(service.prefs.getInt("noticeid", 0)));
        
        service.request(1015, "/notify/notice2", params);
        Thread.sleep(60000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
