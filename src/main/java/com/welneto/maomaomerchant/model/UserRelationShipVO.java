package com.welneto.maomaomerchant.model;

/**
 * Follow relation between two users, with a type and a creation date.
 */
public class UserRelationShipVO extends BaseInfoVO {

	/**
	 * Keep this value fixed so that serialized relations stay readable.
	 */
	private static final long serialVersionUID = -900895982163220540L;
	
	private String id;
	private UserVO user;
	/**
	 * The user being followed. The user field holds the one who follows.
	 */
	private UserVO follow;
	private TypeVO type;
	/**
	 * Stored as a string, and its format is not checked here.
	 */
	private String createdDate;
	
	/**
	 * @return the createdDate
	 */
	public String getCreatedDate() {
		return createdDate;
	}
	/**
	 * @return the follow
	 */
	public UserVO getFollow() {
		return follow;
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return the type
	 */
	public TypeVO getType() {
		return type;
	}
	/**
	 * @return the user
	 */
	public UserVO getUser() {
		return user;
	}
	/**
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	/**
	 * @param follow the follow to set
	 */
	public void setFollow(UserVO follow) {
		this.follow = follow;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(TypeVO type) {
		this.type = type;
	}
	/**
	 * @param user the user to set
	 */
	public void setUser(UserVO user) {
		this.user = user;
	}
}
