/*
 * Plain holder for one event from the event list. EventActivity builds it with the four-argument
 * constructor and then sets the logo and time fields, storing empty server strings as null.
 * MyApplication.item holds the chosen event, and band-count reporting uses its id.
 */
package com.prilavik.its;

/** An event the kiosk checks guests in for, as the event list returns it. */
public class Event {
    /**
     * The id that MyApplication passes to the print reporter for the chosen event.
     */
    private int id;
    private String date;
    private String day;
    private String eventName;
    private String trackLogo;
    private String warningLogo;
    private String appLogo;
    private String armbandLogo;
    /**
     * gateTime and startDate are kept as server text and are null when the list gave an empty
     * value.
     */
    private String gateTime;
    private String startDate;

    /**
     * Leaves id at 0 and every string null until the setters run.
     */
    public Event() {
    }

    public Event(int id, String date, String day, String eventName) {
        this.id = id;
        this.date = date;
        this.day = day;
        this.eventName = eventName;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getDay() { return day; }
    public void setDay(String day) { this.day = day; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public String getTrackLogo() { return trackLogo; }
    public void setTrackLogo(String trackLogo) { this.trackLogo = trackLogo; }
    public String getWarningLogo() { return warningLogo; }
    public void setWarningLogo(String warningLogo) { this.warningLogo = warningLogo; }
    public String getAppLogo() { return appLogo; }
    public void setAppLogo(String appLogo) { this.appLogo = appLogo; }
    public String getArmbandLogo() { return armbandLogo; }
    public void setArmbandLogo(String armbandLogo) { this.armbandLogo = armbandLogo; }
    public String getGateTime() { return gateTime; }
    public void setGateTime(String gateTime) { this.gateTime = gateTime; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
}
