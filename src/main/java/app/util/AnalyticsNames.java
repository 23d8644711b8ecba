/*
 * Holds only string constants and no logic. Each value repeats its own name exactly, so the name
 * in code and the string sent or matched at runtime are the same. A sender and a receiver of a
 * broadcast or an intent extra pair up only when both use the same constant.
 */
package app.util;

/**
 * Names shared by the analytics events, screen names, local broadcast actions and intent extras
 * that the screens send and receive. Each value is the name itself.
 */
public final class AnalyticsNames {

    /**
     * Private so the class is never instantiated.
     */
    private AnalyticsNames() {
    }

    // Screens (screen-view names)
    public static final String mainActivity = "mainActivity";
    public static final String premiumActivity = "premiumActivity";
    public static final String lightPremiumActivity = "lightPremiumActivity";
    public static final String friendsActivity = "friendsActivity";
    public static final String addPeopleActivity = "addPeopleActivity";
    public static final String placeActivity = "placeActivity";
    public static final String settingsActivity = "settingsActivity";
    public static final String helpAlertActivity = "helpAlertActivity";
    public static final String onboarding = "onboarding";
    public static final String editorPlaceNotificationFragment = "editorPlaceNotificationFragment";

    // Events
    public static final String mainActivityEvent = "mainActivityEvent";
    public static final String historyActivityEvent = "historyActivityEvent";
    public static final String myFamilyEvent = "myFamilyEvent";
    public static final String settingsEvent = "settingsEvent";
    public static final String premiumEvent = "premiumEvent";
    /**
     * PLACES_EVENT and OnboardingPassFree break the camelCase pattern, but their values still
     * match their names, so the strings sent differ in case from the others.
     */
    public static final String PLACES_EVENT = "PLACES_EVENT";
    public static final String startActivity = "startActivity";
    public static final String premiumClose = "premiumClose";
    public static final String lightPremium = "lightPremium";
    public static final String lightCloseClick = "lightCloseClick";
    public static final String OnboardingPassFree = "OnboardingPassFree";
    public static final String onboardingBoardingPrefix = "onboardingBoardingPrefix";
    public static final String onboardingBoardingPass = "onboardingBoardingPass";
    public static final String registrationName = "registrationName";
    public static final String registrationNameUserFragment = "registrationNameUserFragment";
    public static final String registrationPhone = "registrationPhone";
    public static final String registrationPhoneFragment = "registrationPhoneFragment";
    public static final String registrationComplete = "registrationComplete";

    // Local broadcast actions
    public static final String priceReceived = "priceReceived";
    /**
     * Receivers match actions as exact strings. Changing a value here keeps both ends in step only
     * where both use the constant.
     */
    public static final String pageChanged = "pageChanged";
    public static final String pageChangedEvent = "pageChangedEvent";
    public static final String searchByNumber = "searchByNumber";
    public static final String yesReviewClick = "yesReviewClick";

    // Intent extras
    public static final String numberPage = "numberPage";
    /**
     * Extras are read back by key. Putting and reading under different constants gives null or the
     * default.
     */
    public static final String selectedNumber = "selectedNumber";
    public static final String selectedNumberCountryIso = "selectedNumberCountryIso";
}
