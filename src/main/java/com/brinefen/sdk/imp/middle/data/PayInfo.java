/*
 * Carries one payment order from AppActivity.sdkPay to YoFiSDK.pay, and implements Parcelable so
 * it can be put into an Intent or Bundle. writeToParcel and the Parcel constructor must handle the
 * ten strings in exactly the same order, because CREATOR calls that constructor and it reads them
 * back by position.
 */
package com.brinefen.sdk.imp.middle.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付信息
 */
public class PayInfo implements Parcelable {

	private String cpOrderId;
	private String amount;
	private String productId;
	private String productName;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String extraParam;

	public PayInfo(String cpOrderId, String amount, String productId, String productName, String serverId,
			String serverName, String roleId, String roleName, String roleLevel, String extraParam) {
		this.cpOrderId = cpOrderId;
		this.amount = amount;
		this.productId = productId;
		this.productName = productName;
		this.serverId = serverId;
		this.serverName = serverName;
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.extraParam = extraParam;
	}

	/**
	 * Java evaluates arguments left to right, so the ten readString calls fill cpOrderId through
	 * extraParam in the order writeToParcel wrote them; adding a field means changing both places
	 * at the same position.
	 */
	protected PayInfo(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
				in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
	}

	public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
		@Override
		public PayInfo createFromParcel(Parcel in) {
			return new PayInfo(in);
		}

		@Override
		public PayInfo[] newArray(int size) {
			return new PayInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are needed.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null fields survive the round trip, since writeString stores null and readString returns
		// it.
		dest.writeString(cpOrderId);
		dest.writeString(amount);
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeString(serverId);
		dest.writeString(serverName);
		dest.writeString(roleId);
		dest.writeString(roleName);
		dest.writeString(roleLevel);
		dest.writeString(extraParam);
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public String getAmount() {
		return amount;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getExtraParam() {
		return extraParam;
	}
}
