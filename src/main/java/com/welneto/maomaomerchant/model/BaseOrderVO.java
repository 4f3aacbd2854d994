/*
 * Carries the core fields of an order as plain strings, including its dates, number, payment type
 * and contact mobile, on top of the audit fields from BaseInfoVO. Nothing converts or checks these
 * values: each getter returns what its setter last stored, and an untouched field is null.
 */
package com.welneto.maomaomerchant.model;

/**
 * 托运宠物订单基本信息
 */
public class BaseOrderVO extends BaseInfoVO{

	private static final long serialVersionUID = 1974757244588724781L;
	private String id;
	private String unid;	
	private String orderNumber;	
	/**
	 * This is a String stored apart from the inherited int status, so setting one never changes
	 * the other.
	 */
	private String orderStatus;		
	/**
	 * The four dates are stored as given, without going through DateUtil, so their format is
	 * whatever the caller supplies.
	 */
	private String submitDate;
	private String cancelDate;	
	private String startDate;	
	private String endDate;	
	private String payType;
	private String mobile;	
	private String remarks;	
	/**
	 * This is free text beside orderStatus, and no code here ties the two together.
	 */
	private String statusReason;
	
	public String getCancelDate() {
		return cancelDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public String getId() {
		return id;
	}
	public String getMobile() {
		return mobile;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public String getPayType() {
		return payType;
	}
	public String getRemarks() {
		return remarks;
	}
	public String getStartDate() {
		return startDate;
	}
	public String getStatusReason() {
		return statusReason;
	}
	public String getSubmitDate() {
		return submitDate;
	}
	public String getUnid() {
		return unid;
	}
	public void setCancelDate(String cancelDate) {
		this.cancelDate = cancelDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public void setStatusReason(String statusReason) {
		this.statusReason = statusReason;
	}
	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}
	public void setUnid(String unid) {
		this.unid = unid;
	}	
	
}
