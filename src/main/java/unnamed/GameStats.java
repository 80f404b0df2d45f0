package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.dorrevik.j2me.smspack.util.SMSPackInfoReader;
import com.dorrevik.j2me.smspack.util.SMSPackInfoVO;

// one SMS purchase: its code and destination come from /dcn.bin, the message goes out through WMA
public final class GameStats {

   private static final String CP_ID = "101";
   private static final String GAME_ID = "208";
   private static final int IDLE = 0;
   private static final int SENDING = 1;
   private static final int SENT = 2;
   private static final int FAILED = 3;

   private String actionId;
   private SMSPackInfoVO packInfo;
   private volatile int status = IDLE;

   public GameStats(int action) {
      // Two-digit ids: action 5 gives "05", action 12 gives "12".
      this.actionId = (action < 10 ? "0" : "") + action;
   }

   // yuan a message
   public static int getPrice() {
      return 2;
   }

   // messages a purchase needs
   public static int getPurchaseLimit() {
      return 2;
   }

   public static String getTipsSuffix() {
      return "\n左软键或确定键发送,右软键返回。";
   }

   private SMSPackInfoVO getPackInfo() {
      if (this.packInfo == null) {
         // Only a call that finds the cache empty asks the reader; the price is passed as the text
         // "2".
         this.packInfo = SMSPackInfoReader.getPackInfo(CP_ID, GAME_ID, this.actionId, null, String.valueOf(getPrice()));
      }
      return this.packInfo;
   }

   public final String getCode() {
      return this.getPackInfo().getCode();
   }

   public final void send() {
      this.status = SENDING;
      new Thread() {
         public void run() {
            MessageConnection connection = null;
            try {
               // Runs off the caller's thread because opening and sending can block; any exception
               // here, a failed pack lookup included, ends in FAILED.
               connection = (MessageConnection) Connector.open("sms://" + GameStats.this.getPackInfo().getDest());
               TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
               message.setPayloadText(GameStats.this.getCode());
               connection.send(message);
               GameStats.this.status = SENT;
            } catch (Exception e) {
               System.out.println("sms send fail: " + e);
               GameStats.this.status = FAILED;
            } finally {
               // Close errors are only logged and leave the status already set.
               try {
                  if (connection != null) {
                     connection.close();
                  }
               } catch (Exception e) {
                  System.out.println("sms close: " + e);
               }
            }
         }
      }.start();
   }

   public final String getStatusText() {
      switch (this.status) {
         case SENDING:
            return "正在发送...";
         case SENT:
            return "发送成功!";
         case FAILED:
            return "发送失败!";
         default:
            return "";
      }
   }

   public final boolean isSucceeded() {
      return this.status == SENT;
   }

   public final boolean isFailed() {
      return this.status == FAILED;
   }

   public final void reset() {
      this.status = IDLE;
   }
}
