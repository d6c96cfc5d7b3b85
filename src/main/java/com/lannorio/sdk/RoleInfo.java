package com.lannorio.sdk;

/**
 * 游戏角色完整信息
 * 
 */
public class RoleInfo {
	//游戏服ID
	public String serverId = "";
	
	//游戏服名称
	public String serverName = "";
	
	//区服类型
	public String serverType = "";
	
	//游戏内角色ID
	public String roleId = "";
	
	//游戏内角色名
	public String roleName = "";
	
	//角色等级
	public String level = "";
	
	//角色VIP等级
	public String vipLevel = "";
}
