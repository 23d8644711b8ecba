/*
 * Carries a user id and a session id string together; the constructor assigns both, and each has a
 * matching getter and setter.
 */
package tracker.tech.library.network.models;

public class RequestWebSession {
    /**
     * Lower-case userId needs this. in the constructor and setter because the parameter has the
     * same name.
     */
    private String userId;
    private String SessionId;

    public RequestWebSession(String userId, String sessionId) {
        this.userId = userId;
        SessionId = sessionId;
    }

    public String getSessionId() {
        return SessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
