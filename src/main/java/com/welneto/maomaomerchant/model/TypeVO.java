package com.welneto.maomaomerchant.model;

/**
 * A typed entry of the backend's type tables: service, message, user, image and pet types.
 */
public class TypeVO extends BaseInfoVO {
	private static final long serialVersionUID = 2190431532216655521L;
	private String id;
	private String name;
	private String desc;
	private String category;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getDesc() {
		return desc;
	}
	public String getCategory() {
		return category;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setCategory(String category) {
		this.category = category;
	}
}
