/*
 * Represents a comment on a shop, with a float rating, the commenting user, the text, commenton
 * and the shop id. Replies are held in subComments as further PetShopCommentVO objects, so
 * comments form a tree of any depth.
 */
package com.welneto.maomaomerchant.model;

import java.util.List;

/**
 * 商家评论信息
 */
public class PetShopCommentVO extends BaseInfoVO {
	private static final long serialVersionUID = 1314628980252907714L;

	private String id;
	/**
	 * This is a float, so it is 0.0 until set, and no range is checked.
	 */
	private float rating;
	private UserVO user;
	private String commentDate;
	private String commenton;
	private String content;
	private String petShopId;
	/**
	 * This is null until set, and the getter returns this same list. Serializing a comment walks
	 * the whole reply tree, so a very deep tree means deep recursion.
	 */
	private List<PetShopCommentVO> subComments;

	public String getCommentDate() {
		return commentDate;
	}
	public String getCommenton() {
		return commenton;
	}

	public String getContent() {
		return content;
	}
	public String getId() {
		return id;
	}

	public String getPetShopId() {
		return petShopId;
	}

	public float getRating() {
		return rating;
	}

	public List<PetShopCommentVO> getSubComments() {
		return subComments;
	}

	public UserVO getUser() {
		return user;
	}
	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}
	public void setCommenton(String commenton) {
		this.commenton = commenton;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setId(String id) {
		this.id = id;
	}

	public void setPetShopId(String petShopId) {
		this.petShopId = petShopId;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public void setSubComments(List<PetShopCommentVO> subComments) {
		this.subComments = subComments;
	}

	public void setUser(UserVO user) {
		this.user = user;
	}

}
