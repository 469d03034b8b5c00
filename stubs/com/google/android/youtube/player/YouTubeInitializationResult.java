// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): why a player
// could not start. The stand-in player always starts, so no value is ever handed out.
package com.google.android.youtube.player;

/** The reasons a player fails to start; this stand-in never fails. */
public enum YouTubeInitializationResult {
}
