/*
 * Shows one home-service order and lets the user cancel it. Each load fetches the order with
 * get_order_detail and puts in a detail fragment built for its status. A confirmed cancel sends
 * cancel_order, and on success it sets RESULT_OK and loads the detail again.
 */
package com.evritra.bi_ma_wen_android.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.activitys.xingban.FragmentXingbanOrderDetail;
import com.evritra.bi_ma_wen_android.data.OrderDetailInfo;
import com.evritra.bi_ma_wen_android.http.ApiAsyTask;
import com.evritra.bi_ma_wen_android.http.AsyTask;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

/**
 * 上门订单详情（extra "orderId"）：在自己的 container 里放 FragmentXingbanOrderDetail，底部可取消订单；
 * 取消后结果为 RESULT_OK，ActivityMain 据此(请求码 3)刷新订单列表。
 */
public class OrderDetailActivity extends FragmentActivity implements ApiAsyTask {
	private String mOrderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_bottom);
		mOrderId = getIntent().getStringExtra("orderId");
		// This runs only on a fresh start; after recreation, the fragment manager restores the
		// detail fragment itself.
		if (savedInstanceState == null)
			showDetail();
		findViewById(R.id.ID_BTN_CANCEL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(OrderDetailActivity.this).setTitle(R.string.app_name)
						.setMessage("确定取消该订单吗？")
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The reply reaches onSucess as a code string, with "0" meaning
								// the cancel succeeded.
								new AsyTask(OrderDetailActivity.this).execute("cancel_order", mOrderId);
							}
						}).create().show();
			}
		});
	}

	/** 先取订单状态：待点评的订单在详情里可去评价 */
	private void showDetail() {
		new AsyTask(this).execute("get_order_detail", mOrderId);
	}

	@Override
	public void onSucess(Object obj) {
		if (obj instanceof OrderDetailInfo) {
			// replace is used rather than add, so each reload leaves exactly one detail fragment
			// in the container.
			getSupportFragmentManager().beginTransaction().replace(R.id.container,
					FragmentXingbanOrderDetail.create(mOrderId, ((OrderDetailInfo) obj).getOrderstatus())).commit();
		} else if ("0".equals(obj.toString())) {
			setResult(RESULT_OK);
			Toast.makeText(this, "订单已取消", Toast.LENGTH_SHORT).show();
			// The detail is reloaded so the fragment is rebuilt for the order's new status.
			showDetail();
		} else {
			// Any other reply is read as an error code, with 100 as the conversion default, and
			// its message is shown.
			Toast.makeText(this, KernelManager.getErrorMsg(this, KernelManager.string2Int(obj.toString(), 100)),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onError(int errorCode) {
		Toast.makeText(this, R.string.error_100, Toast.LENGTH_SHORT).show();
	}
}
