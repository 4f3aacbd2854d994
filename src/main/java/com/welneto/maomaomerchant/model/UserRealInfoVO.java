package com.welneto.maomaomerchant.model;

/**
 * Real-name verification record for a user. It holds the name, an ID number, two sides and a
 * status with its reason.
 */
public class UserRealInfoVO extends BaseInfoVO {

	/**
	 * Keep this value fixed so that serialized records stay readable.
	 */
	private static final long serialVersionUID = 300429814945072510L;
	
	private String id;
	/**
	 * A string flag, so any text is accepted and nothing here checks it.
	 */
	private String verified;
	/**
	 * Paired with verified to hold the reason for the current status.
	 */
	private String statusReason;
	private String realName;
	/**
	 * Personal data. It is written to the serialized form like every other field.
	 */
	private String idNum;
	private String sideA;
	private String sideB;
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return the idNum
	 */
	public String getIdNum() {
		return idNum;
	}
	/**
	 * @return the realName
	 */
	public String getRealName() {
		return realName;
	}
	/**
	 * @return the sideA
	 */
	public String getSideA() {
		return sideA;
	}
	/**
	 * @return the sideB
	 */
	public String getSideB() {
		return sideB;
	}
	/**
	 * @return the statusReason
	 */
	public String getStatusReason() {
		return statusReason;
	}
	/**
	 * @return the verified
	 */
	public String getVerified() {
		return verified;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @param idNum the idNum to set
	 */
	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}
	/**
	 * @param realName the realName to set
	 */
	public void setRealName(String realName) {
		this.realName = realName;
	}
	/**
	 * @param sideA the sideA to set
	 */
	public void setSideA(String sideA) {
		this.sideA = sideA;
	}
	/**
	 * @param sideB the sideB to set
	 */
	public void setSideB(String sideB) {
		this.sideB = sideB;
	}
	/**
	 * @param statusReason the statusReason to set
	 */
	public void setStatusReason(String statusReason) {
		this.statusReason = statusReason;
	}
	/**
	 * @param verified the verified to set
	 */
	public void setVerified(String verified) {
		this.verified = verified;
	}

}
