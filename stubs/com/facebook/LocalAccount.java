// Stand-in for the Facebook SDK (com.facebook): the Facebook account of this device, which the
// sign-in stand-in signs in, kept in the app's shared preferences instead of on Facebook's servers.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * The local account: the shared preferences "com.facebook.sdk.LocalAccount" with the keys "id",
 * "first_name", "middle_name", "last_name", "email" and "birthday" (MM/dd/yyyy). The id is made at
 * random the first time it is asked for; the other keys are there only when someone put them.
 */
public final class LocalAccount {

    private LocalAccount() {
    }

    private static SharedPreferences preferences() {
        return FacebookSdk.getApplicationContext()
                .getSharedPreferences("com.facebook.sdk.LocalAccount", Context.MODE_PRIVATE);
    }

    /** The account's id, made and kept on the first call. */
    public static String id() {
        SharedPreferences preferences = preferences();
        String id = preferences.getString("id", null);
        if (id == null) {
            StringBuilder digits = new StringBuilder("1");
            Random random = new Random();
            for (int i = 0; i < 15; i++) {
                digits.append(random.nextInt(10));
            }
            id = digits.toString();
            preferences.edit().putString("id", id).apply();
        }
        return id;
    }

    /** The account's value for a key, or null. */
    public static String get(String key) {
        return preferences().getString(key, null);
    }

    /** The account's profile: id, names, email and birthday, as far as they are set. */
    public static JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id());
            for (String key : new String[] {"first_name", "middle_name", "last_name", "email", "birthday"}) {
                if (get(key) != null) {
                    json.put(key, get(key));
                }
            }
            StringBuilder name = new StringBuilder();
            for (String key : new String[] {"first_name", "middle_name", "last_name"}) {
                if (get(key) != null && !get(key).isEmpty()) {
                    name.append(name.length() == 0 ? "" : " ").append(get(key));
                }
            }
            if (name.length() > 0) {
                json.put("name", name.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
