package com.welneto.maomaomerchant.model;

import java.util.List;

/**
 * Has the same fields as PetShopVO, minus a few, but is not a subclass of it.
 */
public class TestVO extends BaseInfoVO implements Comparable{

	/**
	 * Keep this value fixed so that serialized instances stay readable.
	 */
	private static final long serialVersionUID = -5146277885016598774L;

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
	 * 主显示照片ID
	 */
	private String priImageId;
	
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
	

	/**
	 * Orders by ascending distance against another TestVO.
	 */
	public int compareTo(Object another) {
		// The subtraction overflows for extreme distances, which can invert the order.
		long comp = ((TestVO)another).getDistance() - this.getDistance();
		// Nearer shops sort first; equal distances, as when comparing an object with itself,
		// give 0.
		if (comp > 0) {
			return -1;
		} else if (comp == 0) {
			return 0;
		}else {
			return 1;
		}
	}

	/**
	 * @return the avgRating
	 */
	public float getAvgRating() {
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
		// Defaults to 0, so an object with no distance set counts as nearest.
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
		return images;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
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
	 * @return the owner
	 */
	public UserVO getOwner() {
		return owner;
	}

	/**
	 * @return the petshopSers
	 */
	public List<TypeVO> getPetshopSers() {
		return petshopSers;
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
		// Display-only score. The field comment says it is not submitted.
		return size;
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
