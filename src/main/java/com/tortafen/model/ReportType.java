/*
 * Report and block actions, each carrying the string code "0" to "5" that getValue returns.
 */
package com.tortafen.model;

public enum ReportType {
	
	TYPE_REPORT_USER_OF_REVIEW("0"),
	TYPE_REPORT_USER_OF_PHOTO("1"),	
	TYPE_REPORT_REVIEW("2"),
	TYPE_REPORT_PHOTO("3"),	
	TYPE_BLOCK_USER_OF_REVIEW("4"),
	TYPE_BLOCK_USER_OF_PHOTO("5");
	
	private String value;
	
	ReportType(String value){
		this.value = value;
	}
	
	public String getValue(){
		return this.value;
	}
}
