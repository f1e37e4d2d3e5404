/*
 * Holds one checked-in pass as plain fields with getters and setters. CheckInResponse.parse fills
 * every field from the server's reply. A missing or JSON-null string comes back null, and booleans
 * read false when absent, except print, which the parser reads as true.
 */
package com.prilavik.its;

/** One checked-in pass: the fields the check-in and reprint replies carry, printed on the wristband. */
public class CheckInKiosk {
    /**
     * trackLogo, appLogo and warningLogo hold the reply's logo strings and are null when the reply
     * gives none.
     */
    private String trackLogo;
    /**
     * monthDay, date and purchaseDate are kept as the server's text; nothing here parses them.
     */
    private String monthDay;
    private String date;
    private String name;
    private String ticketName;
    private String purchaser;
    private String purchaseDate;
    /**
     * minor is read from is_minor; parentPhone and minorAge are separate fields that the parser
     * fills whether or not minor is set.
     */
    private boolean minor;
    private String parentPhone;
    private String appLogo;
    private String warningLogo;
    private String minorAge;
    private String ticketType;
    /**
     * multiDay is read from is_multi_day and is false when that key is absent.
     */
    private boolean multiDay;
    private String headshotUrl;
    /**
     * reservedSeat and reservedSeatSection come from separate keys, and nothing here ties either
     * one to section, row or seat.
     */
    private boolean reservedSeat;
    private boolean reservedSeatSection;
    private String reservedSeatPrefix;
    private String section;
    private String row;
    private String seat;
    /**
     * Boxed so it can be null. The parser stores null when ticket_id is missing or JSON null, and
     * an int otherwise.
     */
    private Integer ticketId;
    private String printer;
    private String barcode;
    /**
     * print is the one flag the parser defaults to true when the reply leaves it out.
     */
    private boolean print;

    /**
     * The accessors do no checks or copying, so any string field can be set to null.
     */
    public String getTrackLogo() { return trackLogo; }
    public void setTrackLogo(String trackLogo) { this.trackLogo = trackLogo; }
    public String getMonthDay() { return monthDay; }
    public void setMonthDay(String monthDay) { this.monthDay = monthDay; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTicketName() { return ticketName; }
    public void setTicketName(String ticketName) { this.ticketName = ticketName; }
    public String getPurchaser() { return purchaser; }
    public void setPurchaser(String purchaser) { this.purchaser = purchaser; }
    public String getPurchaseDate() { return purchaseDate; }
    public void setPurchaseDate(String purchaseDate) { this.purchaseDate = purchaseDate; }
    public boolean isMinor() { return minor; }
    public void setMinor(boolean minor) { this.minor = minor; }
    public String getParentPhone() { return parentPhone; }
    public void setParentPhone(String parentPhone) { this.parentPhone = parentPhone; }
    public String getAppLogo() { return appLogo; }
    public void setAppLogo(String appLogo) { this.appLogo = appLogo; }
    public String getWarningLogo() { return warningLogo; }
    public void setWarningLogo(String warningLogo) { this.warningLogo = warningLogo; }
    public String getMinorAge() { return minorAge; }
    public void setMinorAge(String minorAge) { this.minorAge = minorAge; }
    public String getTicketType() { return ticketType; }
    public void setTicketType(String ticketType) { this.ticketType = ticketType; }
    public boolean isMultiDay() { return multiDay; }
    public void setMultiDay(boolean multiDay) { this.multiDay = multiDay; }
    public String getHeadshotUrl() { return headshotUrl; }
    public void setHeadshotUrl(String headshotUrl) { this.headshotUrl = headshotUrl; }
    public boolean isReservedSeat() { return reservedSeat; }
    public void setReservedSeat(boolean reservedSeat) { this.reservedSeat = reservedSeat; }
    public boolean isReservedSeatSection() { return reservedSeatSection; }
    public void setReservedSeatSection(boolean reservedSeatSection) { this.reservedSeatSection = reservedSeatSection; }
    public String getReservedSeatPrefix() { return reservedSeatPrefix; }
    public void setReservedSeatPrefix(String reservedSeatPrefix) { this.reservedSeatPrefix = reservedSeatPrefix; }
    public String getSection() { return section; }
    public void setSection(String section) { this.section = section; }
    public String getRow() { return row; }
    public void setRow(String row) { this.row = row; }
    public String getSeat() { return seat; }
    public void setSeat(String seat) { this.seat = seat; }
    public Integer getTicketId() { return ticketId; }
    public void setTicketId(Integer ticketId) { this.ticketId = ticketId; }
    public String getPrinter() { return printer; }
    public void setPrinter(String printer) { this.printer = printer; }
    public String getBarcode() { return barcode; }
    public void setBarcode(String barcode) { this.barcode = barcode; }
    public boolean isPrint() { return print; }
    public void setPrint(boolean print) { this.print = print; }
}
