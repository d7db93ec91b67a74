package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands in for the ad SDK's rewarded video: a full-screen dialog "plays" for VIDEO_MS, then the
 * reward arrives; its Close button closes the ad at any time (before the reward: no reward).
 */
public class TTRewardVideoAd {
    public static final long VIDEO_MS = 15000;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMessage);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView video = new TextView(activity);
        video.setText("Rewarded video playing");
        Button close = new Button(activity);
        close.setText("Close");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(video);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setCancelable(false);

        // The reward always verifies, amount 1 named "reward", with no error; no server decides
        // it.
        Runnable complete = () -> {
            video.setText("Reward earned");
            listener.onVideoComplete();
            listener.onRewardVerify(true, 1, "reward", 0, "");
            listener.onRewardArrived(true, 0, new Bundle());
        };
        // Close only cancels the pending completion; onSkippedVideo, which the SDK calls when a
        // video is skipped, never comes here.
        close.setOnClickListener(v -> {
            handler.removeCallbacks(complete);
            dialog.dismiss();
            listener.onAdClose();
        });
        dialog.show();
        listener.onAdShow();
        handler.postDelayed(complete, VIDEO_MS);
    }
}
