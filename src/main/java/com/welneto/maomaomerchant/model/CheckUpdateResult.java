/*
 * Holds the answer to an update check as four strings: the force flag, the version name and code,
 * and the change details.
 */
package com.welneto.maomaomerchant.model;

import java.io.Serializable;

/**
 * Unlike the VO classes, this does not extend BaseInfoVO, so it has no audit fields.
 */
public class CheckUpdateResult implements Serializable {
	private static final long serialVersionUID = 169947378095066676L;
	
	private String forceUpdate;
	private String versionName;
	private String updateDetails;
	/**
	 * This is a String, so a numeric comparison needs parsing first.
	 */
	private String versionCode;
	

	public String getForceUpdate() {
		return forceUpdate;
	}
	public String getUpdateDetails() {
		return updateDetails;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
	public void setUpdateDetails(String updateDetails) {
		this.updateDetails = updateDetails;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
	
}
