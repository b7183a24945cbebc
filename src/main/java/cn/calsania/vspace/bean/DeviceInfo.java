/*
 * Immutable set of device identity values (id, name, channel, and app version name and code),
 * fixed in the constructor and with no setters.
 */
package cn.calsania.vspace.bean;

/**
 * 设备信息，以json存入cookie
 */
public class DeviceInfo {

	private String deviceId;
	private String deviceName;
	private String channel;
	private String versionName;
	private int versionCode;

	public DeviceInfo(String deviceId, String deviceName, String channel, String versionName, int versionCode) {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.channel = channel;
		this.versionName = versionName;
		this.versionCode = versionCode;
	}
}
