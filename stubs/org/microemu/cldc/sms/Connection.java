/*
 * Stand-in for the SMS network behind Connector.open("sms://..."), found by MicroEmulator as
 * org.microemu.cldc.sms.Connection. It is the billing service: it answers unpaid (every send
 * fails) unless a test's own call to setAccepting(true) makes it accept.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

   private static boolean accepting = false;
   private static String lastSent;
   private String address;

   public static void setAccepting(boolean accept) {
      accepting = accept;
   }

   public static String getLastSent() {
      return lastSent;
   }

   public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
      Connection connection = new Connection();
      connection.address = name;
      return connection;
   }

   public Message newMessage(String type) {
      return new Text();
   }

   public void send(Message message) throws IOException {
      if (!accepting) {
         throw new IOException("unpaid: the billing service refused the message to " + address);
      }
      lastSent = address + " " + ((Text) message).text;
   }

   public void close() {
   }

   private static final class Text implements TextMessage {
      private String text;

      public void setPayloadText(String data) {
         this.text = data;
      }
   }
}
