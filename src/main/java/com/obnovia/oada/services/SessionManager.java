/*
 * Persists a single logged-in flag in a private SharedPreferences file so that login state
 * survives restarts; setLogin writes the flag and isLoggedIn reads it.
 */
package com.obnovia.oada.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {

    private static String TAG = SessionManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "RSVSLogin";

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is created per instance and reused by every setLogin call.
        editor = pref.edit();
    }

    /**
     * commit writes synchronously and returns once the value is saved, so a following isLoggedIn
     * call sees the new state.
     */
    public void setLogin(boolean isLoggedIn) {

        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);

        // commit changes
        editor.commit();

        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn(){
        // Returns false when the flag has never been written.
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

}
