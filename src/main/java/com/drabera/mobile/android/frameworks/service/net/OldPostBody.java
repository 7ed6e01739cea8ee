package com.drabera.mobile.android.frameworks.service.net;

/**
 * <pre><code>
 * kRouteName       string        接口名称
 * kAppName         string        app名称
 * kAppInfo         string        app信息
 * kParameters      string        参数
 * kUserAccount     string        用户账号
 * 
 * 
 * </code></pre>
 * */
public class OldPostBody {
	
	/** key值 */
	String key;
	/** 接口名称 */
	String routeName;
	/** app名称 */
	String AppName;
	/** app信息 */
	String AppInfo;
	/** 参数 */
	String Parameters;
	/** 用户账号 */
	String UserAccount;
	/**
	 * key is never posted. HttpUtil sends only routeName, UserAccount, AppName, AppInfo and
	 * Parameters, under the names RouteName, UserAccount, AppName, AppInfo and Parameters.
	 */
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getRouteName() {
		return routeName;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public String getUserAccount() {
		return UserAccount;
	}
	public void setUserAccount(String userAccount) {
		UserAccount = userAccount;
	}
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}
	public String getAppInfo() {
		return AppInfo;
	}
	public void setAppInfo(String appInfo) {
		AppInfo = appInfo;
	}
	public String getParameters() {
		return Parameters;
	}
	public void setParameters(String parameters) {
		Parameters = parameters;
	}
	
	
	
}
