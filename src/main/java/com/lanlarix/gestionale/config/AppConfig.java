/*
 * Keeps the plate lookup endpoint and API key in a private SharedPreferences file, trimming values
 * both when saving and when reading. getPlateEndpoint falls back to the bundled string resource
 * whenever the stored endpoint is empty or contains example.com. isConfigured then reports false
 * if even that fallback counts as a placeholder.
 */
package com.lanlarix.gestionale.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlarix.gestionale.R;

public class AppConfig {
    private static final String PREFS = "gestionale_demo_config";
    private static final String PLATE_ENDPOINT = "plate_endpoint";
    private static final String PLATE_API_KEY = "plate_api_key";

    private final Context context;
    private final SharedPreferences preferences;

    public AppConfig(Context context) {
        // Holding the application context rather than the caller's keeps an activity from being
        // retained by this object.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getPlateEndpoint() {
        String value = preferences.getString(PLATE_ENDPOINT, "").trim();
        return isPlaceholder(value) ? context.getString(R.string.plate_api_endpoint).trim() : value;
    }

    public String getPlateApiKey() {
        return preferences.getString(PLATE_API_KEY, "").trim();
    }

    public void save(String endpoint, String apiKey) {
        preferences.edit()
                .putString(PLATE_ENDPOINT, endpoint.trim())
                .putString(PLATE_API_KEY, apiKey.trim())
                .apply();
    }

    public void resetPlateEndpoint() {
        // Writes the resource value into preferences rather than clearing the key, so later reads
        // return it without taking the fallback path.
        preferences.edit().putString(PLATE_ENDPOINT, context.getString(R.string.plate_api_endpoint).trim()).apply();
    }

    public boolean isConfigured() {
        return !isPlaceholder(getPlateEndpoint());
    }

    /**
     * Null, empty, or any string containing example.com counts as not set; the test is a plain
     * substring match.
     */
    public boolean isPlaceholder(String value) {
        return value == null || value.isEmpty() || value.contains("example.com");
    }
}
