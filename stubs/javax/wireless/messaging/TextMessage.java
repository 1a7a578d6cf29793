/*
 * Stand-in for the phone's SMS API (javax.wireless.messaging, JSR-120), which MicroEmulator does
 * not serve: a text message.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String text);
}
