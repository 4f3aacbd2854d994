/*
 * Represents one home page entry: a text plus Android resource IDs for its image and its
 * description string.
 */
package com.welneto.maomaomerchant.model;

import java.io.Serializable;

/**
 * 主页Item
 */
public class HomePageItem implements Serializable {
	private static final long serialVersionUID = 109973102610420761L;
	
	private String itemDesc;
	private int itemImgResID;
	private int itemDescResID;

	/**
	 * The arguments take the description ID before the image ID, the reverse of the field order,
	 * so swapping them mixes up image and text.
	 */
	public HomePageItem(String itemDesc, int itemDescResID, int itemImgResID) {
		this.itemDesc = itemDesc;
		this.itemImgResID = itemImgResID;
		this.itemDescResID = itemDescResID;
	}
	
	public String getItemDesc() {
		return itemDesc;
	}
	
	public int getItemDescResID() {
		return itemDescResID;
	}
	
	public int getItemImgResID() {
		return itemImgResID;
	}

	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}
	
	public void setItemDescResID(int id) {
		this.itemDescResID = id;
	}

	public void setItemImgResID(int id) {
		this.itemImgResID = id;
	}
	
}
