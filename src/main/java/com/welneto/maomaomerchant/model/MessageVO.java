/*
 * Models a posted message with its text, type, poster, images, two coordinate pairs and counters
 * for forwards, likes, collections and comments. It can embed another MessageVO through fwMsgVO,
 * next to the fwMsgId string, so one message may carry a chain of others. Flags for the viewer are
 * kept as strings, and no method keeps the counters and flags in step.
 */
package com.welneto.maomaomerchant.model;

import java.util.List;

/**
 * 信息
 */
public class MessageVO extends BaseInfoVO {

	private static final long serialVersionUID = 8524932083277994381L;

	private String id;
	private String fwMsgId;

	/**
	 * This has the same type as the enclosing class, so serializing a message also writes this
	 * nested one and any message it holds in turn. Setting fwMsgId does not fill this field, and
	 * setting this field does not fill fwMsgId.
	 */
	private MessageVO fwMsgVO;
	/**
	 * There are two separate coordinate pairs. They are doubles, so each is 0.0 until set, and an
	 * unset value cannot be told apart from a real 0.0.
	 */
	private double selLatitude;
	private double selLongitude;
	private TypeVO type;
	private String content;
	private String postedDate;
	private List<ImageInfoVO> images;
	private UserVO poster;
	private double userLatitude;
	private double userLongitude;
	/**
	 * The counters start at 0, and no method here adjusts them when liked or collected change.
	 */
	private int forwardCount;
	private int likeCount;
	/**
	 * This is a string starting as "false", not a boolean. Compare it with equals, since the
	 * setter can store any text or null.
	 */
	private String liked="false";
	private int collectCount;
	/**
	 * 该条信息是否被收藏
	 */
	private String collected="false";
	private int commentCount;
	private String tag;
	private String petCircle;

	/**
	 * Field initializers still run here, so liked and collected start as "false" while the object
	 * fields stay null.
	 */
	public MessageVO() {

	}

	public int getCollectCount() {
		return collectCount;
	}

	public String getCollected() {
		return collected;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public String getContent() {
		return content;
	}
	public int getForwardCount() {
		return forwardCount;
	}
	public String getFwMsgId() {
		return fwMsgId;
	}

	public MessageVO getFwMsgVO() {
		return fwMsgVO;
	}

	public String getId() {
		return id;
	}

	public List<ImageInfoVO> getImages() {
		return images;
	}
	public int getLikeCount() {
		return likeCount;
	}

	public String getLiked() {
		return liked;
	}
	public String getPetCircle() {
		return petCircle;
	}
	public String getPostedDate() {
		return postedDate;
	}

	public UserVO getPoster() {
		return poster;
	}

	public double getSelLatitude() {
		return selLatitude;
	}

	public double getSelLongitude() {
		return selLongitude;
	}

	public String getTag() {
		return tag;
	}

	public TypeVO getType() {
		return type;
	}
	public double getUserLatitude() {
		return userLatitude;
	}

	public double getUserLongitude() {
		return userLongitude;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public void setCollected(String collected) {
		this.collected = collected;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setForwardCount(int forwardCount) {
		this.forwardCount = forwardCount;
	}

	public void setFwMsgId(String fwMsgId) {
		this.fwMsgId = fwMsgId;
	}

	public void setFwMsgVO(MessageVO fwMsgVO) {
		this.fwMsgVO = fwMsgVO;
	}

	public void setId(String id) {
		this.id = id;
	}
	public void setImages(List<ImageInfoVO> images) {
		this.images = images;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	public void setLiked(String liked) {
		this.liked = liked;
	}

	public void setPetCircle(String petCircle) {
		this.petCircle = petCircle;
	}

	public void setPostedDate(String postedDate) {
		this.postedDate = postedDate;
	}

	public void setPoster(UserVO poster) {
		this.poster = poster;
	}

	public void setSelLatitude(double selLatitude) {
		this.selLatitude = selLatitude;
	}

	public void setSelLongitude(double selLongitude) {
		this.selLongitude = selLongitude;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setType(TypeVO type) {
		this.type = type;
	}

	public void setUserLatitude(double userLatitude) {
		this.userLatitude = userLatitude;
	}

	public void setUserLongitude(double userLongitude) {
		this.userLongitude = userLongitude;
	}


}
