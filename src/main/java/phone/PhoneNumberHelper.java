package phone;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * The app's one phone-number helper: parses, checks and formats numbers through libphonenumber.
 */
public class PhoneNumberHelper {

    /** The formats a number can be written in, as libphonenumber names them. */
    public enum PhoneNumberFormat {
        E164(PhoneNumberUtil.PhoneNumberFormat.E164),
        INTERNATIONAL(PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

        final PhoneNumberUtil.PhoneNumberFormat format;

        PhoneNumberFormat(PhoneNumberUtil.PhoneNumberFormat format) {
            this.format = format;
        }
    }

    private static PhoneNumberHelper instance;

    private final PhoneNumberUtil util;

    private PhoneNumberHelper(PhoneNumberUtil util) {
        this.util = util;
    }

    /** libphonenumber reads its metadata from its own jar, so the context is not needed for it. */
    public static synchronized PhoneNumberHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneNumberHelper(PhoneNumberUtil.getInstance());
        }
        return instance;
    }

    /**
     * Parses the number as dialled in the region (an ISO code such as "US"); a number that starts
     * with "+" carries its own country code.
     */
    public PhoneNumber parse(String number, String region) throws NumberParseException {
        PhoneNumber phoneNumber = new PhoneNumber();
        try {
            util.parse(number, region, phoneNumber);
        } catch (com.google.i18n.phonenumbers.NumberParseException e) {
            throw new NumberParseException(e);
        }
        return phoneNumber;
    }

    public String format(PhoneNumber number, PhoneNumberFormat format) {
        return util.format(number, format.format);
    }

    /** True when the number is a valid number of the region (an ISO code). */
    public boolean isValidForRegion(PhoneNumber number, String region) {
        return util.isValidNumberForRegion(number, region);
    }

    public boolean isValid(PhoneNumber number, String region) {
        return isValidForRegion(number, region);
    }
}
