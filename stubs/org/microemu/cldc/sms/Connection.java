/*
 * Stand-in for the phone's sms:// connections and the carrier's premium-SMS billing behind them.
 * MicroEmulator's Connector opens "sms://..." through a class of this name. The billing answers
 * unpaid: every send is refused with an IOException, unless a test's own call sets paid.
 * Connector finds this class with Class.forName from MicroEmulator's own class loader, so a test
 * sets Connection.paid directly, not through the game's MIDlet class loader (which would load a
 * second, unused copy of this class).
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    /** Only a test sets this: while it is true, sends go through. */
    public static boolean paid;

    /** Each message let through, as "address|text". */
    public static final Vector sent = new Vector();

    /** How many sends were refused. */
    public static int refused;

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        // The type is ignored: every message is a text one, where JSR-120 gives a binary message
        // for "binary".
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            refused++;
            throw new IOException("premium SMS refused: unpaid");
        }
        sent.addElement(address + "|" + ((Text) message).text);
    }

    public void close() {
    }

    static class Text implements TextMessage {
        String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
