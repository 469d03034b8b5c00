// Stand-in for the Siren library (com.eggheadgames.siren): keeps the last version JSON downloaded.
package com.eggheadgames.siren;

/**
 * Holds the body of the last version JSON that Siren downloaded, null until one arrives.
 */
public class SirenHelper {

    private static final SirenHelper INSTANCE = new SirenHelper();

    private volatile String configJson;

    public static SirenHelper getInstance() {
        return INSTANCE;
    }

    /** The raw body of the last downloaded version JSON, or null. */
    public String getConfigJson() {
        return configJson;
    }

    void setConfigJson(String configJson) {
        this.configJson = configJson;
    }
}
