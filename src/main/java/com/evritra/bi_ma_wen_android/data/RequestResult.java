/*
 * Holds the app's plain data classes, each nested statically in RequestResult, whose public fields
 * other code fills and reads; almost none hold logic beyond storing values. Many implement
 * IAdapterItem, answering getId, getViewType and getViewSubType, and the view-type and sub-type
 * constants some classes declare are the codes those methods hand back. Classes marked
 * Serializable or Parcelable can be passed whole, and WashItem writes and reads its fields in one
 * fixed order. The only shared state is the static caritem field, one GiftCardItem slot seen by
 * every user of this class.
 */
package com.evritra.bi_ma_wen_android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IStringIndex;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestResult {
	/**
	 * One process-wide slot: it starts null, each assignment replaces the previous item for every
	 * reader, and nothing here synchronizes access, so readers must cope with null or with a value
	 * another screen stored.
	 */
	public static GiftCardItem caritem;
	public static class CityVoteInformation {
		public String bmwCity_name;
		public int bmwVoteCount;
		public String bmwCityId;
	}
	/**
	 * All three IAdapterItem methods return 0, so every province reports the same id and view type
	 * and items differ only by their two fields; Serializable lets a whole instance be passed
	 * along.
	 */
	public static class ProvinceInfo implements IAdapterItem, Serializable {
		public String bmwStateId;
		public String bmwStateName;
		@Override
		public long getId() {
			return 0;
		}
		@Override
		public int getViewType() {
			return 0;
		}
		@Override
		public int getViewSubType() {
			return 0;
		}
	}
	
	/**
	 * Follows the same pattern as ProvinceInfo: a fixed id and view type of 0, with the two public
	 * fields as the only data.
	 */
	public static class SeriesItem implements IAdapterItem, Serializable {
		public String seriesId;
		public String seriesName;
		
		@Override
		public long getId() {
			return 0;
		}
		@Override
		public int getViewType() {
			return 0;
		}
		@Override
		public int getViewSubType() {
			return 0;
		}
	}
	
	/**
	 * Uses the same constant-0 adapter answers as SeriesItem, but it is not Serializable, so it
	 * cannot be passed along the way SeriesItem can.
	 */
	public static class ModelItem implements IAdapterItem {
		public String modelId;
		public String modelName;
		
		@Override
		public long getId() {
			return 0;
		}
		@Override
		public int getViewType() {
			return 0;
		}
		@Override
		public int getViewSubType() {
			return 0;
		}
	}
	
	/**
	 * Id, name and parent are fixed at construction, while the choose flag and part fields stay
	 * writable; getId returns bmwId, so ids are distinct only if callers pass distinct ids.
	 */
	public static class ProjectSubClass implements IAdapterItem {
		public final int bmwId;
		public final String bmwName;
		public boolean bmwChoose;
		/**
		 * The constructor stores this back reference but does not add the new item to
		 * bigClass.subClassList, so the caller must add it there too for parent and child to
		 * agree.
		 */
		public final ProjectClass bmwBigClass;
		public String bmwPartId;
		public String bmwPartName;
		
		public ProjectSubClass(int id,String name,ProjectClass bigClass) {
			this.bmwId = id;
			this.bmwName = name;
			this.bmwBigClass = bigClass;
		}
		
		@Override
		public long getId() {
			return this.bmwId;
		}
		@Override
		public int getViewType() {
			return 0;
		}
		@Override
		public int getViewSubType() {
			return 0;
		}
	}
	
	public static class ProjectClass implements IAdapterItem {
		public final int bmwId;
		/**
		 * Not set by the constructor, so it stays null until assigned, unlike the final id.
		 */
		public String bmwName;
		public boolean bmwChoose;
		/**
		 * Created empty in the constructor; the reference is final but the contents change freely,
		 * and elements are typed only as IAdapterItem, so reading them as ProjectSubClass needs a
		 * cast.
		 */
		public final ArrayList<IAdapterItem> subClassList;
		
		public ProjectClass(int id) {
			this.bmwId = id;
			this.subClassList = new ArrayList<IAdapterItem>();
		}
		
		@Override
		public long getId() {
			return this.bmwId;
		}
		@Override
		public int getViewType() {
			return 0;
		}
		@Override
		public int getViewSubType() {
			return 0;
		}
	}
	
	/**
	 * Besides the adapter answers, it serves IStringIndex: the index letter comes from prefix and
	 * the indexed text from brandName, so both must be filled before indexing.
	 */
	public static class BrandItem implements IAdapterItem,IStringIndex, Serializable {
		public String brandId;
		public String brandName;
		public String prefix;
		public String brandImage;
		
		@Override
		public long getId() {
			return 0;
		}
		@Override
		public int getViewType() {
			return 0;
		}
		@Override
		public char getFirstChar() {
			// Only the first character of prefix counts; for prefix "AB" the result is 'A'. A null
			// prefix throws NullPointerException, and an empty one throws
			// StringIndexOutOfBoundsException.
			return prefix.charAt(0);
		}
		@Override
		public String getString() {
			return brandName;
		}
		@Override
		public int getViewSubType() {
			return 0;
		}
	}
	
	public static class OrderServiceInfo {
		
		public String bmwShopId;
		public String bmwShopName;
		public String bmwUserName;
		public String bmwTel;
		public double bmwAmount;
		public String bmwServiceType;
		public String bmwServiceTime;
		public String bmwLicense;
	}

	public static class XingbanOrderItem {

		public String mode;
		public String carModel;
		public String payType;
		public String license;
		public String paymentstatustmp;
		public String orderId;
		public String discount;
		public String servieTime;
		public String spent;
		public String spendMoney;
		public String servieAddress;
		
		public String carLogo;
		public String serviceType;
		public String orderStatu;
	}
	
	/**
	 * Serializable, so a filled submission can be carried whole between components before it is
	 * sent.
	 */
	public static class XingbanOrderSubmit implements Serializable {
		public String carModel;
		public String carRecordId;
		public String addressRecordId;
		public String serviceTime;
		public String name;
		public String phone;
		public String address;
		public int hasParts;	//1:表示含配件，2表示保养不含配件
		public String partIds;
		public String districtId;
		public int baoyangType;
	}
	
	public static class XingbanServiceOldPrice {
		public double daPrice;
		public double xiaoPrice;
	}

	public static class paymentHongBao {
		public double bmwHongBaoat;
		public String bmwDate;
		public double bmwAmount;
	}
	public static class Withdrawal {
		public String bmwDrawAccount;
		public int bmwDrawType;
		public String bmwDrawBank;
		public String bmwDrawName;
		public double bmwDrawMoney;
	}
	
	/**
	 * The view type is fixed per instance at construction, so one list can mix package rows of
	 * different layouts; getId still returns 0 for all of them.
	 */
	public static class ShopTaoCanItem implements IAdapterItem, Serializable {
		private int mViewType;
		public double bmwPrice;
		public String bmwTaoCanName;
		public final String bmwTaoCanId;
		
		public ShopTaoCanItem(int viewType,String id) {
			mViewType = viewType;
			this.bmwTaoCanId = id;
		}
		
		@Override
		public long getId() {
			return 0;
		}
		@Override
		public int getViewType() {
			return mViewType;
		}
		@Override
		public int getViewSubType() {
			return 0;
		}
	}
	
	public static class ShopPhoto implements IAdapterItem {
		public final String bmwPhotoUrl;
		public boolean bmwFirstShow;
		
		public ShopPhoto(String url) {
			// Makes explicit the default that a new photo starts with the flag off; only the URL
			// is fixed, and the flag can be flipped later.
			bmwFirstShow = false;
			this.bmwPhotoUrl = url;
		}
		
		@Override
		public long getId() {
			return 0;
		}
		@Override
		public int getViewType() {
			return 0;
		}
		@Override
		public int getViewSubType() {
			return 0;
		}
	}
	
	public static class ShopComment implements IAdapterItem {
		private int mViewType;
		public String bmwBrand;
		public String bmwContent;
		public String bmwTime;
		public String bmwLicense;
		public String bmwBrandImage;
		public String bmwPhone;
		public double bmwScore;

		/**
		 * The no-argument form gives view type 0; the other form lets a caller choose the row
		 * layout.
		 */
		public ShopComment() {
			mViewType = 0;
		}
		
		public ShopComment(int viewType) {
			mViewType = viewType;
		}
		
		@Override
		public long getId() {
			return 0;
		}
		@Override
		public int getViewType() {
			return mViewType;
		}
		@Override
		public int getViewSubType() {
			return 0;
		}
	}

	/**
	 * Only the parts id is fixed; the count and name are writable and default to 0 and null.
	 */
	public static class BaoYangShop implements Serializable {
		public final String bmwPartsId;
		public int bmwShopNum;
		public String bmwPartsName;
		
		public BaoYangShop(String id) {
			bmwPartsId = id;
		}
	}
	
	public static class RequestBaoYangShop {
		public final int bmwMessageId;
		public int bmwPageIndex;
		public String bmwDistrict;
		public String bmwArea;
		public String bmwOrder;
		public String bmwPartIds;
		
		/**
		 * The message id is set once here, while page index, district, area, order and part ids
		 * are written by the caller afterwards; the page index starts at 0 until changed.
		 */
		public RequestBaoYangShop(int id) {
			bmwMessageId = id;
		}
	}
	
	public static class BaoYangShopItem implements IAdapterItem {
		public final ShopInfo shopInfo;
		public double bmwDistance;
		public double bmwPrice;
		
		public BaoYangShopItem() {
			// The shop record is created here and the field is final, so it is never null and
			// callers fill its fields in place instead of replacing it.
			shopInfo = new ShopInfo();
		}
		
		@Override
		public long getId() {
			return 0;
		}
		@Override
		public int getViewType() {
			return 0;
		}
		@Override
		public int getViewSubType() {
			return 0;
		}
	}
	
	public static class XingbanCard {
		public int cardId;
		public String cardName;
		public String cardNo;
		public String hongbao_conditions;
		public String cardType;
		public double cardPrice;
	}
	
    /**
     * It is the only item here whose id, view type and sub-type all come from the constructor,
     * which lets a caller build marker rows with any codes without a dedicated class.
     */
    public static class ListItem implements IAdapterItem {

        private long mId;
        private int mType;
        private int mSubType;
        
        public ListItem(long id,int type,int subType) {
        	mId = id;
        	mType = type;
        	mSubType = subType;
        }
        
        @Override
        public long getId() {
            return mId;
        }
        @Override
        public int getViewType() {
            return mType;
        }
		@Override
		public int getViewSubType() {
			return mSubType;
		}

    }

    /**
     * Always reports view type 1, so an adapter can render it as a distinct row; the error code
     * reads 0 until setErrorCode is called.
     */
    public static class LoadRequest implements IAdapterItem {
        private int mError;

        @Override
        public long getId() {
            return 0;
        }

        @Override
        public int getViewType() {
            return 1;
        }

        public void setErrorCode(int error) {
            mError = error;
        }

        public int getErrorCode() {
            return mError;
        }
        @Override
		public int getViewSubType() {
			return 0;
		}

    }

	public static class ProjectItem implements IAdapterItem {
		private int mViewType;
		public String bmwName;
		public String bmwDesc;
		public double bmwPrice;
		public String bmwPartImage;
		
		/**
		 * The view type comes from the caller, so the same project data can appear under different
		 * row layouts.
		 */
		public ProjectItem(int viewType) {
			mViewType = viewType;
		}
		@Override
		public long getId() {
			return 0;
		}

		@Override
		public int getViewType() {
			return mViewType;
		}
		@Override
		public int getViewSubType() {
			return 0;
		}
		
	}
	/**
	 * View-type codes 0 to 2 and sub-type codes from 1001 are kept in separate ranges, so a
	 * sub-type never equals a view type.
	 */
	public static class TaoCanDetail {
		public static final int LIST_ITEM_PROJECT = 0;
		public static final int LIST_ITEM_IDENTIFY_BY_ID = 1;
		public static final int LIST_ITME_INFO = 2;
		
		public static final int SUB_TYPE_LIST_ITEM_DESC = 1001;
  		/**
  		 * Derived from the description code: 1001 + 1 gives 1002, and moving
  		 * SUB_TYPE_LIST_ITEM_DESC moves this value with it.
  		 */
  		public static final int SUB_TYPE_LIST_ITEM_NOTE = SUB_TYPE_LIST_ITEM_DESC+1;
		public double bmw4sPrice;
		public double bmwGongShiPrice;
		public double bmwMyPrice;
		public double bmwSavedPrice;
		public String bmwNote;
		public String bmwPartIds;
	}
	
	public static class PartInfo implements IAdapterItem {
		public final String bmwPartId;
		public boolean bmwChoosed;
		public int bmwPrice;
		public String bmwBindType;
		public int bmwBinded;
		public final String bmwName;
		
		/**
		 * Id and name are final and set here; the choose flag, price, bind type and bind count
		 * start at false, 0, null and 0.
		 */
		public PartInfo(String id,String name) {
			this.bmwPartId = id;
			bmwName = name;
		}

		@Override
		public long getId() {
			return 0;
		}

		@Override
		public int getViewType() {
			return 0;
		}

		@Override
		public int getViewSubType() {
			return 0;
		}
	}
	
    public static class TaoCanOrderSubmit {
		public String bmwParts;
		public String bmwQuan;
		public String bmwShopId;
		public String bmwPhone;
		public String bmwBuyTime;
		public String bmwLicense;
		public String bmwName;
		public String bmwServiceTime;
		public String bmwNote;
		public long bmwLuCheng;
	}

	
	public static class OrderItem implements IAdapterItem {
		public String orderCar;
		public String orderId;
		public String serviceTime;
		public String orderTime;
		public String shopName;
		public String verifyCode;
		public String service;
		
		@Override
		public long getId() {
			// The id comes from converting orderId through KernelManager.string2Long with 0 as the
			// second argument, so unlike most items here it follows the order number.
			return KernelManager.string2Long(orderId, 0);
		}

		@Override
		public int getViewType() {
			return 0;
		}

		@Override
		public int getViewSubType() {
			return 0;
		}
		
	}
	
	/**
	 * Item types run 0 to 5 and sub-types 1001 to 1006, two separate ranges used by code that lays
	 * out an order's rows.
	 */
	public static class OrderDetail {
		public static final int ITEM_TYPE_ONE_TEXT = 0;
		public static final int ITEM_TYPE_SHOP = 1;
		public static final int ITEM_TYPE_TEXT_IMAGE = 2;
		public static final int ITEM_TYPE_PRICE = 3;
		public static final int ITEM_TYPE_PROJECT = 4;
		public static final int ITEM_TYPE_SPITE = 5;
		public static final int SUB_TYPE_ITEM_SERVICE_TIME = 1001;
		public static final int SUB_TYPE_ITEM_VIERFIY_CODE = 1002;
		public static final int SUB_TYPE_ITEM_NOTE = 1003;
		public static final int SUB_TYPE_ITEM_ADDRESS = 1004;
		public static final int SUB_TYPE_ITEM_TELPHONE = 1005;
		public static final int SUB_TYPE_ITEM_DESIRE = 1006;
		
		/**
		 * Created in the constructor and final, so the shop part of an order is always present and
		 * is filled in place.
		 */
		public final ShopInfo bmwShopInfo;
		public int bmwPrice;
		public int bmwPayed;
		public int bmwNeedPay;
		public String bmwOrderId;
		public String bmwServiceTime;
		public String bmwServiceType;
		public String bmwVerfiyCode;
		public String bmwNote;
		public String bmwOrderTime;
		public int bmwOrderType;
		/**
		 * Typed as Object, so readers must check and cast it to whatever concrete type the writer
		 * stored.
		 */
		public Object bmwServiceItem;
		
		public OrderDetail() {
			bmwShopInfo = new ShopInfo();
		}
	}
	
    public static class HongBaoItem implements IAdapterItem {
    	public String bmwUseDate;
    	public double bmwMoney;
    	public String bmwStart;
    	public String bmwEnd;
    	public int bmwHongBaoId;
    	public int bmwState;
		
		@Override
		public long getId() {
			return 0;
		}

		@Override
		public int getViewType() {
			return 0;
		}

		@Override
		public int getViewSubType() {
			return 0;
		}
		
	}
	
	public static class PayStatuResult {
		public String bmwOrderId;
		public String bmwNote;
		public String dateNote;
		/**
		 * Holds no list until one is assigned, so readers must check for null before iterating.
		 */
		public List<ZheKouSubOrder> bmwOrderList;
	}
	
	public static class PingLun {
		public int bmwReviewId;
		public String bmwVerifyMessage;
	}
	
	public static class PaymentStatistic {
		public double bmwMoneyUse;
		public int bmwFreeCount;
		public int bmwTicketCount;
	}
	
	public static class Coupon {
		public String bmwCouponTitle;
		public String bmwCouponContent;
		public String bmwEndDate;
		public String bmwStartDate;
	}
	
	public static class WeiXinShareInfo {
		public String bmwShareTitle;
		public String bmwContent;
		public String bmwShareUrl;
		public String bmwShareLogo;
	}
	
	public static class MessageItem {
		public String bmwContext;
		public String bmwSender;
		public String bmwTime;
		public String bmwUrl;
	}
	
	public static class WeekFreeCount {
		public String cityId;
		public int day1;
		public int day2;
		public int day3;
		public int day4;
		public int day5;
		public int day6;
		public int day7;
	}
	
	public static class BaoyangPart {
		public String partKind;
		public String partSum;
		public String partId;
		public String partName;
		public String newPartName;
		public String partImage;
		public double price;
	}

	public static class PaymentStatus {
		public String bmworder;
		public int bmwstatus;
		public String bmwtrade;
	}

	public static class WeatherResult {
		public String weatherId;
		public String washIndex;
		public String weather;
		public String date;
		public String temperature;
		public String wind;
		public String week;
		public String updateTime;
	}

	public static class WashCardUserInfo {
		public String license;
		public String phone;
		public String contactName;
		public int secondTime;
		public String note;
		public int ticketId;
		public double orderPrice;
	}

	public static class CommercialTenant {
		public String endDate;
		public double bmwHBamount;
		public double bmwAmount;
		public int bmwBuyMaxCount;
		public int bmwShopId;
		public String bmwPhone;
		public String startDate;
	}

	public static class BuyZheKouResult {
		/**
		 * Carries the payment SDK's request object beside the order's totals, so one result hands
		 * both the charge data and the purchase figures to its reader.
		 */
		public PayReq bmwWeiXinReq;
		public int bmwBuytimes;
		public int bmwTicketId;
		public int bmwBuyCount;
		public double bmwTotalPrice;
		public String bmwOrderId;
	}

	public static class BuyZheKouCard {
		public double bmwAmount;
		public int bmwTicketId;
		public double bmwRedPacketuse;
		public double bmwPrice;
		public int bmwBuyCount;
		public int bmwPayType;
		public String bmwPhone;
	}
	
	public static class PingLunCount {

		public int OrderType;

		public int CommentsCount;
	}
	

	public static class YuSpend {
		public double bmwOrderPrice;
		public double bmwAmount;
		public int bmwSeatType;
		public double bmwHongBaoAmount;
	}

	/**
	 * Also the type of the shared static caritem slot at the top of RequestResult.
	 */
	public static class GiftCardItem {
		public String bmwDate;
		public String bmwUseCondition;
		public String bmwTitle;
		public int bmwState;
		public double bmwPrice;
		public String zhuantai;
		public String ticketnum;
		public String jiaGe;
		public String quanDate;
		
		public String hongbao_id;
		public String hongbao_name;
		public String hongbao_type;
		public String hongbao_depiction;
	}

	public static class GiftcardsItem implements IAdapterItem {
		public final String bmwId;
		public final String bmwName;
		public final double bmwAmount;
		
		/**
		 * Id, name and amount are final and set only here, so an instance does not change after
		 * construction.
		 */
		public GiftcardsItem(String id,String name,double amount) {
			this.bmwId = id;
			this.bmwName = name;
			this.bmwAmount = amount;
		}
		
		@Override
		public long getId() {
			// Converts bmwId with KernelManager.string2Long using 0 as the second argument, the
			// same way OrderItem derives its id.
			return KernelManager.string2Long(bmwId, 0);
		}

		@Override
		public int getViewType() {
			return 0;
		}

		@Override
		public int getViewSubType() {
			return 0;
		}
	}
	
	public static class DiagQuestion implements IAdapterItem {
		/**
		 * Seven codes are declared below, 0 through 6, so this count equals the highest code plus
		 * one; adding a code means raising the count to match.
		 */
		public static final int LIST_ITEM_VIEW_COUNT = 7;
		
		public static final int ITEM_VIEW_PIC = 0;
		public static final int ITEM_VIEW_ASK = 1;
		public static final int ITEM_VIEW_BTN_GROUP = 2;
		public static final int ITEM_VIEW_SPLITE = 3;
		public static final int ITEM_VIEW_QUESTION_TITLE = 4;
		public static final int ITEM_VIEW_QUESION_CONTENT = 5;
		public static final int	ITEM_VIEW_LOADING = 6;
		
		@Override
		public long getId() {
			return 0;
		}

		@Override
		public int getViewType() {
			// Every question reports code 5, the question-content row; the other codes are for
			// rows supplied by other item types.
			return ITEM_VIEW_QUESION_CONTENT;
		}

		@Override
		public int getViewSubType() {
			return 0;
		}
		
	}

	public static class LoginCheckCode {
		public String account;
		public String checkCode;
	}

	public static class SubmitDesireRequest {
		public String bmwAreaId;
		public String bmwDistrictId;
		public String bmwName;
		public String bmwPhone;
		public String bmwTypesId;
		public String bmwNote;	
	}

	public static class FreeWashOrder implements IAdapterItem, Serializable {
		/**
		 * ONE_TEXT and TUIKUAN both equal 3, so an order built with either reports the same view
		 * type and an adapter cannot separate them by that value alone.
		 */
		public static final int VIEW_TYPE_ONE_TEXT = 3;
		public static final int VIEW_TYPE_SHOPITEM = 4;
		public static final int VIEW_TYPE_SPLITE = 2;
		public static final int VIEW_TYPE_TUIKUAN = 3;
		public static final int VIEW_TYPE_UNUSED = 1;
		public static final int VIEW_TYPE_USED = 0;
		
		private final int mViewType;
		public int cardId;
		public String startDate;
		public String shopName;
		public String shopId;
		public String dateNote;
		public String shopTel;
		public String shopAddress;
		public String serviceBrand;
		public String usedDate;
		public String verifyCode;
		public String carLicense;
		public String orderId;
		public String endDate;
		public String updateTime;
		public int state;
		
		/**
		 * The view type is final and comes from the caller; all other fields are public and
		 * written after construction.
		 */
		public FreeWashOrder(int viewType) {
			mViewType = viewType;
		}
		
		@Override
		public long getId() {
			// The int card id is widened to long, so orders with different card ids report
			// different ids.
			return cardId;
		}

		@Override
		public int getViewType() {
			return mViewType;
		}

		@Override
		public int getViewSubType() {
			return 0;
		}
	}

	public static class FreeWashOrderDetail implements Serializable {
		public String orderId;
		public String startDate;
		public String license;
		public String dateNote;
		public int cardId;
		public String endDate;
		public int state;
		public String shopName;
		public String shopId;
		public String verifyCode;
		public String washNote;
	}

	public static class SubmitGetWashCard implements Serializable {
		public String shopId;
		public String carLicense;
		public int cardId;
		public double latitude;
		public double longitude;
		
	}

	public static class SubmitFreeWashInfo {
		public String distId;
		public String orderBy;
		public int pageSize;
		public int distance;
		public String areaId;
		public int pageIndex;
		public String searchDate;
		public double latitude;
		public double longitude;
	}

	/**
	 * Inherits the view type handling and Serializable from FreeWashOrder and adds a sub-order id,
	 * price and car type.
	 */
	public static class ZheKouWashOrder extends FreeWashOrder {
		public String subOrderId;
		public double price;
		public int carType;

		public ZheKouWashOrder(int viewType) {
			super(viewType);
		}
	}

	public static class DesireOrderSubmit {
		public String orderId;
		public String note;
		public String userPhone;
		public String serviceTime;
		public String license;
		public String userContactName;
		public String giftcardId;
		public int fangAnId;
	}

	public static class FangInfo implements Serializable {
		public String bmwCarInfo;
		public String bmwProject;
		public String bmwOrderId;
		public int bmwCrun;
	}

	public static class WashOrderCount {
		public int bmwFinished;
		public int bmwUnused;
	}

	public static class ZheKouSubOrder implements IAdapterItem {
		public String bmwSubOrderId;
		public String bmwVerifyCode;
		
		@Override
		public String toString() {
			// Prints only the two public fields, for example "ZheKouSubOrder [bmwSubOrderId=null,
			// bmwVerifyCode=null]" before either is set.
			return "ZheKouSubOrder [bmwSubOrderId=" + bmwSubOrderId + ", bmwVerifyCode=" + bmwVerifyCode + "]";
		}

		@Override
		public long getId() {
			return 0;
		}

		@Override
		public int getViewType() {
			return 0;
		}

		@Override
		public int getViewSubType() {
			return 0;
		}
		
	}
	
	public static class ZheKouBaseReturn {
		public String bmwDistId;
		public int bmwCarType;
		public int bmwDistance;
		public String areaId;
		public String bmwOrder;
		public String bmwWashNote;
		public int bmwWashType;
		public int bmwPageIndex;
		public int bmwPageSize;
	}

	/**
	 * Inherits every FreeWashOrderDetail field and Serializable, adding only a price.
	 */
	public static class ZheKouWashOrderDetail extends FreeWashOrderDetail {
		public double price;
	}

	/**
	 * Extends the order list item with the extra detail fields, so code handling XingbanOrderItem
	 * also accepts a detail.
	 */
	public static class XingbanOrderDetail extends XingbanOrderItem{
		public String quanInfo;
		public double serciePrice;
		public String payDetail;
	}

	public static class FangAnItem implements IAdapterItem, Serializable {
		public int fangAnId;
		
		public double bmw4sPrice;
		public double bmwMyPrice;
		public double bmwSavePrice;
		
		public String solutions;
		public double bmwDistance;
		/**
		 * Created with the item so it starts non-null. It is not final, so it can be replaced
		 * later. Transient, because ShopInfo is Parcelable: a screen keeping the item in its
		 * arguments keeps the shop there beside it.
		 */
		public transient ShopInfo shopInfo = new ShopInfo();
		
		
		
		@Override
		public long getId() {
			// Returns fangAnId widened to long, so plans with different ids stay distinct in a
			// list.
			return fangAnId;
		}

		@Override
		public int getViewType() {
			return 0;
		}

		@Override
		public int getViewSubType() {
			return 0;
		}
		
	}

	/**
	 * A list item that can also travel in a Parcel; its shop record is final and created in each
	 * constructor, and the Parcel path restores only a subset of its fields.
	 */
	public static class WashItem implements IAdapterItem,Parcelable {
		/**
		 * Android builds instances from a Parcel through this static CREATOR; without it, reading
		 * a WashItem back out of a Parcel fails.
		 */
		public static final Parcelable.Creator<WashItem> CREATOR = new Parcelable.Creator<WashItem>() {

			@Override
			public WashItem createFromParcel(Parcel source) {
				return new WashItem(source);
			}

			@Override
			public WashItem[] newArray(int size) {
				return new WashItem[size];
			}
			
		};

		public static final int VIEW_TYPE_TODAY_ZHEKOU = 0;
		public static final int VIEW_TYPE_WEEK_FREE = 1;
		private int mViewType;
		private int mSubViewType;
		public int discount;
		public final ShopInfo shopInfo;
		public final int washType;
		public String dateNote;
		public int expireDays;
		public int giveCola;
		public double standPrice;
		public int maxCount;
		public int ticketId;
		public double bmwPrice;
		public int carType;
		public double distance;
		public String startDate;
		public String endDate;
		
		/**
		 * Sets the sub view type and leaves the view type at 0; the other constructor does the
		 * reverse and also sets carType.
		 */
		public WashItem(int washType,int subViewType) {
			this.washType = washType;
			mSubViewType = subViewType;
			shopInfo = new ShopInfo();
		}
		
		/**
		 * The sub view type stays 0 here, so callers that need both codes must choose which
		 * constructor matters more.
		 */
		public WashItem(int washType,int viewType,int carType) {
			this.washType = washType;
			mViewType = viewType;
			this.carType = carType;
			shopInfo = new ShopInfo();
		}
		
		/**
		 * Reads values in exactly the order writeToParcel writes them: sub view type, shop, wash
		 * type, distance, two dates, ticket id, price, standard price, max count; any change on
		 * one side must be mirrored on the other.
		 */
		public WashItem(Parcel data) {
			mSubViewType = data.readInt();
			// The shop's own class loader is passed so the nested Parcelable can be rebuilt.
			shopInfo = (ShopInfo) data.readParcelable(ShopInfo.class.getClassLoader());
			washType = data.readInt();
			distance = data.readDouble();
			startDate = data.readString();
			endDate = data.readString();
			ticketId = data.readInt();
			bmwPrice = data.readDouble();
			standPrice = data.readDouble();
			maxCount = data.readInt();
		}
		
		@Override
		public long getId() {
			return 0;
		}

		@Override
		public int getViewType() {
			return mViewType;
		}

		@Override
		public int getViewSubType() {
			return mSubViewType;
		}
		
		@Override
		public int describeContents() {
			// Returns 0 because no file descriptors are written into the Parcel.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel arg0, int arg1) {
			arg0.writeInt(mSubViewType);
			arg0.writeParcelable(shopInfo , arg1);
			arg0.writeInt(washType);
			arg0.writeDouble(distance);
			arg0.writeString(startDate);
			arg0.writeString(endDate);
			arg0.writeInt(ticketId);
			arg0.writeDouble(bmwPrice);
			arg0.writeDouble(standPrice);
			arg0.writeInt(maxCount);
		}
	}
	
	/**
	 * Scores are kept as float while the order and shop are referenced by string ids, plus an int
	 * order type.
	 */
	public static class SubmitWashComment {

		public String orderId;
		public String subOrderId;
		public float score;
		public String comment;
		public String satisfy;
		public int orderType;
		public String shopId;
		
	}
}
