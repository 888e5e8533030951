package asd.common.constants;

/**
 * Keys shared across screens.
 */
public class Constants {

    /**
     * Preference holding the log levels shown, such as "1" or "1,2,3".
     */
    public static final String PREF_LOGGING_LEVEL = "PREF_LOGGING_LEVEL";
}
