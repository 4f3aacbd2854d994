/*
 * Describes a pet breed with an id, category, name, breedPy text and one image, plus the inherited
 * audit fields.
 */
package com.welneto.maomaomerchant.model;

/**
 * 宠物品种
 */
public class BreedVO extends BaseInfoVO {
	private static final long serialVersionUID = 669947358095166676L;
	private String id;
	private String category;
	private String name;
	private String breedPy;
	/**
	 * Nested object: serializing a BreedVO also writes this ImageInfoVO, which is Serializable
	 * through BaseInfoVO. It is null until setImage is called.
	 */
	private ImageInfoVO image;
	private String desc;

	public String getBreedPy() {
		return breedPy;
	}
	public String getCategory() {
		return category;
	}
	public String getDesc() {
		return desc;
	}
	public String getId() {
		return id;
	}
	public ImageInfoVO getImage() {
		return image;
	}
	public String getName() {
		return name;
	}
	public void setBreedPy(String breedPy) {
		this.breedPy = breedPy;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImage(ImageInfoVO image) {
		this.image = image;
	}
	public void setName(String name) {
		this.name = name;
	}

}
