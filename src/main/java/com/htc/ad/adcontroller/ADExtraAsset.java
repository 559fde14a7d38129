/*
 * Pairs an extra asset name with its URL; both start empty and null setter input is ignored.
 */
package com.htc.ad.adcontroller;

public class ADExtraAsset {
	private String name = "";
	private String url  = "";
	
	public ADExtraAsset() {}
	
	public String getName() {return name;}
	
	public String getURL() {return url;}
	
	void setName(String value) {
		if(value != null) {
			this.name = value;
		}
	}
	
	void setURL(String value) {
		if(value != null) {
			this.url = value;
		}
	}
}
