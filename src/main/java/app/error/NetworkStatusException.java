package app.error;

import app.exception.StatusException;

/**
 * Adds no state; only the message goes to StatusException.
 */
public class NetworkStatusException extends StatusException {
    public NetworkStatusException(String message) {
        super(message);
    }
}
