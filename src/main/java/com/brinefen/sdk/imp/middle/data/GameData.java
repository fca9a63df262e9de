/*
 * Read-only holder of one game role's details. AppActivity builds one per event and passes it to
 * YoFiSDK.submitGameData for role creation, login and level-up reports. Every value stays a
 * string, including levels, battle points and times, so callers format numbers themselves and
 * nothing here checks or converts them.
 */
package com.brinefen.sdk.imp.middle.data;

/**
 * 游戏角色数据
 */
public class GameData {

	private String roleId;
	private String roleLevel;
	private String roleName;
	private String roleCreateTime;
	private String serverId;
	private String serverName;
	private String battlePoint;
	private String vipLevel;

	public GameData(String roleId, String roleLevel, String roleName, String roleCreateTime,
			String serverId, String serverName, String battlePoint, String vipLevel) {
		this.roleId = roleId;
		this.roleLevel = roleLevel;
		this.roleName = roleName;
		this.roleCreateTime = roleCreateTime;
		this.serverId = serverId;
		this.serverName = serverName;
		this.battlePoint = battlePoint;
		this.vipLevel = vipLevel;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleCreateTime() {
		return roleCreateTime;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getBattlePoint() {
		return battlePoint;
	}

	public String getVipLevel() {
		return vipLevel;
	}
}
