package com.welneto.maomaomerchant.model;

/**
 * Pet data object. Every field is optional and defaults to null or 0.
 */
public class PetVO extends BaseInfoVO{
	/**
	 * Keep this value fixed so that serialized pets stay readable.
	 */
	private static final long serialVersionUID = -3785001476707657520L;
	
	private String id;
	private String nickname;
	private ImageInfoVO avatar;
	private LevelVO level;
	private TypeVO type;
	private BreedVO breed;
	private TypeVO bloodline;
	/**
	 * The user who owns this pet. Null means no owner has been set.
	 */
	private UserVO master;
	/**
	 * Stored as a string. No date format is enforced in this class.
	 */
	private String adoptedDate;
	/**
	 * Stored as a string with no parsing or validation.
	 */
	private String birthday;
	/**
	 * Stored separately from birthday, so nothing here keeps the two fields consistent.
	 */
	private int age;
	private int size;
	/**
	 * A double, so decimal values are only approximate and should not be compared with ==.
	 */
	private double weight;
	
	/**
	 * @return the adoptedDate
	 */
	public String getAdoptedDate() {
		return adoptedDate;
	}

	/**
	 * @return the age
	 */
	public int getAge() {
		return age;
	}

	/**
	 * @return the avatar
	 */
	public ImageInfoVO getAvatar() {
		return avatar;
	}

	/**
	 * @return the birthday
	 */
	public String getBirthday() {
		return birthday;
	}

	/**
	 * @return the bloodline
	 */
	public TypeVO getBloodline() {
		return bloodline;
	}

	/**
	 * @return the breed
	 */
	public BreedVO getBreed() {
		return breed;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the level
	 */
	public LevelVO getLevel() {
		return level;
	}

	/**
	 * @return the master
	 */
	public UserVO getMaster() {
		return master;
	}

	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @return the type
	 */
	public TypeVO getType() {
		return type;
	}

	/**
	 * @return the weight
	 */
	public double getWeight() {
		return weight;
	}

	/**
	 * @param adoptedDate the adoptedDate to set
	 */
	public void setAdoptedDate(String adoptedDate) {
		this.adoptedDate = adoptedDate;
	}

	/**
	 * @param age the age to set
	 */
	public void setAge(int age) {
		this.age = age;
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
	 * @param bloodline the bloodline to set
	 */
	public void setBloodline(TypeVO bloodline) {
		this.bloodline = bloodline;
	}

	/**
	 * @param breed the breed to set
	 */
	public void setBreed(BreedVO breed) {
		this.breed = breed;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(LevelVO level) {
		this.level = level;
	}

	/**
	 * @param master the master to set
	 */
	public void setMaster(UserVO master) {
		this.master = master;
	}

	/**
	 * @param nickname the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * @param size the size to set
	 */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(TypeVO type) {
		this.type = type;
	}

	/**
	 * @param weight the weight to set
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}
	
}
