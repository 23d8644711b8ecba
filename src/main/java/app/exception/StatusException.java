package app.exception;

/**
 * A failure reported as a status with a message.
 */
public class StatusException extends Exception {
    public StatusException(String message) {
        super(message);
    }
}
