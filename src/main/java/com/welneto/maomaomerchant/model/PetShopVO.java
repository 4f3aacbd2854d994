package com.welneto.maomaomerchant.model;

import java.util.List;

/**
 * Shop data object. Instances order by ascending distance through compareTo, so sorting a list
 * puts the nearest shop first.
 */
public class PetShopVO extends BaseInfoVO implements Comparable{

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -5846277885016898774L;

	/**
	 * 店铺ID
	 */
	private String id;

	/**
	 * 店铺名称
	 */
	private String name;

	/**
	 * 认证状态
	 */
	private String verified;

	/**
	 * 认证状态原因
	 */
	private String statusReason;
	
	/**
	 * 地址-地区
	 */
	private String region;
	
	/**
	 * 地址-市
	 */
	private String city;
	/**
	 * 地址-街道
	 */
	private String street;
	/**
	 * 营业时间
	 */
	private String openHours;
	/**
	 * 宠物医生
	 */
	private String hasVeter;
	/**
	 * 是否提供上门接送服务
	 */
	private String pickupService;
	
	/**
	 * VIP折扣
	 */
	private float vipDiscount;
	
	
	/**
	 * 店铺简介
	 */
	private String desc;
	/**
	 * 联系电话-国家码
	 */
	private int telCcode;
	/**
	 * 联系电话
	 */
	private String telNum;
	/**
	 * 其它联系方式，如微信、微博、邮箱等
	 */
	private String otherContact;
	/**
	 * 主显示照片ID
	 */
	private String priImageId;
	/**
	 * 营业执照照片URI
	 */
	private String licenseImgUri;
	/**
	 * 平均评价，只用于展示，不可提交
	 */
	private float avgRating;
	/**
	 * 评论总数，只用于展示，不可提交
	 */
	private int commentCount;
	/**
	 * 宠物商户类型服务类型
	 */
	private List<TypeVO> petshopSers;
	/**
	 * 宠物商户主人
	 */
	private UserVO owner;
	/**
	 * 宠物商户打分，只用于展示，不可提交
	 */
	private float size;
	/**
	 * 宠物商铺图片
	 */
	private List<ImageInfoVO> images;
	/**
	 * 纬度
	 */
	private double latitude;
	/**
	 * 经度
	 */
	private double longitude;
	
	/**
	 *距离
	 */
	private long distance = 0;
	

	@Override
	public int compareTo(Object another) {
		// Subtracting two longs can overflow when the values are far apart, for example
		// Long.MAX_VALUE minus a negative distance. The sign of comp then flips and the order
		// inverts.
		long comp = ((PetShopVO)another).getDistance() - this.getDistance();
		// Only a strictly larger other distance puts this shop first. For this=3 and other=5,
		// comp=2 and the result is -1, so this shop sorts before the other.
		if (comp > 0) {
			return -1;
		} else if (comp == 0) {
			// Equal distances, as when comparing a shop with itself, give the 0 that Comparable
			// expects.
			return 0;
		}else {
			// Reached when the other distance is smaller. For this=5 and other=3, comp=-2 and the
			// result is 1, so this shop sorts after the other.
			return 1;
		}
	}

	/**
	 * @return the avgRating
	 */
	public float getAvgRating() {
		// Display only. The field comment says this value is not meant to be submitted.
		return avgRating;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @return the commentCount
	 */
	public int getCommentCount() {
		// Display only, like avgRating. The field comment says it is not submitted.
		return commentCount;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @return the distance
	 */
	public long getDistance() {
		// Defaults to 0 until setDistance runs, so shops with no distance set sort as if they were
		// nearest.
		return distance;
	}

	/**
	 * @return the hasVeter
	 */
	public String getHasVeter() {
		return hasVeter;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the images
	 */
	public List<ImageInfoVO> getImages() {
		// Returns the stored list itself, so changes the caller makes to it also change this
		// object.
		return images;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return the licenseImgUri
	 */
	public String getLicenseImgUri() {
		return licenseImgUri;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the openHours
	 */
	public String getOpenHours() {
		return openHours;
	}

	/**
	 * @return the otherContact
	 */
	public String getOtherContact() {
		return otherContact;
	}

	/**
	 * @return the owner
	 */
	public UserVO getOwner() {
		return owner;
	}

	/**
	 * @return the petshopSers
	 */
	public List<TypeVO> getPetshopSers() {
		// Returns the stored list itself, so callers share it with this object.
		return petshopSers;
	}

	/**
	 * @return the pickupService
	 */
	public String getPickupService() {
		return pickupService;
	}

	/**
	 * @return the priImageId
	 */
	public String getPriImageId() {
		return priImageId;
	}

	/**
	 * @return the region
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * @return the size
	 */
	public float getSize() {
		// The field comment marks this as a shop score. It is for display only and is not
		// submitted.
		return size;
	}

	/**
	 * @return the statusReason
	 */
	public String getStatusReason() {
		return statusReason;
	}

	/**
	 * @return the street
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * @return the telCcode
	 */
	public int getTelCcode() {
		return telCcode;
	}

	/**
	 * @return the telNum
	 */
	public String getTelNum() {
		return telNum;
	}

	/**
	 * @return the verified
	 */
	public String getVerified() {
		return verified;
	}

	/**
	 * @return the vipDiscount
	 */
	public float getVipDiscount() {
		// A float, so decimal discounts are only approximate.
		return vipDiscount;
	}

	/**
	 * @param avgRating the avgRating to set
	 */
	public void setAvgRating(float avgRating) {
		this.avgRating = avgRating;
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @param commentCount the commentCount to set
	 */
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @param distance the distance to set
	 */
	public void setDistance(long distance) {
		this.distance = distance;
	}

	/**
	 * @param hasVeter the hasVeter to set
	 */
	public void setHasVeter(String hasVeter) {
		this.hasVeter = hasVeter;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param images the images to set
	 */
	public void setImages(List<ImageInfoVO> images) {
		this.images = images;
	}

	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @param licenseImgUri the licenseImgUri to set
	 */
	public void setLicenseImgUri(String licenseImgUri) {
		this.licenseImgUri = licenseImgUri;
	}

	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param openHours the openHours to set
	 */
	public void setOpenHours(String openHours) {
		this.openHours = openHours;
	}

	/**
	 * @param otherContact the otherContact to set
	 */
	public void setOtherContact(String otherContact) {
		this.otherContact = otherContact;
	}

	/**
	 * @param owner the owner to set
	 */
	public void setOwner(UserVO owner) {
		this.owner = owner;
	}

	/**
	 * @param petshopSers the petshopSers to set
	 */
	public void setPetshopSers(List<TypeVO> petshopSers) {
		this.petshopSers = petshopSers;
	}

	/**
	 * @param pickupService the pickupService to set
	 */
	public void setPickupService(String pickupService) {
		this.pickupService = pickupService;
	}

	/**
	 * @param priImageId the priImageId to set
	 */
	public void setPriImageId(String priImageId) {
		this.priImageId = priImageId;
	}

	/**
	 * @param region the region to set
	 */
	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * @param size the size to set
	 */
	public void setSize(float size) {
		this.size = size;
	}

	/**
	 * @param statusReason the statusReason to set
	 */
	public void setStatusReason(String statusReason) {
		this.statusReason = statusReason;
	}

	/**
	 * @param street the street to set
	 */
	public void setStreet(String street) {
		this.street = street;
	}

	/**
	 * @param telCcode the telCcode to set
	 */
	public void setTelCcode(int telCcode) {
		this.telCcode = telCcode;
	}

	/**
	 * @param telNum the telNum to set
	 */
	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	/**
	 * @param verified the verified to set
	 */
	public void setVerified(String verified) {
		this.verified = verified;
	}

	/**
	 * @param vipDiscount the vipDiscount to set
	 */
	public void setVipDiscount(float vipDiscount) {
		this.vipDiscount = vipDiscount;
	}
	
}
