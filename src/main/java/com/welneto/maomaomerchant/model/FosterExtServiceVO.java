/*
 * Links one extra service to an order, recording the service type and the charge for it.
 */
package com.welneto.maomaomerchant.model;

/**
 * 托运订单扩展服务
 */
public class FosterExtServiceVO extends BaseInfoVO {
	private static final long serialVersionUID = -3371572841238698263L;
	private String id;

	/**
	 * Serializing this object also writes the referenced order and type, so both must be
	 * Serializable when they are non-null.
	 */
	private BaseOrderVO order;
	private TypeVO fosterServiceType;
	/**
	 * This is a float, so it is 0.0 until set.
	 */
	private float fosterServiceCharge;
	public float getFosterServiceCharge() {
		return fosterServiceCharge;
	}
	public TypeVO getFosterServiceType() {
		return fosterServiceType;
	}
	public String getId() {
		return id;
	}
	public BaseOrderVO getOrder() {
		return order;
	}
	public void setFosterServiceCharge(float fosterServiceCharge) {
		this.fosterServiceCharge = fosterServiceCharge;
	}
	public void setFosterServiceType(TypeVO fosterServiceType) {
		this.fosterServiceType = fosterServiceType;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setOrder(BaseOrderVO order) {
		this.order = order;
	}

	
}
