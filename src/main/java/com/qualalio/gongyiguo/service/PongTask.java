/*
 * Every 20 s on the service handler, sends a pong only while connected and a ping was seen within
 * 50 s. E.g. last ping at 0 ms and now 60000 ms gives 60000 ≥ 50000, so nothing is sent, but the
 * task still re-posts itself.
 */
package com.qualalio.gongyiguo.service;

import java.io.PrintWriter;

class PongTask implements Runnable {
    private final MessageHandleService service;

    PongTask(MessageHandleService service) { this.service = service; }
    public void run() {
      long nowtime = System.currentTimeMillis();
      synchronized (this) {
	      if (service.socket != null && service.netState == 0 && (nowtime - service.lastPongTime) < 50000) {
	    	  service.writer = new PrintWriter(service.outputStream,true);
	    	  service.writer.println("{\"action\":\"pong\"}");
	    	  service.writer.flush();
	      }
      }
      service.handler.postDelayed(this,20000);
    }
}
