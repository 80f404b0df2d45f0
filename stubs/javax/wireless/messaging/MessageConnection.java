/* Stand-in for WMA (JSR 120), which no registry serves: only what the game calls. */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * WMA also declares binary type, receive and listener.
 */
public interface MessageConnection extends Connection {

   String TEXT_MESSAGE = "text";

   Message newMessage(String type);

   void send(Message message) throws IOException;
}
