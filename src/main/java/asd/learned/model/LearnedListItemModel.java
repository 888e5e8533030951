/*
 * Mutable data holder for one row of the learned list, filled by LearnedActivity and read by its
 * adapter. Only some fields matter for each viewType. The flags and CSV strings belong to APP
 * cards, the two lists to CALL and PROFILE_TIME_BASED cards, and object to the AD card.
 */
package asd.learned.model;

import asd.what_to_learn.model.CallLogModel;
import asd.what_to_learn.model.ProfileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of the learned list. viewType picks the card: "FIRST_CARD", "APP", "CALL",
 * "PARKING_LOCATION", "PROFILE_TIME_BASED" or "AD".
 */
public class LearnedListItemModel {

    private String viewType;
    /**
     * Internal name from the learned record, kept apart from the text shown on the card.
     */
    private String name;
    private String displayName;
    private String description;
    private boolean isEnabled;
    private boolean isAutomate;
    private boolean isAutoLearnEnabled;
    /**
     * Package names joined by commas, stored as given by the learned record.
     */
    private String learnedAppsPackageNamesCSV;
    private String customAppsPackageNamesCSV;
    /**
     * Starts as an empty list, so a card that never gets call entries reads as empty rather than
     * null, unless a setter later passes null.
     */
    private List<CallLogModel> callLogModelList = new ArrayList<>();
    /**
     * Also starts empty, like the call list.
     */
    private List<ProfileModel> profileModelList = new ArrayList<>();
    /**
     * Typed as Object, so readers must cast it to the view type that was stored.
     */
    private Object object;

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isAutomate() {
        return isAutomate;
    }

    public void setAutomate(boolean isAutomate) {
        this.isAutomate = isAutomate;
    }

    public boolean isAutoLearnEnabled() {
        return isAutoLearnEnabled;
    }

    public void setAutoLearnEnabled(boolean isAutoLearnEnabled) {
        this.isAutoLearnEnabled = isAutoLearnEnabled;
    }

    public String getLearnedAppsPackageNamesCSV() {
        return learnedAppsPackageNamesCSV;
    }

    public void setLearnedAppsPackageNamesCSV(String learnedAppsPackageNamesCSV) {
        this.learnedAppsPackageNamesCSV = learnedAppsPackageNamesCSV;
    }

    public String getCustomAppsPackageNamesCSV() {
        return customAppsPackageNamesCSV;
    }

    public void setCustomAppsPackageNamesCSV(String customAppsPackageNamesCSV) {
        this.customAppsPackageNamesCSV = customAppsPackageNamesCSV;
    }

    public List<CallLogModel> getCallLogModelList() {
        return callLogModelList;
    }

    /**
     * Stores the given list itself, so later changes to that list show through this card.
     */
    public void setCallLogModelList(List<CallLogModel> callLogModelList) {
        this.callLogModelList = callLogModelList;
    }

    public List<ProfileModel> getProfileModelList() {
        return profileModelList;
    }

    public void setProfileModelList(List<ProfileModel> profileModelList) {
        this.profileModelList = profileModelList;
    }

    /**
     * The AD card's ad view.
     */
    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
