// Stand-in for the Pangle (ByteDance "chuanshanjia") ad SDK (com.bytedance.sdk.openadsdk): only the members this project calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TTAdManager {
	private static final String TAG = "TTAdSdk";
	/** onError code for a request without a code id (ad slot id). */
	public static final int ERROR_CODE_ID_EMPTY = 40006;

	private final TTAdConfig config;

	TTAdManager(TTAdConfig config) {
		this.config = config;
	}

	/** Nothing to ask for here: the stand-in needs no permission. */
	public void requestPermissionIfNecessary(Context context) {
		Log.i(TAG, "requestPermissionIfNecessary " + context.getClass().getName());
	}

	public TTAdNative createAdNative(Context context) {
		return new TTAdNative() {
			@Override
			public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
				Log.i(TAG, "loadRewardVideoAd appId=" + config.getAppId() + " " + slot);
				if (slot.getCodeId() == null || slot.getCodeId().isEmpty()) {
					listener.onError(ERROR_CODE_ID_EMPTY, "code id is empty");
					return;
				}
				listener.onRewardVideoAdLoad(new RewardVideoAd(slot));
				listener.onRewardVideoCached();
			}
		};
	}

	/** An ordinary (type 0) rewarded video that plays through when shown. */
	private static class RewardVideoAd implements TTRewardVideoAd {
		private final AdSlot slot;
		private RewardAdInteractionListener listener;

		RewardVideoAd(AdSlot slot) {
			this.slot = slot;
		}

		@Override
		public int getRewardVideoAdType() {
			return 0;
		}

		@Override
		public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
			this.listener = listener;
		}

		@Override
		public void setDownloadListener(TTAppDownloadListener listener) {
			// a video ad downloads no app
		}

		@Override
		public void showRewardVideoAd(Activity activity) {
			if (listener == null) {
				return;
			}
			if (activity == null || activity.isFinishing()) {
				listener.onVideoError();
				return;
			}
			listener.onAdShow();
			listener.onVideoComplete();
			// a reward can only be verified for a user
			String userId = slot.getUserID();
			listener.onRewardVerify(userId != null && !userId.isEmpty(), slot.getRewardAmount(), slot.getRewardName());
			listener.onAdClose();
		}
	}
}
