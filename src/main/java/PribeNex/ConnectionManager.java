package PribeNex;

import java.io.IOException;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Queues HTTP requests and sends them on its dispatcher threads. The first dispatcher runs at
 * Thread.MAX_PRIORITY and takes any request; the others run at priority 5 and leave type-1
 * requests to it.
 */
public class ConnectionManager {

    /**
     * Cleared only by stop(), under lock; volatile makes the change visible to every dispatcher
     * thread.
     */
    volatile boolean running;
    final Object lock = new Object();
    final Vector requests = new Vector();
    final RequestDispatcher[] dispatchers;

    public ConnectionManager(int count) {
        running = true;
        dispatchers = new RequestDispatcher[count];
        for(int i = 0; i < count; i++) {
            dispatchers[i] = new RequestDispatcher(this);
            // Dispatcher 0 alone runs at MAX_PRIORITY; the rest get NORM_PRIORITY, which is 5, and
            // so leave type-1 requests to dispatcher 0.
            dispatchers[i].setPriority(i == 0 ? Thread.MAX_PRIORITY : Thread.NORM_PRIORITY);
            dispatchers[i].start();
        }
    }

    public void addRequest(HttpRequest request) {
        synchronized(lock) {
            requests.addElement(request);
            lock.notifyAll();//wake the dispatchers waiting for a request.
        }
    }

    /**
     * Wakes every waiting dispatcher so none stays blocked after running turns false.
     */
    public void stop() {
        synchronized(lock) {
            running = false;
            lock.notifyAll();
        }
    }

    // retried is false on the first attempt; a failed first attempt is sent once more.
    void sendRequest(HttpRequest request, RequestDispatcher dispatcher, boolean retried) {
        // Retries at most once: the retry passes retried=true, so a second IOException is only
        // logged.
        try {
            HttpConnection connection = (HttpConnection)Connector.open(request.url);
            try {
                // getResponseCode sends the request; the finally closes the connection even when
                // it throws, and that IOException then triggers the retry.
                Log.debug("Corvin", new StringBuffer().append(dispatcher.getName()).append(" ").append(request.url).append(" -> ").append(connection.getResponseCode()).toString());
            } finally {
                connection.close();
            }
        } catch(IOException e) {
            Log.debug("Corvin", new StringBuffer().append(request.url).append(" failed: ").append(e).toString());
            if(!retried) {
                sendRequest(request, dispatcher, true);
            }
        }
    }
}
