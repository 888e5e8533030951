package asd.learned.model;

/**
 * A device event that can be picked as a trigger, shown as one card.
 */
public class TriggerModel {

    private String name;
    private String description;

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
}
