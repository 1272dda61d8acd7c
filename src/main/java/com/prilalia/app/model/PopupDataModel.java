package com.prilalia.app.model;

/**
 * One overflow-menu row: its label and drawable resource.
 */
public class PopupDataModel {
    private String actionText;
    private int icon;

    public PopupDataModel(String actionText, int icon) {
        this.actionText = actionText;
        this.icon = icon;
    }

    public String getActionText() {
        return actionText;
    }

    public int getIcon() {
        return icon;
    }
}
