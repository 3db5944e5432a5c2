package network;

/**
 * A call to the push service: the JSON body to post, and the path under WebService's base URL
 * that the ApiClient call posting it sets.
 */
public abstract class RequestSpec {

    private String path = "";

    protected void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return WebService.getBaseUrl() + path;
    }

    public abstract String getBody();
}
