/*
 * Plain data holder for one part: its kind, count, identity, image and numeric price.
 */
package com.evritra.bi_ma_wen_android.data;

public class BaoyangPart {

	public String partKind;
	public String partKindName;
	public String partSum;
	public String partId;
	public String partName;
	public String partImage;		
	public double price;
	
	
}
