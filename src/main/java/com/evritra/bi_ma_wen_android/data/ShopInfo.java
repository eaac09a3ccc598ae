/*
 * Carries one shop's details between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel handle the same fields in the same order, and CREATOR uses that constructor to
 * rebuild instances. Not every field takes part: bmwArea, bmwOpeningHours, bmwCouponTitle and
 * bmwHasJianJie are never written, so a copy rebuilt from a parcel leaves them at their defaults.
 */
package com.evritra.bi_ma_wen_android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopInfo implements Parcelable{
	public String bmwShopName;
	public String bmwShopId;
	public String bmwArea;
	public String bmwAddress;
	public double bmwScore;
	public int bmwOrderNum;
	public int bmwCommentNum;
	public String bmwShopHead;
	public String bmwTel;
	public String bmwServiceBrand;
	public String bmwOpeningHours;
	public int bmwQuality;
	public int bmwProductivity;
	public int bmwClean;
	public int bmwService;
	public String bmwCouponTitle;
	public int bmwCouponId;
	public boolean bmwHasJianJie;
	
	public double latitude;
	public double longitude;
	
	public int bmwAutherized;
	
	public ShopInfo(){
		
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A field added or moved in
	 * one method must be added or moved at the same position in the other, or every later value is
	 * read from the wrong slot.
	 */
	public ShopInfo(Parcel p){
		bmwShopName = p.readString();
		bmwShopId = p.readString();
		bmwScore = p.readDouble();
		bmwOrderNum = p.readInt();
		bmwCommentNum = p.readInt();
		bmwShopHead = p.readString();
		bmwTel = p.readString();
		bmwAddress = p.readString();
		bmwServiceBrand = p.readString();
		bmwQuality = p.readInt();
		bmwProductivity = p.readInt();
		bmwClean = p.readInt();
		bmwService = p.readInt();
		latitude = p.readDouble();
		longitude = p.readDouble();
		bmwCouponId = p.readInt();
		bmwAutherized = p.readInt();
	}
	
	/**
	 * Android uses this factory to rebuild a ShopInfo, or an array of them, from a Parcel.
	 */
	public static final Parcelable.Creator<ShopInfo> CREATOR = new Parcelable.Creator<ShopInfo>()
	{
	   public ShopInfo createFromParcel(Parcel in)
	    {
	          return new ShopInfo(in);
	    }
	   public ShopInfo[] newArray(int size)
	    {
	          return new ShopInfo[size];
	    }
	};
	
	/**
	 * Returning 0 means the parcel holds no file descriptors.
	 */
	public int describeContents()
	{
        return 0;
    }
	
	@Override
	public void writeToParcel(Parcel outParcel, int arg1) {
		outParcel.writeString(bmwShopName);
		outParcel.writeString(bmwShopId);
		outParcel.writeDouble(bmwScore);
		outParcel.writeInt(bmwOrderNum);
		outParcel.writeInt(bmwCommentNum);
		outParcel.writeString(bmwShopHead);
		outParcel.writeString(bmwTel);
		outParcel.writeString(bmwAddress);
		outParcel.writeString(bmwServiceBrand);
		outParcel.writeInt(bmwQuality);
		outParcel.writeInt(bmwProductivity);
		outParcel.writeInt(bmwClean);
		outParcel.writeInt(bmwService);
		outParcel.writeDouble(latitude);
		outParcel.writeDouble(longitude);
		outParcel.writeInt(bmwCouponId);
		outParcel.writeInt(bmwAutherized);
	}

}
