package asd.timeline.model;

/**
 * State of a timeline entry.
 */
public enum ActivityStatus {
    ACTIVE
}
