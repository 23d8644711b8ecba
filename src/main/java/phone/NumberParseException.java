package phone;

/**
 * Thrown by {@link PhoneNumberHelper#parse} when the text is no phone number; carries
 * libphonenumber's reason.
 */
public class NumberParseException extends com.google.i18n.phonenumbers.NumberParseException {

    NumberParseException(com.google.i18n.phonenumbers.NumberParseException cause) {
        super(cause.getErrorType(), cause.getMessage());
        initCause(cause);
    }
}
