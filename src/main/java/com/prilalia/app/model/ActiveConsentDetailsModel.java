/*
 * An immutable display row: the three public constructors each fill a different subset of the
 * optional texts and all pass through the private six-argument constructor, so every final field
 * is assigned in one place and the getters only read them back.
 */
package com.prilalia.app.model;

/**
 * One row of a consent-details screen. Fields no constructor gives stay null; adapters test them
 * against null.
 */
public class ActiveConsentDetailsModel {
    private final String heading, subHeading, dataText, startDate, endDate;
    private final int icon;

    /**
     * Icon-and-headings row: dataText, startDate and endDate are all null.
     */
    public ActiveConsentDetailsModel(String heading, String subHeading, int icon) {
        this(heading, subHeading, icon, null, null, null);
    }

    public ActiveConsentDetailsModel(String heading, String subHeading, int icon, String dataText) {
        this(heading, subHeading, icon, dataText, null, null);
    }

    /**
     * Date-range row: dataText stays null, so no public constructor yields a row carrying both a
     * data text and dates.
     */
    public ActiveConsentDetailsModel(String heading, String subHeading, int icon, String startDate, String endDate) {
        this(heading, subHeading, icon, null, startDate, endDate);
    }

    /**
     * Only this constructor assigns the finals, so a new field needs just one assignment here plus
     * a value in each delegating call.
     */
    private ActiveConsentDetailsModel(String heading, String subHeading, int icon, String dataText, String startDate, String endDate) {
        this.heading = heading;
        this.subHeading = subHeading;
        this.icon = icon;
        this.dataText = dataText;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getHeading() {
        return heading;
    }

    public String getSubHeading() {
        return subHeading;
    }

    public int getIcon() {
        return icon;
    }

    public String getDataText() {
        return dataText;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
