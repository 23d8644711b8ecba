package tracker.tech.library.network.models;

public class RequestWebSession {
    private String userId;
    private String SessionId;

    /**
     * The second argument is stored as SessionId. The field userId is lower-case, unlike
     * SessionId.
     */
    public RequestWebSession(String userId, String loadingWebSocket) {
        this.userId = userId;
        SessionId = loadingWebSocket;
    }

    public String getSessionId() {
        return SessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setSessionId(String loadingWebSocket) {
        SessionId = loadingWebSocket;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
