// Stand-in for the Siren library (com.eggheadgames.siren): how often the version is checked.
package com.eggheadgames.siren;

/** IMMEDIATELY checks on every call. */
public enum SirenVersionCheckType {
    IMMEDIATELY
}
