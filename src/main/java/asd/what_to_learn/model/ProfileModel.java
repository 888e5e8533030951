package asd.what_to_learn.model;

/**
 * One learned ringer-mode slot: the mode the user picks on a weekday at an hour.
 */
public class ProfileModel {

    private String mode;
    private String dayOfWeek;
    private int hourOfDay;
    private boolean automated;
    private boolean disabled;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Day name such as "MONDAY".
     */
    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public void setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    /**
     * True when the mode is changed by itself, false when the user is only notified.
     */
    public boolean getAutomated() {
        return automated;
    }

    public void setAutomated(boolean automated) {
        this.automated = automated;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
