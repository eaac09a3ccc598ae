/*
 * Shows the order-placed screen with the order amount, a home button and a button that opens the
 * order details. create stores the amount and id both in fields and in the arguments bundle, and
 * onCreateView reads them back from the arguments so they survive recreation. When the fragment is
 * being removed, it pops the back-stack entries named with the shared order name, including that
 * entry, ending the ordering flow.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentOrderDetail;
import com.evritra.bi_ma_wen_android.common.BaseFragment;

/**
 * 下单成功<br>
 */
public class FragmentOrderSuccess extends BaseFragment implements
		android.view.View.OnClickListener
{
	private int mOrderAmount;
	private String mOrderId;

	/**
	 * The arguments bundle carries the values across recreation, when the fields set here would be
	 * lost.
	 */
	static public FragmentOrderSuccess create(int orderAmount, String orderId)
	{
		FragmentOrderSuccess fragment = new FragmentOrderSuccess();
		fragment.mOrderAmount = orderAmount;
		fragment.mOrderId = orderId;
		Bundle args = new Bundle();
		args.putInt("com.evritra.bi_ma_wen_android.order_amount", orderAmount);
		args.putString("com.evritra.bi_ma_wen_android.order_id", orderId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Without arguments the fields keep what create set.
		if (null != getArguments())
		{
			mOrderAmount = getArguments().getInt("com.evritra.bi_ma_wen_android.order_amount");
			mOrderId = getArguments().getString("com.evritra.bi_ma_wen_android.order_id");
		}

		View result = inflater.inflate(R.layout.fragment_order_success,
				container, false);

		TextView title = (TextView) result.findViewById(R.id.ID_TXT_TITLE);
		title.setText(R.string.order_success);

		TextView txTextView = (TextView) result.findViewById(R.id.ID_TXT_SCORE);
		// The amount is placed between two string resources, for example prefix, 150, suffix.
		txTextView.setText(String.format("%s%d%s", getString(R.string.dinggou_5), mOrderAmount, getString(R.string.dinggou_6)));
		
		Button right_btn = (Button) result.findViewById(R.id.ID_BTN_RIGHT);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText(R.string.home);
		right_btn.setOnClickListener(this);

		result.findViewById(R.id.ID_BTN_SEE_CODE).setOnClickListener(this);
		return result;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Only a real removal clears the order flow, not a view destroyed while the fragment
		// stays.
		if (isRemoving())
		{
			getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.order_fragmen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	@Override
	public void onClick(View view)
	{
		if (R.id.ID_BTN_RIGHT == view.getId())
		{
			// Pops the top back-stack entry; when that removes this fragment, onDestroyView then
			// pops the rest of the order flow.
			getFragmentManager().popBackStack();
		} else if (R.id.ID_BTN_SEE_CODE == view.getId())
		{
			// The detail page goes under the same order back-stack name, so it is cleared with the
			// rest of the flow.
			getFragmentManager().beginTransaction()
					.add(R.id.container, FragmentOrderDetail.create(mOrderId))
					.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
					.commit();
		}
	}
}
