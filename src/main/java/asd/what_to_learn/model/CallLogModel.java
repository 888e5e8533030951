/*
 * Mutable holder with no logic; each getter returns what its setter last stored. Fields never set
 * read as null for strings and 0 for numbers. The habit fields, callingFrequency through
 * avgCallingDay, are filled only for learned contacts.
 */
package asd.what_to_learn.model;

/**
 * One call, as read from the phone's call log and stored in call_log, or one learned contact of
 * learned_call_log with its calling habits.
 */
public class CallLogModel {

    private String number;
    /**
     * Kept as a string, so callers compare text values rather than numeric codes.
     */
    private String callType;
    private long date;
    private long duration;
    private String name;
    /**
     * A reference to the contact's photo, kept as text; it can be null when no value was set.
     */
    private String photoId;
    /**
     * Reads 0 both when never set and when the average gap is under one day.
     */
    private int callingFrequency;
    /**
     * Average call length; it is stored as given and not recomputed from duration here.
     */
    private long avgDuration;
    private String avgCallTime;
    /**
     * Usual calling day, kept as free text.
     */
    private String avgCallingDay;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    /**
     * Average gap between two calls, in days.
     */
    public int getCallingFrequency() {
        return callingFrequency;
    }

    public void setCallingFrequency(int callingFrequency) {
        this.callingFrequency = callingFrequency;
    }

    public long getAvgDuration() {
        return avgDuration;
    }

    public void setAvgDuration(long avgDuration) {
        this.avgDuration = avgDuration;
    }

    /**
     * Usual time of the call, such as "5:00PM".
     */
    public String getAvgCallTime() {
        return avgCallTime;
    }

    public void setAvgCallTime(String avgCallTime) {
        this.avgCallTime = avgCallTime;
    }

    public String getAvgCallingDay() {
        return avgCallingDay;
    }

    public void setAvgCallingDay(String avgCallingDay) {
        this.avgCallingDay = avgCallingDay;
    }
}
