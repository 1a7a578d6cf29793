/*
 * Stand-in for the phone's SMS API (javax.wireless.messaging, JSR-120), which MicroEmulator does
 * not serve: a message to be sent.
 */
package javax.wireless.messaging;

public interface Message {
}
