/*
 * Plain holder for one log row, either built in one step with the four-argument constructor or
 * filled through setters. It has no checks, so any string is accepted as the level.
 */
package asd.log.model;

/**
 * One entry of the log table. userLevel is "1" for every user, "2" for advanced logging and "3"
 * for developers.
 */
public class LogModel {

    private String name;
    private String description;
    /**
     * Milliseconds since the epoch; LogListAdapter wraps it in a Date to display it.
     */
    private long time;
    /**
     * Kept as text, so filters compare strings such as "2" and never numbers.
     */
    private String userLevel;

    /**
     * Leaves every field null or 0 until the setters are called.
     */
    public LogModel() {
    }

    public LogModel(String name, String description, long time, String userLevel) {
        this.name = name;
        this.description = description;
        this.time = time;
        this.userLevel = userLevel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }
}
