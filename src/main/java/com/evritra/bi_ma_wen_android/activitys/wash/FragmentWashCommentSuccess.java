/*
 * Shows the screen that follows a submitted review, with a finish button and a share button, and
 * offers a link share to the social timeline as soon as the view is built. Finishing pops the top
 * back-stack entry. When that removes this fragment, onDestroyView unwinds the whole order flow
 * back to the named entry that FragmentWashMySubcriebe pushed.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

/**
 * 点评成功
 * 
 */
public class FragmentWashCommentSuccess extends BaseFragment implements
		View.OnClickListener, DialogInterface.OnDismissListener{
	
	private RequestResult.FreeWashOrder mOrderInfo;
	
	public static FragmentWashCommentSuccess create(RequestResult.FreeWashOrder order){
		FragmentWashCommentSuccess fragment = new FragmentWashCommentSuccess();
		fragment.mOrderInfo = order;
		return fragment;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wash_comment_ok, container, false);
		((TextView) view.findViewById(R.id.ID_TXT_TITLE)).setText(R.string.comment_ok);
		Button btn = (Button) view.findViewById(R.id.ID_BTN_RIGHT);
		btn.setVisibility(View.VISIBLE);
		btn.setText(R.string.finish);
		btn.setOnClickListener(this);
		view.findViewById(R.id.ID_BTN_SHARE).setOnClickListener(this);
		// The share runs once when the view is created, before any tap. If timeline sharing is
		// unsupported, only a short toast appears and nothing is shared.
		if(!KernelManager._GetObject().isWeiXinSupportTimeLine()){
			Toast.makeText(getActivity(), R.string.weixin_not_support, Toast.LENGTH_SHORT).show();
		}else{
			//朋友圈上分享信息
			KernelManager._GetObject().shareWeiXinLinkMessage("http://www.washapp.example/app/weixin/WashFree.aspx",
					getString(R.string.share_title), getString(R.string.share_info), R.drawable.xiche);
		}
		return view;
	}
	
	/**
	 * Popping inclusively removes the back-stack entry named
	 * "com.evritra.bi_ma_wen_android.order_fragmen" and everything above it. The name must match the
	 * one FragmentWashMySubcriebe passes to addToBackStack.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// isRemoving is true only when this fragment itself is leaving. A view torn down while the
		// fragment stays behind another one therefore does not unwind the stack.
		if (isRemoving()) {
			getFragmentManager().popBackStack("com.evritra.bi_ma_wen_android.order_fragmen", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.ID_BTN_RIGHT){
			// Pops just the top entry. Because this fragment is then being removed, onDestroyView
			// afterwards pops the rest of the order flow.
			getFragmentManager().popBackStack();
		}else if(view.getId() == R.id.ID_BTN_SHARE){
			// Same support check and share call as in onCreateView, so a tap repeats the offer
			// made at creation.
			if(!KernelManager._GetObject().isWeiXinSupportTimeLine()){
				Toast.makeText(getActivity(), R.string.weixin_not_support, Toast.LENGTH_SHORT).show();
			}else{
				//朋友圈上分享信息
				KernelManager._GetObject().shareWeiXinLinkMessage("http://www.washapp.example/app/weixin/WashFree.aspx",
						getString(R.string.share_title), getString(R.string.share_info), R.drawable.xiche);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
}
