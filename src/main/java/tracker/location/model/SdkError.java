/*
 * Represents an error given to callers as a numeric code plus a human-readable message. Four
 * constructors cover a generic default, a custom message with a fixed code, an explicit code and
 * message, and a lookup from an SdkErrorCode value. The class has no setters, so an error keeps
 * the code and message it was built with.
 */
package tracker.location.model;

public class SdkError {
    private int code;
    private String message;

    /**
     * The default uses code 151 and a generic retry message. This is the same pair the
     * SdkErrorCode lookup falls back to in its default branch.
     */
    public SdkError() {
        this.code = 151;
        this.message = "Something went wrong. Try again later";
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A custom message always gets code 152, which keeps it apart from the generic 151 default.
     * The message is stored as given, even if it is null.
     */
    public SdkError(String message) {
        this.code = 152;
        this.message = message;
    }

    /**
     * Accepts any code without checking it against the codes the lookup assigns, so a caller can
     * reuse one of those codes with a different message.
     */
    public SdkError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public SdkError(SdkErrorCode sdkErrorCode) {
        // Switching on a null SdkErrorCode throws NullPointerException before any case runs.
        switch (sdkErrorCode) {

            // Each case assigns one fixed code and message pair and then breaks, so no case falls
            // through into another. The only sharing is where two labels sit on one body.
            case PUBLISHABLE_KEY_NOT_CONFIGURED:
                this.code = 100;
                this.message = "PublishableKey not configured. Please set PublishableKey to proceed further. Refer to https://docs.hypertrack.com/sdks/android/setup.html#step-2-configure-the-sdk for more information.";
                break;

            case USER_ID_NOT_CONFIGURED:
                this.code = 102;
                this.message = "User not configured. Please set UserId to proceed further.";
                break;

            case PLAY_SERVICES_UNAVAILABLE:
                this.code = 103;
                this.message = "Play Services not available. Please update play services to proceed further.";
                break;

            case PERMISSIONS_NOT_REQUESTED:
                this.code = 104;
                this.message = "Location Permissions not granted. Grant Location Permission to the app to proceed further.";
                break;

            case LOCATION_SETTINGS_DISABLED:
                this.code = 105;
                this.message = "Location Settings not enabled. Enable Location Settings to proceed further.";
                break;

            case LOCATION_SETTINGS_LOW_ACCURACY:
                this.code = 106;
                this.message = "Location Settings enabled in LOW_ACCURACY mode. Enable them in HIGH_ACCURACY mode for better results.";
                break;

            // Both network labels share code 107 and the same message, so callers cannot tell the
            // two conditions apart from the result.
            case NETWORK_CONNECTIVITY_ERROR:
            case NETWORK_DISABLED:
                this.code = 107;
                this.message = "Network Connection disabled. Please check your network connectivity and try again.";
                break;

            case NETWORK_UNAVAILABLE:
                this.code = 108;
                this.message = "Network Connection unstable or unavailable. Please check your network connectivity and try again.";
                break;

            case GOOGLE_API_CLIENT_CONN_FAILED:
                this.code = 110;
                this.message = "GoogleAPIClient connection failed. Please try again in some time.";
                break;

            case GOOGLE_API_CLIENT_CONN_SUSPENDED:
                this.code = 111;
                this.message = "GoogleAPIClient connection suspended. Please try again in some time.";
                break;

            case LOCATION_SETTINGS_CHANGE_UNAVAILABLE:
                this.code = 112;
                this.message = "Location Services change unavailable. Please check your settings and try again.";
                break;

            case INVALID_LOCATION_RECEIVED:
                this.code = 121;
                this.message = "Invalid Location received because of no GPS fix. Please try again in some time.";
                break;

            case GET_CURRENT_LOCATION_TIMED_OUT:
                this.code = 122;
                this.message = "Fetching current location timed out. Please try again in some time.";
                break;

            case INVALID_ETA_RECEIVED:
                this.code = 123;
                this.message = "Unable to fetch eta for your destination. Please try again.";
                break;

            case USER_IS_ALREADY_TRACKING:
                this.code = 125;
                this.message = "User is already being tracked. Stop tracking first to proceed further.";
                break;

            case INVALID_ACTION_ID_LIST:
                this.code = 141;
                this.message = "Invalid ActionId parameter. Please try again with valid ActionIds.";
                break;

            // Case order does not follow code order. The short-code list gets 146 while a single
            // short code gets 145, and a single action id gets 143 while the action-id list gets
            // 141. Match on the code value rather than on its position here.
            case INVALID_SHORT_CODE_LIST:
                this.code = 146;
                this.message = "Invalid ShortCode parameter. Please try again with valid ShortCodes.";
                break;

            case INVALID_SHORT_CODE:
                this.code = 145;
                this.message = "Invalid ShortCode parameter. Please try again with valid ShortCode.";
                break;

            case INVALID_ACTION_ID:
                this.code = 143;
                this.message = "Invalid ActionId parameter. Please try again with valid ActionId.";
                break;

            case INVALID_LOOKUP_ID:
                this.code = 144;
                this.message = "Invalid LookupId parameter. Please try again with valid LookupId.";
                break;

            // This label is separate from INVALID_ACTION_ID. It gets its own code, 131, and a
            // message about completing an action when the action id is empty.
            case INVALID_PARAM_ACTION_ID:
                this.code = 131;
                this.message = "Complete action failed. Action Id cannot be empty. Please try again with a valid Action Id.";
                break;

            case ACTION_ID_LIST_FOR_DIFFERENT_USER:
                this.code = 142;
                this.message = "ActionIds belong to different users. Please try again with valid ActionIds.";
                break;

            // Any constant without its own case above gets the generic 151 code and message,
            // identical to the no-argument constructor.
            default:
                this.code = 151;
                this.message = "Something went wrong. Try again later";
        }
    }
}
