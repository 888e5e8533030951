package asd.learned.model;

/**
 * Data model for learned actions 
 * 
 */
public class LearnedModel {

    /**
     * Every field starts as null or false. The no-argument constructor sets nothing, so callers
     * fill the model only through the setters.
     */
    private String name;
    private String displayName;
    /**
     * The underscore names are kept as they are, and the accessors carry the same spelling.
     */
    private String action_performed;
    private String customApps;
    /**
     * Boolean flags read false until set. There is no unset state to tell apart from an explicit
     * false.
     */
    private boolean isAutoLearnEnabled;
    private String action_performed_on;
    /**
     * The date is stored as plain text. This class neither parses it nor checks its format.
     */
    private String learn_date;
    private String description;
    private boolean isAutomate;
    private boolean isEnabled;
    /**
     * The number is held as a String, so it is kept exactly as given, including any leading zeros
     * or symbols.
     */
    private String number;

    /**
     * This leaves every String field null and every flag false.
     */
    public LearnedModel() {
    }

    /**
     * name
     * 
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * name
     * 
     * @param name
     *            Set to name
     */
    public void setName(String name) {
        // Setters store the argument as given. They accept null and do no validation, and the same
        // holds for every setter below.
        this.name = name;
    }

    /**
     * displayName
     * 
     * @return displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * displayName
     * 
     * @param displayName
     *            Set to displayName
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * action_performed
     * 
     * @return action_performed
     */
    public String getAction_performed() {
        return action_performed;
    }

    /**
     * action_performed
     * 
     * @param action_performed
     *            Set to action_performed
     */
    public void setAction_performed(String action_performed) {
        this.action_performed = action_performed;
    }

    /**
     * customApps
     * 
     * @return customApps
     */
    public String getCustomApps() {
        return customApps;
    }

    /**
     * customApps
     * 
     * @param customApps
     *            set to customApps
     */
    public void setCustomApps(String customApps) {
        this.customApps = customApps;
    }

    /**
     * isAutoLearnEnabled
     * 
     * @return isAutoLearnEnabled
     */
    public boolean isAutoLearnEnabled() {
        return isAutoLearnEnabled;
    }

    /**
     * isAutoLearnEnabled
     * 
     * @param isAutoLearnEnabled
     *            set to isAutoLearnEnabled
     */
    public void setAutoLearnEnabled(boolean isAutoLearnEnabled) {
        this.isAutoLearnEnabled = isAutoLearnEnabled;
    }

    /**
     * action_performed_on
     * 
     * @return action_performed_on
     */
    public String getAction_performed_on() {
        return action_performed_on;
    }

    /**
     * action_performed_on
     * 
     * @param action_performed_on
     *            set to action_performed_on
     */
    public void setAction_performed_on(String action_performed_on) {
        this.action_performed_on = action_performed_on;
    }

    /**
     * learn_date
     * 
     * @return learn_date
     */
    public String getLearn_date() {
        return learn_date;
    }

    /**
     * learn_date
     * 
     * @param learn_date
     *            set to learn_date
     */
    public void setLearn_date(String learn_date) {
        this.learn_date = learn_date;
    }

    /**
     * description
     * 
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * description
     * 
     * @param description
     *            set to description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * isAutomate
     * 
     * @return isAutomate
     */
    public boolean isAutomate() {
        return isAutomate;
    }

    /**
     * isAutomate
     * 
     * @param isAutomate
     *            set to isAutomate
     */
    public void setAutomate(boolean isAutomate) {
        this.isAutomate = isAutomate;
    }

    /**
     * isEnabled
     * 
     * @return isEnabled
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * isEnabled
     * 
     * @param isEnabled
     *            set to isEnabled
     */
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * number
     * 
     * @return number
     */
    public String getNumber() {
        return number;
    }

    /**
     * number
     * 
     * @param number
     *            set to number
     */
    public void setNumber(String number) {
        this.number = number;
    }
}
