/*
 * Holds the audit fields shared by the model classes that extend it: who created and last updated
 * a record, when, and an integer status. The five-argument constructor turns Date values into text
 * through DateUtil.formatDateTime, while the setters store whatever string they receive, so dates
 * set that way keep the caller's format.
 */
package com.welneto.maomaomerchant.model;

import com.welneto.maomaomerchant.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class BaseInfoVO implements Serializable {
	private static final long serialVersionUID = -5723555620940786859L;
	
	private String createBy;
	private String createDate;
	private String lastUdpateBy;
	private String lastUdpateDate;
	private int status;


	public BaseInfoVO() {
	};


	/**
	 * Each Date becomes a "yyyyMMdd HH:mm:ss" string, and a null Date stays null instead of
	 * throwing.
	 */
	public BaseInfoVO(String createBy, Date createDate, String lastUdpateBy,
			Date lastUdpateDate, int status) {
		this.createBy = createBy;
		this.createDate = DateUtil.formatDateTime(createDate);
		this.lastUdpateBy = lastUdpateBy;
		this.lastUdpateDate = DateUtil.formatDateTime(lastUdpateDate);
		this.status = status;
	}


	public String getCreateBy() {
		return createBy;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getLastUdpateBy() {
		return lastUdpateBy;
	}

	public String getLastUdpateDate() {
		return lastUdpateDate;
	}

	public int getStatus() {
		return status;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setLastUdpateBy(String lastUdpateBy) {
		this.lastUdpateBy = lastUdpateBy;
	}

	public void setLastUdpateDate(String lastUdpateDate) {
		this.lastUdpateDate = lastUdpateDate;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
