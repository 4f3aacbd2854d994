/*
 * Holds two maps, petType and serviceType, from String keys to Integer values, set and returned as
 * is.
 */
package com.welneto.maomaomerchant.model;

import java.io.Serializable;
import java.util.Map;

public class OrderAnalysisResult implements Serializable {

	private static final long serialVersionUID = -4572055520940786859L;
	
	/**
	 * The values are Integer objects, so unboxing the null returned for a missing key into an int
	 * throws NullPointerException.
	 */
	private Map<String, Integer> petType;
	private Map<String, Integer> serviceType;
	
	
	public Map<String, Integer> getPetType() {
		return petType;
	}

	public Map<String, Integer> getServiceType() {
		return serviceType;
	}

	public void setPetType(Map<String, Integer> petType) {
		this.petType = petType;
	}

	public void setServiceType(Map<String, Integer> serviceType) {
		this.serviceType = serviceType;
	}

}
