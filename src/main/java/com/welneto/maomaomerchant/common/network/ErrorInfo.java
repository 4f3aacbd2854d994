package com.welneto.maomaomerchant.common.network;

import java.io.Serializable;

/**
 * Errors that happened in network operations
 */
public class ErrorInfo implements Serializable, Cloneable {

	/**
	 * Status code for network response, such as 200, 401 ,404 and so on
	 */
	private int statusCode = -1;

	/**
	 * Total reported by the server
	 */
	private int total = -1;

	/**
	 * Error code transferred from server
	 */
	private int errorCode = 0;

	/**
	 * Error code generated in our system
	 */
	private int resultCode = Integer.MIN_VALUE;

	/**
	 * Exception when deal with data from server
	 */
	private Exception exception;

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Copy of this info with all fields
	 * @return
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The result of super.clone is discarded; a fresh instance is filled field by field, and
		// the Exception is shared rather than copied.
		super.clone();
		ErrorInfo info = new ErrorInfo();
		info.setStatusCode(this.statusCode);
		info.setTotal(this.total);
		info.setException(this.exception);
		info.setErrorCode(this.errorCode);
		info.setResultCode(this.resultCode);
		return info;
	}

	/**
	 * Integer.MIN_VALUE, the default, means no result code has been set.
	 */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}
}
