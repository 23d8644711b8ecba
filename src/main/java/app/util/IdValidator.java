package app.util;

/**
 * Checks ids the server hands out.
 */
public class IdValidator {

    /**
     * Server ids are positive; null, 0 and negative ids (such as the local placeholder -1) are not.
     */
    public static boolean isValidId(Long id) {
        return id != null && id > 0;
    }
}
