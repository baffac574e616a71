package com.melmemex.videodownloader.h;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed wrapper over a private preferences file named after the app package.
 */
public class PreferencesHelper {

    private Context context;
    private SharedPreferences preferences;

    public PreferencesHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }
    /**
     * Put the value in the shared preferences
     *
     * @param key key to save our value
     * @param value value to be saved
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = getEditor();
        // Enums are stored through toString, so get returns a String, not the enum. A null value
        // commits without writing anything. Unsupported types throw before anything is committed.
        if (value instanceof Boolean)
            editor.putBoolean(key, (boolean) value);
        else if (value instanceof Integer)
            editor.putInt(key, (int) value);
        else if (value instanceof Float)
            editor.putFloat(key, (float) value);
        else if (value instanceof Long)
            editor.putLong(key, (long) value);
        else if (value instanceof String)
            editor.putString(key, (String) value);
        else if (value instanceof Enum)
            editor.putString(key, value.toString());
        else if (value != null)
            throw new RuntimeException("Attempting to save non-supported preference");

        // commit writes synchronously and blocks until the write finishes.
        editor.commit();

    }

    /**
     * Retrieve the value for that key from the shared preferences
     *
     * @param key key to get our value
     * @param defaultValue to be returned if not found in the shared preferences
     * @return value which was saved in the sharedpreferences
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        // Unchecked cast: a stored value of another type than T fails only where the caller uses
        // it, with a ClassCastException.
        T t = (T) preferences.getAll().get(key);
        return t != null ? t : defaultValue;
    }

}
