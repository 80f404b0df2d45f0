/* Stand-in for WMA (JSR 120), which no registry serves: only what the game calls. */
package javax.wireless.messaging;

/**
 * There is no getPayloadText, unlike WMA.
 */
public interface TextMessage extends Message {

   void setPayloadText(String data);
}
