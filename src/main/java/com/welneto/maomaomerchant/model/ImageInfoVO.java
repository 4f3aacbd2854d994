/*
 * Describes one image by id, uri, tagId, fkId and a type object, plus the inherited audit fields,
 * all stored as given. BreedVO holds one of these, and MessageVO holds a list of them.
 */
package com.welneto.maomaomerchant.model;

/**
 * 图片
 */
public class ImageInfoVO extends BaseInfoVO {
	private static final long serialVersionUID = 3415160253460325537L;

	private String id;
	/**
	 * This is held as plain text, and nothing here checks or loads it.
	 */
	private String uri;
	private String tagId;
	private String fkId;
	/**
	 * 图片类型
	 */
	private TypeVO type;
	
	public String getFkId() {
		return fkId;
	}
	public String getId() {
		return id;
	}

	public String getTagId() {
		return tagId;
	}
	public TypeVO getType() {
		return type;
	}
	public String getUri() {
		return uri;
	}

	public void setFkId(String fkId) {
		this.fkId = fkId;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public void setType(TypeVO type) {
		this.type = type;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}


}
