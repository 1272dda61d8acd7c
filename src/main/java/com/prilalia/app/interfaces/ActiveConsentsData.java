package com.prilalia.app.interfaces;

import com.prilalia.app.model.ConsentHistory;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Two overloads; the three-argument form adds a boxed isError that may be null.
 */
public interface ActiveConsentsData {
        void onConsentsDataChanged(ArrayList<ConsentHistory> consentsList, JSONArray accounts);
        void onConsentsDataChanged(ArrayList<ConsentHistory> consentsList, JSONArray accounts, Boolean isError);
}
