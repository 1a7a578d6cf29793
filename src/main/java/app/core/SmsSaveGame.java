/*
 * Drives a text-message purchase flow for numbered items and keeps per-item counters in a record
 * store. loadConfig fills the message, destination and per-item lists, and loadRecords restores
 * the counters. tryPurchase selects an item, and update, called each frame, reacts to keys
 * according to the static state byte and starts a background send. paintState maps states to
 * subclass hooks: -1 initState, 0 paint, 1 updateState, 2 onStateTwo, 3 onStateThree, 4
 * onStateFour. All flow state is static and shared by every instance.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import app.sprite.GameCanvas;
import javax.microedition.io.Connector;

public abstract class SmsSaveGame implements Runnable
{
    public static String messageText;
    public static String destAddress;
    private static int arrayLength;
    public static String[] thresholds;
    public static String[] codes;
    public static String[] amounts;
    public static String[] names;
    public static String infoText;
    private static String recordName;
    /**
     * Set to 0 by tryPurchase, 1 when sending starts, 2 after a successful send or when items 0 to
     * 2 reach their cap, 3 when a send fails, and -1 by reset.
     */
    public static byte state;
    public static byte selectedIndex;
    public static short[] usedCounts;
    /**
     * Caps usedCounts per item: 3 for item 0, 2 for item 1, and 32767, the largest short, for the
     * rest.
     */
    private static short[] maxCounts;
    public static short[] dailyCounts;
    private static RecordStore store;
    /**
     * Starts as 40 zero bytes (10 << 2), the size of the 20 two-byte counters, so a record seeded
     * from it reads back as zeros; saveRecords replaces it with the last saved bytes.
     */
    private static byte[] buffer;
    private static MessageConnection connection;
    private static TextMessage message;
    /**
     * True once the current purchase's use is counted in state 2, so further presses there do not
     * count it again; tryPurchase clears it.
     */
    public static boolean sent;
    private static int lastCode;

    public abstract void paint(final Graphics p0);

    public abstract void updateState();

    public abstract void initState();

    public abstract void onStateThree();

    public abstract void onStateTwo();

    public abstract void onStateFour();

    public abstract void setPainting(final boolean p0);

    public abstract void onLoaded();

    public abstract void prepare();

    /**
     * Uses the same ':'-to-carriage-return scan as PromotionScreen, for up to 14 values.
     * arrayLength must be set from field 5 before any split, because splitList sizes every array
     * from it.
     */
    public static void loadConfig(final String resourcePath) {
        try {
            final String[] fields = new String[14];
            StringBuffer sb = new StringBuffer();
            final InputStream resourceAsStream = "".getClass().getResourceAsStream(resourcePath);
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            final int length = dataInputStream.available();
            final byte[] bytes = new byte[length];
            for (int i = 0; i < length; ++i) {
                bytes[i] = dataInputStream.readByte();
            }
            final String s = new String(bytes, 0, length, "UTF-8");
            int fieldIndex = 0;
            // each value follows a ':' and runs up to the next carriage return
            for (int i = 1; s.length() > i; ++i) {
                if (s.charAt(i) == ':') {
                    ++i;
                    if (i >= s.length()) {
                        break;
                    }
                    char c;
                    while ((c = s.charAt(i)) != '\r') {
                        sb.append(c);
                        ++i;
                        if (i >= s.length()) {
                            break;
                        }
                    }
                    fields[fieldIndex++] = sb.toString();
                    sb = new StringBuffer();
                }
            }
            dataInputStream.close();
            SmsSaveGame.messageText = fields[0];
            SmsSaveGame.destAddress = fields[1];
            SmsSaveGame.arrayLength = Integer.parseInt(fields[5]);
            SmsSaveGame.thresholds = splitList(fields[6]);
            SmsSaveGame.codes = splitList(fields[7]);
            SmsSaveGame.amounts = splitList(fields[8]);
            SmsSaveGame.names = splitList(fields[9]);
            SmsSaveGame.infoText = fields[11];
            splitList(fields[12]);
            Integer.parseInt(fields[13]);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each item must end with ';'; text after the last ';' is dropped, unused slots stay null, and
     * unlike PromotionScreen.splitFields it does not stop at the array size.
     */
    private static String[] splitList(final String s) {
        final String[] array = new String[arrayLength];
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int n = 0;
        while (i < s.length()) {
            final char c;
            if ((c = s.charAt(i)) == ';') {
                array[n++] = sb.toString();
                sb = new StringBuffer();
            }
            else {
                sb.append(c);
            }
            ++i;
        }
        return array;
    }

    /**
     * With exactly one record, reads 10 used counts then 10 daily counts, the order saveRecords
     * writes, and calls onLoaded. Otherwise it adds the current buffer as a record without calling
     * onLoaded; on a fresh store that is the zeroed seed.
     */
    public final void loadRecords() {
        try {
            store = RecordStore.openRecordStore(SmsSaveGame.recordName, true);
            if (store.getNumRecords() != 0 && store.getNumRecords() == 1) {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(store.getRecord(1));
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                for (int i = 0; i < 10; ++i) {
                    SmsSaveGame.usedCounts[i] = dataInputStream.readShort();
                }
                for (int j = 0; j < 10; ++j) {
                    SmsSaveGame.dailyCounts[j] = dataInputStream.readShort();
                }
                dataInputStream.close();
                byteArrayInputStream.close();
                store.closeRecordStore();
                this.onLoaded();
                return;
            }
            store.addRecord(SmsSaveGame.buffer, 0, SmsSaveGame.buffer.length);
            store.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the counters to record 1, the id RecordStore gives the first record added, and
     * creates it when the store is empty.
     */
    public static void saveRecords() {
        try {
            store = RecordStore.openRecordStore(SmsSaveGame.recordName, true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < 10; ++i) {
                dataOutputStream.writeShort(SmsSaveGame.usedCounts[i]);
            }
            for (int j = 0; j < 10; ++j) {
                dataOutputStream.writeShort(SmsSaveGame.dailyCounts[j]);
            }
            SmsSaveGame.buffer = byteArrayOutputStream.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(SmsSaveGame.buffer, 0, SmsSaveGame.buffer.length);
            }
            else {
                store.setRecord(1, SmsSaveGame.buffer, 0, SmsSaveGame.buffer.length);
            }
            store.closeRecordStore();
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * At the cap it returns false, and for items 0 to 2 also selects the item and enters state 2;
     * for example, item 1 with usedCounts 2 is at its cap of 2. Otherwise it selects the item,
     * enters state 0 and clears sent.
     */
    public final boolean tryPurchase(final byte selectedIndex) {
        if (SmsSaveGame.usedCounts[selectedIndex] >= SmsSaveGame.maxCounts[selectedIndex]) {
            if (selectedIndex == 1 || selectedIndex == 0 || selectedIndex == 2) {
                SmsSaveGame.state = 2;
                SmsSaveGame.selectedIndex = selectedIndex;
            }
            return false;
        }
        SmsSaveGame.selectedIndex = selectedIndex;
        SmsSaveGame.state = 0;
        SmsSaveGame.sent = false;
        return true;
    }

    public final void paintState(final Graphics graphics) {
        switch (SmsSaveGame.state) {
            case -1: {
                this.initState();
                return;
            }
            case 0: {
                this.paint(graphics);
                return;
            }
            case 1: {
                this.updateState();
                return;
            }
            case 2: {
                this.onStateTwo();
                return;
            }
            case 3: {
                this.onStateThree();
                return;
            }
            case 4: {
                this.onStateFour();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Each call ends by clearing lastCode and calling GameCanvas.resetInput, so a key is acted on
     * in one update only; state 1 ignores keys while the thread sends.
     */
    public final void update() {
        if (SmsSaveGame.state == 0) {
            if (GameCanvas.isDown(65536)) {
                SmsSaveGame.state = 1;
                // run calls prepare, then sendSms on the new thread, so state moves from 1 to 2 or
                // 3 off the caller's thread.
                new Thread(this).start();
            }
            if (GameCanvas.isDown(131072)) {
                this.reset();
            }
        }
        else if (SmsSaveGame.state != 1) {
            if (SmsSaveGame.state == 2) {
                // Nothing in state 2 happens until GameCanvas.isDown(1048575) is true.
                if (GameCanvas.isDown(1048575)) {
                    setLastCode(65536);
                    // While dailyCounts is below the item's threshold and nothing is counted yet,
                    // either key returns to state 0 for another send. With threshold 2, one
                    // successful send leaves dailyCounts at 1 and goes back; after a second it is
                    // 2 and the else branch runs.
                    if (SmsSaveGame.dailyCounts[SmsSaveGame.selectedIndex] < Integer.parseInt(SmsSaveGame.thresholds[SmsSaveGame.selectedIndex]) && !SmsSaveGame.sent) {
                        if (GameCanvas.isDown(65536) | GameCanvas.isDown(131072)) {
                            SmsSaveGame.state = 0;
                        }
                        SmsSaveGame.lastCode = 0;
                        GameCanvas.resetInput();
                    }
                    else {
                        if (!SmsSaveGame.sent) {
                            // dailyCounts is reset only if usedCounts, before its increment,
                            // already lies between threshold and maxCounts; the increment and save
                            // then run once per purchase because sent is set.
                            if (SmsSaveGame.usedCounts[SmsSaveGame.selectedIndex] >= Integer.parseInt(SmsSaveGame.thresholds[SmsSaveGame.selectedIndex]) && SmsSaveGame.usedCounts[SmsSaveGame.selectedIndex] <= SmsSaveGame.maxCounts[SmsSaveGame.selectedIndex]) {
                                SmsSaveGame.dailyCounts[SmsSaveGame.selectedIndex] = 0;
                            }
                            final short[] usedCounts = SmsSaveGame.usedCounts;
                            final byte selectedIndex = SmsSaveGame.selectedIndex;
                            ++usedCounts[selectedIndex];
                            saveRecords();
                            SmsSaveGame.sent = true;
                        }
                        this.setPainting(true);
                    }
                }
            }
            else if (SmsSaveGame.state == 3) {
                if (GameCanvas.isDown(65536) | GameCanvas.isDown(131072)) {
                    this.reset();
                }
            }
            else if (SmsSaveGame.state == 4) {
                if (GameCanvas.isDown(65536)) {
                    this.reset();
                }
                else if (GameCanvas.isDown(131072)) {
                    SmsSaveGame.state = 0;
                }
            }
            else if (GameCanvas.isDown(131072) | GameCanvas.isDown(65536)) {
                this.reset();
            }
        }
        SmsSaveGame.lastCode = 0;
        GameCanvas.resetInput();
    }

    /**
     * destAddress goes straight to Connector.open, so it must be a message-connection address.
     * Success sets state 2 and increments and saves the item's dailyCounts; any exception sets
     * state 3 and returns false.
     */
    private static boolean sendSms(final String messageText, final String destAddress) {
        try {
            SmsSaveGame.connection = (MessageConnection)Connector.open(destAddress);
            (SmsSaveGame.message = (TextMessage)SmsSaveGame.connection.newMessage("text")).setPayloadText(messageText);
            SmsSaveGame.connection.send(SmsSaveGame.message);
            SmsSaveGame.connection.close();
            SmsSaveGame.state = 2;
            final short[] dailyCounts = SmsSaveGame.dailyCounts;
            final byte selectedIndex = SmsSaveGame.selectedIndex;
            ++dailyCounts[selectedIndex];
            saveRecords();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            SmsSaveGame.state = 3;
            return false;
        }
    }

    /**
     * State -1 makes paintState call initState.
     */
    public final void reset() {
        SmsSaveGame.state = -1;
        this.setPainting(false);
    }

    @Override
    public void run() {
        this.prepare();
        sendSms(SmsSaveGame.messageText, SmsSaveGame.destAddress);
    }

    /**
     * Only the seven listed codes are stored; any other value leaves lastCode unchanged, and the
     * current value is returned either way.
     */
    public static int setLastCode(final int code) {
        if (code == 1) {
            SmsSaveGame.lastCode = 1;
        }
        else if (code == 2) {
            SmsSaveGame.lastCode = 2;
        }
        else if (code == 4) {
            SmsSaveGame.lastCode = 4;
        }
        else if (code == 8) {
            SmsSaveGame.lastCode = 8;
        }
        else if (code == 262144) {
            SmsSaveGame.lastCode = 262144;
        }
        else if (code == 65536) {
            SmsSaveGame.lastCode = 65536;
        }
        else if (code == 131072) {
            SmsSaveGame.lastCode = 131072;
        }
        return SmsSaveGame.lastCode;
    }

    static {
        SmsSaveGame.messageText = null;
        SmsSaveGame.destAddress = null;
        SmsSaveGame.arrayLength = 0;
        SmsSaveGame.thresholds = null;
        SmsSaveGame.codes = null;
        SmsSaveGame.amounts = null;
        SmsSaveGame.names = null;
        SmsSaveGame.infoText = null;
        SmsSaveGame.recordName = "SMSSav_MOLONG";
        SmsSaveGame.state = -1;
        SmsSaveGame.selectedIndex = -1;
        SmsSaveGame.usedCounts = new short[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        SmsSaveGame.maxCounts = new short[] { 3, 2, 32767, 32767, 32767, 32767, 32767, 32767, 32767, 32767 };
        SmsSaveGame.dailyCounts = new short[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        SmsSaveGame.buffer = new byte[SmsSaveGame.usedCounts.length << 2];
        SmsSaveGame.message = null;
        SmsSaveGame.sent = false;
        SmsSaveGame.lastCode = 0;
    }
}
