package com.fentavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ky.syntask.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the place tree that getAllPlaceUrl answers (province, its cities, their areas), stored
 * as JSON in SharedPreferences so the address pickers work offline.
 */
public class PlaceCacheUtil {
    private static final String PREFS = "place_cache";
    private static final String KEY_PLACES = "places";

    /**
     * One node of the tree, as the server sends it.
     */
    public static class Place {
        public String code;
        public String name;
        public List<Place> children;
    }

    public static void savePlaces(List<?> places) {
        prefs().edit().putString(KEY_PLACES, new Gson().toJson(places)).apply();
    }

    /**
     * The stored provinces; empty when nothing was saved yet.
     */
    public static List<Place> getPlaces() {
        String json = prefs().getString(KEY_PLACES, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<Place>>() {}.getType());
    }

    private static SharedPreferences prefs() {
        return AppConfig.application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
