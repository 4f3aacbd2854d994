package com.welneto.maomaomerchant.model;

import java.io.Serializable;

/**
 * 用户实体
 */
public class UserVO extends BaseInfoVO implements Serializable {
	
	/**
	 * Keep this value fixed so that serialized users stay readable.
	 */
	private static final long serialVersionUID = -5893055694903209053L;

	/**
	 * 用户ID
	 */
	private String id;
	
	/**
	 * 昵称
	 */
	private String nickname;
	
	/**
	 * 邮箱
	 */
	private String emailAddr;
	
	/**
	 * 邮箱是否已验证过
	 */
	private String emailVerified;
	
	/**
	 * 手机号
	 */
	private String mobile;
	
	/**
	 * 手机号国家编码
	 */
	private String mobileCcode;
	
	/**
	 * 头像
	 */
	private ImageInfoVO avatar;
	
	/**
	 * 用户描述/个性签名
	 */
	private String desc;
	
	/**
	 * 关注数量
	 */
	private int followCount;
	
	/**
	 * 粉丝数量
	 */
	private int fansCount;
	
	/**
	 * 性别
	 */
	private String gender;
	
	/**
	 * 生日
	 */
	private String birthday;
	
	/**
	 * 用户等级
	 */
	private LevelVO level;
	
	/**
	 * 用户类型
	 */
	private TypeVO type;
	
	/**
	 * 用户积分
	 */
	private int point;
	
	/**
	 * 微信授权标志
	 */
	private String wechatAuthed;
	
	/**
	 * 微信授权ID
	 */
	private String wechatId;
	
	/**
	 * qq授权标志
	 */
	private String qqAuthed;
	
	/**
	 * qq授权ID
	 */
	private String qqId;
	
	/**
	 * 微博授权标志
	 */
	private String weiboAuthed;
	
	/**
	 * 微博授权ID
	 */
	private String weiboId;
	
	/**
	 * 验证标志
	 */
	private String verified = "true";
	
	/**
	 * 关注标志
	 */
	private String isFollowed = "false";
	
	/**
	 * 实名验证标志
	 */
	private String realinfoVerified;
	
	/**
	 * 最后登录日期
	 */
	private String lastLoginDate;
	
	/**
	 * 最后登录ip
	 */
	private String lastLoginIp;
	
	/**
	 * 最后登录平台
	 */
	private String lastLoginPlatform;
	
	/**
	 * 注册日期
	 */
	private String registerDate;
	
	/**
	 * 宠物数量
	 */
	private int petCount;
	
	/**
	 * 用户消息数量
	 */
	private int messageCount;

	/**
	 * @return the avatar
	 */
	public ImageInfoVO getAvatar() {
		// Returns the stored object itself, so changes the caller makes to it also change this
		// user.
		return avatar;
	}
	/**
	 * @return the birthday
	 */
	public String getBirthday() {
		return birthday;
	}
	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}
	/**
	 * @return the emailAddr
	 */
	public String getEmailAddr() {
		return emailAddr;
	}
	/**
	 * @return the emailVerified
	 */
	public String getEmailVerified() {
		return emailVerified;
	}
	/**
	 * @return the fansCount
	 */
	public int getFansCount() {
		return fansCount;
	}
	/**
	 * @return the followCount
	 */
	public int getFollowCount() {
		return followCount;
	}
	/**
	 * @return the gender
	 */
	public String getGender() {
		return gender;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return the isFollowed
	 */
	public String getIsFollowed() {
		// Defaults to "false" until set. The value is a string, not a boolean.
		return isFollowed;
	}
	/**
	 * @return the lastLoginDate
	 */
	public String getLastLoginDate() {
		return lastLoginDate;
	}
	/**
	 * @return the lastLoginIp
	 */
	public String getLastLoginIp() {
		return lastLoginIp;
	}
	/**
	 * @return the lastLoginPlatform
	 */
	public String getLastLoginPlatform() {
		// Null until setLastLoginPlatform runs. After that it is always android, iphone, ipad or
		// web.
		return lastLoginPlatform;
	}
	/**
	 * @return the level
	 */
	public LevelVO getLevel() {
		return level;
	}
	/**
	 * @return the messageCount
	 */
	public int getMessageCount() {
		// A plain counter that this class neither updates nor checks.
		return messageCount;
	}
	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}
	/**
	 * @return the mobileCcode
	 */
	public String getMobileCcode() {
		// A string here, while the phone country code in PetShopVO is an int.
		return mobileCcode;
	}
	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}
	/**
	 * @return the petCount
	 */
	public int getPetCount() {
		return petCount;
	}
	/**
	 * @return the point
	 */
	public int getPoint() {
		// An int, so the point total is limited to Integer.MAX_VALUE.
		return point;
	}
	/**
	 * @return the qqAuthed
	 */
	public String getQqAuthed() {
		return qqAuthed;
	}
	/**
	 * @return the qqId
	 */
	public String getQqId() {
		return qqId;
	}
	/**
	 * @return the realinfoVerified
	 */
	public String getRealinfo() {
		// The getter name omits "Verified", so bean tools see a property called realinfo, not
		// realinfoVerified.
		return realinfoVerified;
	}
	/**
	 * @return the registerDate
	 */
	public String getRegisterDate() {
		return registerDate;
	}
	/**
	 * @return the type
	 */
	public TypeVO getType() {
		return type;
	}
	/**
	 * @return the verified
	 */
	public String getVerified() {
		// Defaults to "true", so a new user reads as verified unless setVerified is called.
		return verified;
	}
	/**
	 * @return the wechatAuthed
	 */
	public String getWechatAuthed() {
		return wechatAuthed;
	}
	/**
	 * @return the wechatId
	 */
	public String getWechatId() {
		return wechatId;
	}
	/**
	 * @return the weiboAuthed
	 */
	public String getWeiboAuthed() {
		return weiboAuthed;
	}
	/**
	 * @return the weiboId
	 */
	public String getWeiboId() {
		return weiboId;
	}
	/**
	 * @param avatar the avatar to set
	 */
	public void setAvatar(ImageInfoVO avatar) {
		this.avatar = avatar;
	}
	/**
	 * @param birthday the birthday to set
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	/**
	 * @param emailAddr the emailAddr to set
	 */
	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}
	/**
	 * @param emailVerified the emailVerified to set
	 */
	public void setEmailVerified(String emailVerified) {
		this.emailVerified = emailVerified;
	}
	/**
	 * @param fansCount the fansCount to set
	 */
	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}
	/**
	 * @param followCount the followCount to set
	 */
	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}
	/**
	 * @param gender the gender to set
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @param isFollowed the isFollowed to set
	 */
	public void setIsFollowed(String isFollowed) {
		this.isFollowed = isFollowed;
	}
	/**
	 * @param lastLoginDate the lastLoginDate to set
	 */
	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}
	/**
	 * @param lastLoginIp the lastLoginIp to set
	 */
	public void setLastLoginIp(String lastLoginIp) {
		this.lastLoginIp = lastLoginIp;
	}
	
	/**
	 * 未知平台一律记为 web
	 */
	public void setLastLoginPlatform(String lastLoginPlatform) {
		// Exact, case-sensitive matches only. "Android" or a null argument falls through to web.
		if("android".equals(lastLoginPlatform)){
			this.lastLoginPlatform = "android";
		}else if("iphone".equals(lastLoginPlatform)){
			this.lastLoginPlatform = "iphone";
		}else if("ipad".equals(lastLoginPlatform)){
			this.lastLoginPlatform = "ipad";
		}else{
			// Any unrecognized value, null included, is stored as web, so the raw input is never
			// kept.
			this.lastLoginPlatform = "web";
		}
	}
	
	/**
	 * @param level the level to set
	 */
	public void setLevel(LevelVO level) {
		this.level = level;
	}
	/**
	 * @param messageCount the messageCount to set
	 */
	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}
	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * @param mobileCcode the mobileCcode to set
	 */
	public void setMobileCcode(String mobileCcode) {
		this.mobileCcode = mobileCcode;
	}
	/**
	 * @param nickname the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	/**
	 * @param petCount the petCount to set
	 */
	public void setPetCount(int petCount) {
		this.petCount = petCount;
	}
	/**
	 * @param point the point to set
	 */
	public void setPoint(int point) {
		this.point = point;
	}
	/**
	 * @param qqAuthed the qqAuthed to set
	 */
	public void setQqAuthed(String qqAuthed) {
		this.qqAuthed = qqAuthed;
	}
	/**
	 * @param qqId the qqId to set
	 */
	public void setQqId(String qqId) {
		this.qqId = qqId;
	}
	/**
	 * @param realinfo the realinfoVerified to set
	 */
	public void setRealinfo(String realinfo) {
		// Sets the realinfoVerified field under the property name realinfo, matching getRealinfo.
		this.realinfoVerified = realinfo;
	}
	/**
	 * @param registerDate the registerDate to set
	 */
	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(TypeVO type) {
		this.type = type;
	}
	/**
	 * @param verified the verified to set
	 */
	public void setVerified(String verified) {
		this.verified = verified;
	}
	/**
	 * @param wechatAuthed the wechatAuthed to set
	 */
	public void setWechatAuthed(String wechatAuthed) {
		this.wechatAuthed = wechatAuthed;
	}
	/**
	 * @param wechatId the wechatId to set
	 */
	public void setWechatId(String wechatId) {
		this.wechatId = wechatId;
	}
	/**
	 * @param weiboAuthed the weiboAuthed to set
	 */
	public void setWeiboAuthed(String weiboAuthed) {
		this.weiboAuthed = weiboAuthed;
	}
	/**
	 * @param weiboId the weiboId to set
	 */
	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}
}
