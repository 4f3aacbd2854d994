/*
 * Links a collected MessageVO to the UserVO that collected it, with a collect date and remarks.
 */
package com.welneto.maomaomerchant.model;

/**
 * 信息收藏
 */
public class MessageCollectionVO extends BaseInfoVO {
	private static final long serialVersionUID = -851430521039381734L;
	
	private String id;
	/**
	 * Serializing this object also writes the whole MessageVO, including any nested messages and
	 * images.
	 */
	private MessageVO message;
	private UserVO collecter;
	/**
	 * This is stored as given and kept apart from the inherited createDate, so the two may differ.
	 */
	private String collectDate;	
	private String remarks;
	public String getCollectDate() {
		return collectDate;
	}
	public UserVO getCollecter() {
		return collecter;
	}
	public String getId() {
		return id;
	}
	public MessageVO getMessage() {
		return message;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setCollectDate(String collectDate) {
		this.collectDate = collectDate;
	}
	public void setCollecter(UserVO collecter) {
		this.collecter = collecter;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMessage(MessageVO message) {
		this.message = message;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	
}
