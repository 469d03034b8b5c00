// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): a fragment
// that shows a cued video's thumbnail with a play mark and opens the video on a tap.
package com.google.android.youtube.player;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

/**
 * A player fragment. initialize hands the listener a player once the fragment's view exists (on
 * the main thread). The player shows the cued video's thumbnail (img.youtube.com) with a play mark;
 * a tap opens the video in the YouTube app or the browser, as the player needs an API key and
 * Google's services to play in place.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private YouTubePlayer.OnInitializedListener pendingListener;
    private FrameLayout container;
    private ImageView thumbnail;
    private String videoId;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /** Hands the listener a player as soon as the fragment has its view. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        pendingListener = listener;
        deliver();
    }

    private void deliver() {
        if (pendingListener == null || container == null) {
            return;
        }
        YouTubePlayer.OnInitializedListener listener = pendingListener;
        pendingListener = null;
        mainHandler.post(() -> listener.onInitializationSuccess(this, new Player(), false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(requireContext());
        container.setBackgroundColor(Color.BLACK);
        thumbnail = new ImageView(requireContext());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(thumbnail, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView play = new TextView(requireContext());
        play.setText("\u25B6");
        play.setTextColor(Color.WHITE);
        play.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        container.addView(play, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container.setOnClickListener(v -> openVideo());
        showVideo();
        return container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        container = null;
        thumbnail = null;
    }

    private void showVideo() {
        if (thumbnail != null && videoId != null) {
            Picasso.get().load("https://img.youtube.com/vi/" + videoId + "/hqdefault.jpg").into(thumbnail);
        }
    }

    private void openVideo() {
        if (videoId == null) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
        }
    }

    /** The player of this fragment. */
    private class Player implements YouTubePlayer {
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void cueVideo(String id) {
            videoId = id;
            showVideo();
        }
    }
}
