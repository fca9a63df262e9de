// Stand-in for the Pangle (ByteDance "chuanshanjia") ad SDK (com.bytedance.sdk.openadsdk): only the members this project calls.
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
	void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener);

	interface RewardVideoAdListener {
		void onError(int code, String message);

		void onRewardVideoAdLoad(TTRewardVideoAd ad);

		void onRewardVideoCached();
	}
}
