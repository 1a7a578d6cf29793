/*
 * Stand-in for the publisher's SMS-billing and game-centre SDK (com.qq.sms.QQSMS), which no
 * registry serves: a plain set of the values the game asks it for. The messages it describes are
 * sent through javax.wireless.messaging, whose stand-in refuses them.
 */
package com.qq.sms;

import javax.microedition.midlet.MIDlet;

public class QQSMS {

    private final MIDlet midlet;

    public QQSMS(MIDlet midlet) {
        this.midlet = midlet;
    }

    public String getTerm() {
        return "emulator";
    }

    public String getChannelFirst() {
        return "00";
    }

    public String getChannelSecond() {
        return "00";
    }

    public String getInterChannel() {
        return "00";
    }

    public String getQQ() {
        return "0";
    }

    /** 0: the fee codes come from the game's own texts (/QQNODO.txt); 1: from getDoFeeCode. */
    public int getFeeMode() {
        return 0;
    }

    /** {message prefix, destination number} for the given kind of request. */
    public String[] requestSMS(int type) {
        return new String[] {"QQ" + type, "10000"};
    }

    /** {message text, destination number} for the given fee type and game id. */
    public String[] getDoFeeCode(int type, int id) {
        return new String[] {"QQ " + id + " " + type, "10000"};
    }

    public String getGameCenterUrl() {
        return "http://localhost/gamecenter?term=" + getTerm();
    }
}
