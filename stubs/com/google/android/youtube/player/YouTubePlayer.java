// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the player a
// YouTubePlayerSupportFragment hands to its OnInitializedListener.
package com.google.android.youtube.player;

/**
 * A player for one video: cueVideo shows the video, ready to play.
 */
public interface YouTubePlayer {

    /** The look of the player's controls. */
    enum PlayerStyle {
        DEFAULT
    }

    /** What hands out players: the player fragment. */
    interface Provider {
    }

    /** Told when the player is ready, or could not start. */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void setPlayerStyle(PlayerStyle style);

    void setShowFullscreenButton(boolean show);

    /** Shows the video with the given id, not yet playing. */
    void cueVideo(String videoId);
}
