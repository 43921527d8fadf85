/*
 * Keeps a MessageHandleService's chat socket alive on a background thread, steered by the
 * service's shared netState field. State 1 opens a socket, sends a pong and logs in. State 0 reads
 * one line per pass. States 2 and 3 wait before reconnecting. Pings refresh lastPongTime, notices
 * are broadcast, and other lines are parsed and posted to the main handler as what 20. The catch
 * blocks turn failures into a new netState, and the loop only ends when the service clears
 * running.
 */
package com.qualalio.gongyiguo.service;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.util.ApiHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

class ConnectionTask implements Runnable {
  private final MessageHandleService service;

  ConnectionTask(MessageHandleService service) { this.service = service; }
  public void run() {
    while (service.running) {
      try {
        // netState: 0 connected, 1 connect now, 2 reconnect after 5s, 3 reconnect after 15s
        switch (service.netState) {
        case 0: {
      	  // Blocks until a full line arrives. A null return means the server closed the stream,
      	  // which is handled as a reconnect after 5 seconds.
      	  service.line = service.reader.readLine();
          if (service.line != null) {
            // Outgoing text has its newlines sent as "<BR>", so this restores them; e.g.
            // "hi<BR>there" becomes "hi\nthere\n".
            service.line = service.line.replace("<BR>", "\n") + "\n";
          } else {
            service.netState = 2;
            BaseApp.setState(service.netState);
            Bundle b = new Bundle();
            b.putInt("action", 2012);
            b.putInt("netstate", service.netState);
            service.broadcastMessage(b);
            continue;
          }
        }
          break;
        // There is no break. State 3 sleeps 10 s and falls into case 2 for 5 s more, and both then
        // fall into case 1.
        case 3: {
          Thread.sleep(10000);
        }
        case 2:
          Thread.sleep(5000);
        case 1:
          synchronized (this) {
            Log.d("MessageHandleService", "Network init");
            service.netState = 1;
            // Streams of the previous socket are closed before it is replaced, so each reconnect
            // starts fresh.
            if (service.socket != null) {
              service.outputStream.close();
              service.inputStream.close();
              service.socket = null;
            }
            Log.d("MessageHandleService", "Network socket reconnect");
            service.socket = new Socket(ApiHelper.getChatAddress().getAddress(), ApiHelper.getChatAddress().getPort());
            service.socket.setTcpNoDelay(true);
            Log.d("MessageHandleService", "Network socket connect ok. ");
            service.writer = null;
            service.outputStream = service.socket.getOutputStream();
            service.writer = new PrintWriter(service.outputStream, true);
            service.netState = 0;
            BaseApp.setState(service.netState);
            Bundle bundle = new Bundle();
            bundle.putInt("action", 2012);
            bundle.putInt("netstate", service.netState);
            service.writer.println("{\"action\":\"pong\"}");
            service.writer.flush();
            service.inputStream = service.socket.getInputStream();
            service.reader = new BufferedReader(new InputStreamReader(service.inputStream));
            // Starts the silence window that PongTask checks against 50 seconds.
            service.lastPongTime = java.lang.System.currentTimeMillis();
            service.login();
            service.broadcastMessage(bundle);
          }
          continue;
        default:
          continue;
        }
        
        if (service.line != null) {
          try {
            JSONObject result = new JSONObject(service.line);
            // A line without an "action" key throws JSONException, which is swallowed, and the
            // line is dropped.
            if (result.get("action").equals("ping")) {
            	service.lastPongTime = java.lang.System.currentTimeMillis();
            } else if (result.get("action").equals("notice")) {
            	Bundle b = new Bundle();
            	b.putInt("action", 2012);
            	b.putString("message", result.getString("message"));
            	service.broadcastNotice(b);
            } else {
                ResponseParser response = ApiHelper.parse(service.line);
                Message msg = Message.obtain();
                msg.what = 20; 
                msg.obj = response;
                if (BaseApp.getMainHandler() != null) {
                  BaseApp.getMainHandler().sendMessage(msg);
                } 
            }
          } catch (JSONException e) {
          } catch (Exception e) {
          }
        }
      } catch (InterruptedException e) {
        Log.d("MessageHandleService", "InterruptedException");
        // An interrupt from MessageHandleService.onStart cuts a 5 or 15 second wait short and
        // forces an immediate reconnect through state 1.
        if (service.netState != 1) {
          service.netState = 1;
        }
      } catch (ConnectException e) {
        Log.d("MessageHandleService", "ConnectException");
        if (service.socket != null) {}
        // The server could not be reached, so the next try waits the longer 15 seconds.
        service.netState = 3;
      } catch (SocketException e) {
        Log.d("MessageHandleService", "SocketException");
        if (service.socket != null) {}
        // Only states 0 and 1 drop to the 5 second retry. A socket error during a wait keeps that
        // wait's state.
        if (service.netState <= 1) {
          service.netState = 2;
        }
      }
      catch (Exception e) {
        Log.d("MessageHandleService", "Exception");
        if (service.socket != null) {}
        // Any other failure retries on the next pass without waiting.
        service.netState = 1;
      }
    }
  }
}
