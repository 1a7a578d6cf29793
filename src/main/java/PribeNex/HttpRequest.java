package PribeNex;

/**
 * A GET request for a ConnectionManager queue. A type-1 request is never taken by a
 * dispatcher at priority 5.
 */
public class HttpRequest {

    /**
     * Read directly by ConnectionManager and handed to Connector.open.
     */
    final String url;
    private final int type;

    public HttpRequest(String url1, int type1) {
        url = url1;
        type = type1;
    }

    public int getType() {
        return type;
    }
}
