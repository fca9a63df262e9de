// Stand-in for the Pangle (ByteDance "chuanshanjia") ad SDK (com.bytedance.sdk.openadsdk): only the members this project calls.
package com.bytedance.sdk.openadsdk;

/** A rewarded-video ad request. */
public class AdSlot {
	private String codeId;
	private boolean supportDeepLink;
	private String rewardName;
	private int rewardAmount;
	private String userID;
	private String mediaExtra;
	private int orientation;

	public String getCodeId() {
		return codeId;
	}

	public String getRewardName() {
		return rewardName;
	}

	public int getRewardAmount() {
		return rewardAmount;
	}

	public String getUserID() {
		return userID;
	}

	@Override
	public String toString() {
		return "AdSlot{codeId=" + codeId + ", supportDeepLink=" + supportDeepLink + ", rewardName=" + rewardName
				+ ", rewardAmount=" + rewardAmount + ", userID=" + userID + ", mediaExtra=" + mediaExtra
				+ ", orientation=" + orientation + "}";
	}

	public static class Builder {
		private final AdSlot slot = new AdSlot();

		public Builder setCodeId(String codeId) {
			slot.codeId = codeId;
			return this;
		}

		public Builder setSupportDeepLink(boolean supportDeepLink) {
			slot.supportDeepLink = supportDeepLink;
			return this;
		}

		public Builder setRewardName(String rewardName) {
			slot.rewardName = rewardName;
			return this;
		}

		public Builder setRewardAmount(int rewardAmount) {
			slot.rewardAmount = rewardAmount;
			return this;
		}

		public Builder setUserID(String userID) {
			slot.userID = userID;
			return this;
		}

		public Builder setMediaExtra(String mediaExtra) {
			slot.mediaExtra = mediaExtra;
			return this;
		}

		public Builder setOrientation(int orientation) {
			slot.orientation = orientation;
			return this;
		}

		/**
		 * In this stub, build hands back the builder's one shared slot, so setters called after
		 * build still change that slot; the Pangle SDK's builder makes a new AdSlot on each build.
		 */
		public AdSlot build() {
			return slot;
		}
	}
}
