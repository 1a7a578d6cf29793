/*
 * Checks, against a local HTTP server, that a two-dispatcher ConnectionManager delivers all six
 * queued requests and that its priority-5 dispatcher never sends a type-1 request. The overriding
 * sendRequest records the type of each request the priority-5 dispatcher handles and makes the
 * other dispatcher sleep first. That keeps the other dispatcher busy, so type-1 requests are still
 * waiting when the priority-5 one looks for work. Every call still goes through the superclass to
 * reach the server.
 */
package PribeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Vector;
import org.junit.Test;

public class ConnectionManagerTest {

    @Test
    public void queuedRequestsArriveAndType1IsLeftToTheOtherDispatcher() throws Exception {
        final Vector arrived = new Vector();
        final Vector sentAtPriority5 = new Vector();
        // Port 0 lets the system pick a free port, which is read back to build the request URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                arrived.addElement(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        ConnectionManager manager = new ConnectionManager(2) {
            void sendRequest(HttpRequest request, RequestDispatcher dispatcher, boolean retried) {
                if(dispatcher.getPriority() == 5) {
                    sentAtPriority5.addElement(new Integer(request.getType()));
                } else {
                    try {
                        Thread.sleep(300L);//keep the other dispatcher busy so the priority-5 one meets type-1 requests.
                    } catch(InterruptedException e) { }
                }
                super.sendRequest(request, dispatcher, retried);
            }
        };
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/r";
        for(int i = 0; i < 6; i++) {
            // i % 2 alternates types 0 and 1, giving three of each on paths /r0 to /r5.
            manager.addRequest(new HttpRequest(base + i, i % 2));
        }
        long end = System.currentTimeMillis() + 5000L;
        // Polls for up to five seconds until the server has seen all six paths.
        while(arrived.size() < 6 && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        manager.stop();
        // After stop, each dispatcher thread must end within two seconds.
        for(int i = 0; i < manager.dispatchers.length; i++) {
            manager.dispatchers[i].join(2000L);
            assertFalse(manager.dispatchers[i].isAlive());
        }
        server.stop(0);
        assertEquals(6, arrived.size());
        assertTrue(sentAtPriority5.contains(new Integer(0)));
        assertFalse(sentAtPriority5.contains(new Integer(1)));
    }
}
