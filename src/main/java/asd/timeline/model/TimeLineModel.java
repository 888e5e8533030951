/*
 * Read-only record of one timeline row. All four values are fixed by the constructor and have no
 * setters, so a changed row needs a new instance.
 */
package asd.timeline.model;

/**
 * One upcoming run of a scheduled job, as fetchNextScheduler gives it.
 */
public class TimeLineModel {

    private String description;
    /**
     * Text ready for display, not a timestamp, so it is not sorted or parsed here.
     */
    private String dateText;
    private String category;
    private ActivityStatus status;

    public TimeLineModel(String description, String dateText, String category, ActivityStatus status) {
        this.description = description;
        this.dateText = dateText;
        this.category = category;
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public String getDateText() {
        return dateText;
    }

    public String getCategory() {
        return category;
    }

    public ActivityStatus getStatus() {
        return status;
    }
}
