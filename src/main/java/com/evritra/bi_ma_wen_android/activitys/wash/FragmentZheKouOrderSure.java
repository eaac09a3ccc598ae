/*
 * create() sets the five fields, and onCreateView and onClick are the only readers. onCreateView
 * works out the split of the total between red packet, balance and the remainder. onClick either
 * sends the carried PayReq to WeChat or goes straight on. Both paths then stack
 * FragmentZheKouBuyOk with a PaymentStatus whose trade is the WeChat prepay id or empty.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.ShopInfo;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 折扣洗车卡订单确认：显示金额、红包和余额抵扣；服务器要求微信支付(web_pay_type 3)时把 PayReq 发给微信，
 * 否则由余额支付，然后进入购买完成页，由它向服务器查询支付结果。
 */
public class FragmentZheKouOrderSure extends BaseFragment implements View.OnClickListener {
	private RequestResult.BuyZheKouResult mResult;
	private RequestResult.BuyZheKouCard mCard;
	private ShopInfo mShopInfo;
	private int mCarType;
	private RequestResult.CommercialTenant mTenant;

	public static FragmentZheKouOrderSure create(RequestResult.BuyZheKouResult result,
			RequestResult.BuyZheKouCard card, ShopInfo shopInfo, int carType,
			RequestResult.CommercialTenant tenant) {
		FragmentZheKouOrderSure fragment = new FragmentZheKouOrderSure();
		fragment.mResult = result;
		fragment.mCard = card;
		fragment.mShopInfo = shopInfo;
		fragment.mCarType = carType;
		fragment.mTenant = tenant;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_zhekou_sure_order, container, false);
		((TextView) rootView.findViewById(R.id.ID_TXT_TITLE)).setText("确认订单");
		((TextView) rootView.findViewById(R.id.ID_TXT_SHOP_NAME)).setText(mShopInfo.bmwShopName);
		((TextView) rootView.findViewById(R.id.ID_CAR_TYPE)).setText(String.format("%s%s",
				KernelManager.getCarType(mCarType), getString(R.string.zhekou_xiche_vip_money)));
		((TextView) rootView.findViewById(R.id.ID_TXT_ORDER_ID)).setText("订单号：" + mResult.bmwOrderId);
		((TextView) rootView.findViewById(R.id.ID_TXT_BUY_NUM)).setText(String.format("购买数量：%d张", mResult.bmwBuyCount));
		((TextView) rootView.findViewById(R.id.ID_TXT_VALIDITY)).setText(String.format("有效期：%s 至 %s",
				mTenant.startDate, mTenant.endDate));
		double total = mResult.bmwTotalPrice;
		// Each deduction drops to 0 when negative and is capped at what remains. For example,
		// total 100, red packet 30 and balance 90 give redPacket 30, balance min(90, 70) = 70 and
		// 0 left to pay. A red packet of 150 gives 100 and leaves balance 0.
		double redPacket = Math.min(mCard.bmwRedPacketuse > 0 ? mCard.bmwRedPacketuse : 0, total);
		double balance = Math.min(mCard.bmwAmount > 0 ? mCard.bmwAmount : 0, total - redPacket);
		((TextView) rootView.findViewById(R.id.ID_TXT_AMOUNT)).setText(String.format("订单金额：￥%.2f", total));
		((TextView) rootView.findViewById(R.id.ID_TXT_RED_PACKET)).setText(String.format("红包抵扣：￥%.2f", redPacket));
		((TextView) rootView.findViewById(R.id.ID_TXT_BALANCE)).setText(String.format("余额支付：￥%.2f", balance));
		((TextView) rootView.findViewById(R.id.ID_TXT_NEED_PAY)).setText(String.format("%s：￥%.2f",
				mResult.bmwWeiXinReq != null ? "微信支付" : "还需支付", total - redPacket - balance));
		Button button = (Button) rootView.findViewById(R.id.ID_BTN_SUBMIT);
		// The server's choice decides the label: a non-null bmwWeiXinReq means WeChat pays the
		// remainder.
		button.setText(mResult.bmwWeiXinReq != null ? "微信支付" : "确认支付");
		button.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		RequestResult.PaymentStatus status = new RequestResult.PaymentStatus();
		status.bmworder = mResult.bmwOrderId;
		// bmwtrade stays empty for balance payment and is replaced by the prepay id only after
		// WeChat accepted the request.
		status.bmwstatus = 1;
		status.bmwtrade = "";
		PayReq req = mResult.bmwWeiXinReq;
		if (req != null) {
			// The app id comes from the server's PayReq. It is registered before sendReq so WeChat
			// knows the caller.
			IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), req.appId, false);
			api.registerApp(req.appId);
			// When WeChat refuses the request, the user stays on this screen with a toast and no
			// result page is opened.
			if (!api.sendReq(req)) {
				Toast.makeText(getActivity(), R.string.weixin_not_support, Toast.LENGTH_SHORT).show();
				return;
			}
			status.bmwtrade = req.prepayId;
		}
		// add rather than replace keeps this screen under the result page, and back returns to it.
		getFragmentManager().beginTransaction()
				.add(R.id.container, FragmentZheKouBuyOk.create(mShopInfo, mCarType, mTenant, status))
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen").commit();
	}
}
