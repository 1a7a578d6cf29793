/*
 * Stand-in for the phone's SMS API (javax.wireless.messaging, JSR-120), which MicroEmulator does
 * not serve: a connection that sends messages.
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    /**
     * JSR-120 also declares receive, numberOfSegments and a listener; this stub declares only
     * these two.
     */
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
