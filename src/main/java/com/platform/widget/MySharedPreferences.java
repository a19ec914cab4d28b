/*
 * Wraps three private preference files: one for the stored user name and password, one for search
 * history, and one for a location string. The constructor opens all three from the
 * application-wide context and keeps one editor per file. Every setter reuses that editor and
 * commits synchronously. Getters return an empty string when a key is missing.
 */
package com.platform.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.platform.MyApplication;

public class MySharedPreferences {
    Context context;
    SharedPreferences preferences;
    SharedPreferences preferencesSearch;
    SharedPreferences preferencesLocation;
    SharedPreferences.Editor edit = null;
    SharedPreferences.Editor editShare = null;
    SharedPreferences.Editor editLocation = null;

    /**
     * MyApplication.context must already be set when this runs, or getSharedPreferences is called
     * on null.
     */
    public MySharedPreferences() {
        preferences = MyApplication.context.getSharedPreferences("publicClass", Context.MODE_PRIVATE);
        preferencesSearch = MyApplication.context.getSharedPreferences("publicSearch", Context.MODE_PRIVATE);
        preferencesLocation = MyApplication.context.getSharedPreferences("preferencesLocation", Context.MODE_PRIVATE);
        edit = preferences.edit();
        editShare = preferencesSearch.edit();
        editLocation = preferencesLocation.edit();
    }

    public void setUserName(String userName) {

        edit.putString("userName", userName);
        edit.commit();
    }

    public void setUserPassword(String userPassword) {
        edit.putString("userPassword", userPassword);
        edit.commit();
    }

    /**
     * Android applies clear before the puts at commit time, whatever the call order. This empties
     * the search file and then stores HistoryContent as an empty string.
     */
    public void deleteContent() {
        editShare.putString("HistoryContent", "");
        editShare.clear();
        editShare.commit();
    }


    public void addLocationContent(String content) {
        editLocation.putString("LocationContent", content);
        editLocation.commit();
    }
    public String getLocationContent() {

        return preferencesLocation.getString("LocationContent", "");
    }


    public void addHistoryContent(String content) {
        editShare.putString("HistoryContent", content);
        editShare.commit();
    }

    public String getHistoryContent() {

        return preferencesSearch.getString("HistoryContent", "");
    }


    public String getUserName() {

        return preferences.getString("userName", "");
    }

    public String getUserPassword() {
        return preferences.getString("userPassword", "");
    }


}
