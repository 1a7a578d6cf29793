/*
 * Writes each debug line to standard output as the tag, a colon and the message.
 */
package PribeNex;

final class Log {

    static void debug(String tag, String msg) {
        System.out.println(new StringBuffer().append(tag).append(": ").append(msg).toString());
    }
}
