/*
 * Holds one country's name, dialing code and sort key, and derives a compact code with dashes and
 * whitespace removed.
 */
package com.lannorio.sdk.base.entity;

public class CountryInfo {
	public String country_name;   //国家名字 
	public String country_number;//区号
	public String simple_countrynumber;
	public String country_SortKey; //国家可算首字母
	public String sortLetters;//显示的首字符
	
	public CountryInfo(String country_name , String country_number , String country_SortKey){
		this.country_name = country_name;
		this.country_number = country_number;
		this.country_SortKey = country_SortKey;
		// A null code leaves simple_countrynumber null. Otherwise, for example, "+1-684" becomes
		// "+1684".
		if(country_number != null)
		simple_countrynumber = country_number.replaceAll("\\-|\\s", "");
	}
}
