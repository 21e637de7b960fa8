/*
 * Carries the update description returned by the server (download URL, minimum and newest version
 * codes, version name, text, bad version list, release time) and passes it between components as a
 * Parcelable. It also fixes the endpoint used for update checks, chosen once at class load from
 * the debug flag and an optional system property. It names the preferences file that stores the
 * last check date.
 */
package com.garlero.banma.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlero.banma.utils.LogUtils;

/**
 * 请求更新返回的JSON信息
 * 
 */

public class Upgrade implements Parcelable {

	public static final String MIN_VERSION_CODE = "minVersionCode";

	public static final String NEW_VERSION_CODE = "newVersionCode";
	public static final String NEW_VERSION_NAME = "newVersionName";
	public static final String APK_URL = "apkUrl";
	public static final String DESCRIPTION = "description";
	public static final String BAD_VERSION_CODE = "badVersion";
	public static final String RELEASE_TIME = "time";		// 更新时间

	private String apkUrl;
	private int minVersionCode;

	private int newVersionCode;
	private String newVersionName;
	private String description;
	/**
	 * Holds a comma-separated list of version codes; UpgradeManager forces an update when the
	 * installed version code appears in it.
	 */
	private String badVersion;
	private long releaseTime;

	public long getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(long releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getBadVersion() {
		return badVersion;
	}

	public void setBadVersion(String badVersion) {
		this.badVersion = badVersion;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getNewVersionCode() {
		return newVersionCode;
	}

	public void setNewVersionCode(int newVersionCode) {
		this.newVersionCode = newVersionCode;
	}

	public String getNewVersionName() {
		return newVersionName;
	}

	public void setNewVersionName(String newVersionName) {
		this.newVersionName = newVersionName;
	}

	public int getMinVersionCode() {
		return minVersionCode;
	}

	public void setMinVersionCode(int minVersionCode) {
		this.minVersionCode = minVersionCode;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	/**
	 * The "banma.server" system property, when set, replaces the default server base; the path is
	 * appended to either.
	 */
	public static final String VERSION_URL =
			System.getProperty("banma.server", "https://updates.example/") + "v/version.json";
	public static final String VERSION_TEST_URL =
			System.getProperty("banma.server", "https://updates.example/") + "vtest/version.json";

	/**
	 * Evaluated once when the class loads, so changing debug mode afterwards doesn't switch the
	 * endpoint.
	 */
	public static final String URL = LogUtils.isDebugMode() ? Upgrade.VERSION_TEST_URL : Upgrade.VERSION_URL;

	/**
	 * Name of the SharedPreferences file where UpgradeManager keeps the date of the last check.
	 */
	public static final String UPGRADE_PREFER = "upgrade";

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order here must match the read order in createFromParcel exactly, and it
		// differs from the field declaration order, so a new field must be added at the same
		// position in both.
		dest.writeInt(minVersionCode);
		dest.writeInt(newVersionCode);
		dest.writeString(newVersionName);
		dest.writeString(apkUrl);
		dest.writeString(description);
		dest.writeString(badVersion);
        dest.writeLong(releaseTime);
	}

	public static final Parcelable.Creator<Upgrade> CREATOR = new Parcelable.Creator<Upgrade>() {

		@Override
		public Upgrade createFromParcel(Parcel source) {

			// Fields are read back in the same sequence writeToParcel wrote them.
			Upgrade upgrade = new Upgrade();
			upgrade.setMinVersionCode(source.readInt());
			upgrade.setNewVersionCode(source.readInt());
			upgrade.setNewVersionName(source.readString());
			upgrade.setApkUrl(source.readString());
			upgrade.setDescription(source.readString());
			upgrade.setBadVersion(source.readString());
			upgrade.setReleaseTime(source.readLong());
			return upgrade;
		}

		@Override
		public Upgrade[] newArray(int size) {

			return new Upgrade[size];
		}
	};
}
