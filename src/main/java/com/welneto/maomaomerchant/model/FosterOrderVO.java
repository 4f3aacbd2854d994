/*
 * Groups what a foster order needs in one object: the shared order fields in a BaseOrderVO, the
 * pickup date text, the cage type, the pet and a list of extra services. Each FosterExtServiceVO
 * in that list can also point to an order of its own.
 */
package com.welneto.maomaomerchant.model;

import java.util.List;

/**
 * 宠物托运订单 VO
 */
public class FosterOrderVO extends BaseInfoVO {
	private static final long serialVersionUID = 6070648952663644363L;

	private String id;
	private BaseOrderVO baseOrder;
	private String pickupDate;
	private TypeVO cageType;
	private PetVO pet;
	/**
	 * This is null until setExtServices is called. The getter hands out this same list object, so
	 * changes made through it show up here.
	 */
	private List<FosterExtServiceVO> extServices;

	public BaseOrderVO getBaseOrder() {
		return baseOrder;
	}
	public TypeVO getCageType() {
		return cageType;
	}

	public List<FosterExtServiceVO> getExtServices() {
		return extServices;
	}
	public String getId() {
		return id;
	}
	public PetVO getPet() {
		return pet;
	}
	public String getPickupDate() {
		return pickupDate;
	}
	public void setBaseOrder(BaseOrderVO baseOrder) {
		this.baseOrder = baseOrder;
	}

	public void setCageType(TypeVO cageType) {
		this.cageType = cageType;
	}
	public void setExtServices(List<FosterExtServiceVO> extServices) {
		this.extServices = extServices;
	}

	public void setId(String id) {
		this.id = id;
	}
	public void setPet(PetVO pet) {
		this.pet = pet;
	}
	public void setPickupDate(String pickupDate) {
		this.pickupDate = pickupDate;
	}


}
