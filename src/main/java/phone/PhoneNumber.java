package phone;

/**
 * A parsed phone number (libphonenumber's own type), as {@link PhoneNumberHelper} returns it.
 */
public class PhoneNumber extends com.google.i18n.phonenumbers.Phonenumber.PhoneNumber {
}
