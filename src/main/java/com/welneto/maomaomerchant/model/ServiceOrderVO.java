package com.welneto.maomaomerchant.model;

/**
 * Service order. It links a base order to the shop, the shop service and the pet involved.
 */
public class ServiceOrderVO extends BaseInfoVO{
	/**
	 * Keep this value fixed so that serialized orders stay readable.
	 */
	private static final long serialVersionUID = -3371572841238698263L;
	
	private String id;	
	private BaseOrderVO baseorder;
	/**
	 * The full shop object is embedded, so serializing an order also serializes the shop with its
	 * images and owner.
	 */
	private PetShopVO petShop;
	private PetShopSerVO psService;
	private PetVO pet;
	
	/**
	 * @return the baseorder
	 */
	public BaseOrderVO getBaseorder() {
		return baseorder;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * @return the pet
	 */
	public PetVO getPet() {
		return pet;
	}
	
	/**
	 * @return the petShop
	 */
	public PetShopVO getPetShop() {
		return petShop;
	}
	
	/**
	 * @return the psService
	 */
	public PetShopSerVO getPsService() {
		return psService;
	}
	
	/**
	 * @param baseorder the baseorder to set
	 */
	public void setBaseorder(BaseOrderVO baseorder) {
		this.baseorder = baseorder;
	}
	
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * @param pet the pet to set
	 */
	public void setPet(PetVO pet) {
		this.pet = pet;
	}
	
	/**
	 * @param petShop the petShop to set
	 */
	public void setPetShop(PetShopVO petShop) {
		this.petShop = petShop;
	}
	
	/**
	 * @param psService the psService to set
	 */
	public void setPsService(PetShopSerVO psService) {
		this.psService = psService;
	}
	
}
