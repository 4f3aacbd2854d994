/*
 * Records a case for one pet, holding the pet object and its vaccination value.
 */
package com.welneto.maomaomerchant.model;

/**
 * 病例信息
 */
public class MedicalCaseVO extends BaseInfoVO {
	private static final long serialVersionUID = -3201757799904069054L;
	
	private String id;
	/**
	 * This is a String rather than a boolean, so callers compare text.
	 */
	private String isVaccinated;	
	private PetVO pet;
	
	public String getId() {
		return id;
	}

	public String getIsVaccinated() {
		return isVaccinated;
	}
	
	public PetVO getPet() {
		return pet;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public void setIsVaccinated(String isVaccinated) {
		this.isVaccinated = isVaccinated;
	}
	
	public void setPet(PetVO pet) {
		this.pet = pet;
	}

}
