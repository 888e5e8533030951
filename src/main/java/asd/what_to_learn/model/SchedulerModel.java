/*
 * Plain holder for one scheduler row, filled through setters. The field names match table-style
 * column names, and enabled is kept as text. Nothing here checks time, interval or data for
 * consistency.
 */
package asd.what_to_learn.model;

/**
 * One repeating job of the scheduler table. data holds the job's extras as
 * "key:value,key:value".
 */
public class SchedulerModel {

    private String name;
    /**
     * Names the action the job runs, separate from the job's own name.
     */
    private String action_name;
    private long time_of_execution;
    /**
     * Example: a first run at T with an interval of 3,600,000 gives runs at T, T plus one hour, T
     * plus two hours, and so on.
     */
    private long interval;
    private String description;
    /**
     * A string, so callers must compare it with "true" rather than test it as a boolean.
     */
    private String isEnabled;
    /**
     * Example: "id:5,mode:SILENT" splits at the commas into the pairs id→5 and mode→SILENT.
     */
    private String data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction_name() {
        return action_name;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    /**
     * First run, in epoch milliseconds.
     */
    public long getTime_of_execution() {
        return time_of_execution;
    }

    public void setTime_of_execution(long time_of_execution) {
        this.time_of_execution = time_of_execution;
    }

    /**
     * Milliseconds between two runs.
     */
    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * "true" or "false".
     */
    public String getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(String isEnabled) {
        this.isEnabled = isEnabled;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
