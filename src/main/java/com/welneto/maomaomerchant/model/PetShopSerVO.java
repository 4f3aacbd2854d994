/*
 * Describes one service a shop offers, referring to the shop and the service type by id strings
 * rather than objects. All five fields are strings, stored exactly as their setters receive them.
 */
package com.welneto.maomaomerchant.model;

/**
 * 商家服务信息
 */
public class PetShopSerVO extends BaseInfoVO {
	private static final long serialVersionUID = -6689884253039453611L;
	
	private String id;
	private String psId;
	private String serviceTypeId;	
	private String serviceDesc;		
	/**
	 * This is held as a String, so arithmetic needs parsing, and nothing checks that it holds a
	 * number.
	 */
	private String servicePrice;	
	public String getId() {
		return id;
	}
	public String getPsId() {
		return psId;
	}
	public String getServiceDesc() {
		return serviceDesc;
	}
	public String getServicePrice() {
		return servicePrice;
	}
	public String getServiceTypeId() {
		return serviceTypeId;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPsId(String psId) {
		this.psId = psId;
	}
	public void setServiceDesc(String serviceDesc) {
		this.serviceDesc = serviceDesc;
	}
	public void setServicePrice(String servicePrice) {
		this.servicePrice = servicePrice;
	}
	public void setServiceTypeId(String serviceTypeId) {
		this.serviceTypeId = serviceTypeId;
	}

}
