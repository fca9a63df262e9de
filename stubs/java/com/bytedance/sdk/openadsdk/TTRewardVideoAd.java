// Stand-in for the Pangle (ByteDance "chuanshanjia") ad SDK (com.bytedance.sdk.openadsdk): only the members this project calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTRewardVideoAd {
	int getRewardVideoAdType();

	void setRewardAdInteractionListener(RewardAdInteractionListener listener);

	void setDownloadListener(TTAppDownloadListener listener);

	void showRewardVideoAd(Activity activity);

	interface RewardAdInteractionListener {
		void onAdShow();

		void onAdVideoBarClick();

		void onAdClose();

		void onVideoComplete();

		void onVideoError();

		void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

		void onSkippedVideo();
	}
}
