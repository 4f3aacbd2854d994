/*
 * Serializable bean holding a level's id, name and description strings, each null until set.
 */
package com.welneto.maomaomerchant.model;

/**
 * A user's or pet's level.
 */
public class LevelVO extends BaseInfoVO {
	/**
	 * Fixed, so serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -3046410920155473317L;
	private String id;
	private String name;
	private String desc;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getDesc() {
		return desc;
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
}
