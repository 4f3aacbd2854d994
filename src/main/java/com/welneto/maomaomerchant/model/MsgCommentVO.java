/*
 * Represents a comment on a message. The message is referenced only by its id string, while the
 * commenter and the user being commented on are full UserVO objects.
 */
package com.welneto.maomaomerchant.model;

/**
 * 信息评论
 */
public class MsgCommentVO extends BaseInfoVO {
	private static final long serialVersionUID = 2511343872409322423L;
	
	private String id;
	private String msgId;
	private UserVO commenter;
	/**
	 * This is a separate UserVO from commenter, and nothing here requires it to be set.
	 */
	private UserVO commentOnUser;
	/**
	 * This is stored as given and kept apart from the inherited createDate.
	 */
	private String commentDate;
	private String content;
	public String getCommentDate() {
		return commentDate;
	}
	public UserVO getCommentOnUser() {
		return commentOnUser;
	}
	public UserVO getCommenter() {
		return commenter;
	}
	public String getContent() {
		return content;
	}
	public String getId() {
		return id;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}
	public void setCommentOnUser(UserVO commentOnUser) {
		this.commentOnUser = commentOnUser;
	}
	public void setCommenter(UserVO commenter) {
		this.commenter = commenter;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	
}
