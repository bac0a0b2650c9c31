/*
 * Holds one parsed service reply as a status code, a description and a text payload. Codes 0 to 6
 * are read from the reply's status field, while 800, 801 and 999 are the values the client code
 * sets itself.
 */
package com.melrilin.lib.webservice;

public class WSResponse {
	public final static int STATUS_OK = 0;
	public final static int STATUS_INVALID_INPUT = 1;
	public final static int STATUS_INVALID_AUTHENTICATION = 2;
	public final static int STATUS_INVALID_TOKEN = 3;
	public final static int STATUS_TOKEN_EXPIRED = 4;
	public final static int STATUS_DATABASE_ERROR = 5;
	public final static int STATUS_TOKEN_NOT_FOUND = 6;
	public final static int STATUS_NO_RESPONSE = 800;
	public final static int STATUS_INVALID_FORMAT = 801;
	public final static int STATUS_UNKNOWN = 999;
	
	private int status;
	private String description;
	/**
	 * Text of the reply's data field; after login it holds the session token.
	 */
	private String data;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	
	/**
	 * Sets readable text only when no description was set. A status outside the listed constants
	 * leaves it null.
	 */
	public void updateStatusDescription() {
		if (description == null) {
			switch (status) {
			case STATUS_OK:
				description = "Success";
				break;
			case STATUS_INVALID_INPUT:
				description = "Invalid Input";
				break;
			case STATUS_INVALID_AUTHENTICATION:
				description = "Invalid Authentication";
				break;
			case STATUS_INVALID_TOKEN:
				description = "Invalid Token";
				break;
			case STATUS_TOKEN_EXPIRED:
				description = "Token Expired";
				break;
			case STATUS_DATABASE_ERROR:
				description = "Database Error";
				break;
			case STATUS_TOKEN_NOT_FOUND:
				description = "Token Not Found";
				break;
			case STATUS_NO_RESPONSE:
				description = "No Response";
				break;
			case STATUS_INVALID_FORMAT:
				description = "Invalid Format";
				break;
			case STATUS_UNKNOWN:
				description = "Unknown Error";
				break;
			}
		}
	}
}
