/*
 * Lists parts for multiple choice, marking each chosen row with a check drawable. Tapping a row
 * flips its choice, and a bound part carries the same state to every part sharing its bind type.
 * The choices are written onto the PartInfo objects themselves, which the caller also holds
 * through the list it passed in. The Finish button tells the IPartChoosed listener, and any click
 * then pops this page.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;

import java.util.ArrayList;
import java.util.List;

public class FragmentChoosePart extends BaseFragment implements IAdapterList, AdapterView.OnItemClickListener,
		View.OnClickListener
{
	/**
	 * Must be an ArrayList of PartInfo items, since onCreateView casts it and the click handler
	 * casts each element.
	 */
	private List<IAdapterItem> mPartList;
	private IPartChoosed mListense;
	
	public static FragmentChoosePart create( IPartChoosed listense, List<IAdapterItem> partList )
	{
		FragmentChoosePart fragment = new FragmentChoosePart();
		
		fragment.mListense = listense;
		fragment.mPartList = partList;
		
		return fragment;
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = inflater.inflate(R.layout.fragment_comm_listview, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.ID_LIST_VIEW);
		AdapterList adapter = new AdapterList(this, 1);
		listView.setAdapter(adapter);
		// The adapter is given the caller's list, so rows show the choice state already stored on
		// each PartInfo.
		adapter.setDataList((ArrayList<IAdapterItem>) mPartList);
		listView.setOnItemClickListener(this);
		
		TextView txtView = (TextView) rootView.findViewById(R.id.ID_TXT_TITLE);
		txtView.setText(R.string.more_title);
		
		Button button = (Button) rootView.findViewById(R.id.ID_BTN_RIGHT);
		button.setText(R.string.finish);
		button.setOnClickListener(this);
		button.setVisibility(View.VISIBLE);
		
		return rootView;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public View onItemChanged( int position, View convertView, ViewGroup parent )
	{
		ListView listView = (ListView) parent;
		// A plain ListView here has no header wrapper, so getAdapter returns the AdapterList
		// directly.
		AdapterList adapter = (AdapterList) listView.getAdapter();
		RequestResult.PartInfo item = (RequestResult.PartInfo) adapter.getItem(position);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		if( convertView == null )
			convertView = inflater.inflate(R.layout.item_list_one_text, null, false);
		TextView txtView = (TextView) convertView;
		txtView.setText(item.bmwName);
		
		// Chosen parts show the check drawable on the right; a recycled row has it cleared
		// otherwise.
		if( item.bmwChoosed )
		{
			txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.righthuang, 0);
		}
		else
		{
			txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		return convertView;
	}
	
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		ListView listView = (ListView) parent;
		AdapterList adapter = (AdapterList) listView.getAdapter();
		RequestResult.PartInfo partInfo = (RequestResult.PartInfo) adapter.getItem(position);
		partInfo.bmwChoosed = !partInfo.bmwChoosed;
		// Only a part with a non-empty bind type and bmwBinded equal to 1 spreads its new state;
		// e.g. tapping part A to choose it, where A and B share bind type "x", also chooses B, and
		// tapping A again clears both.
		if( partInfo.bmwBindType != null && partInfo.bmwBindType.length() > 0 && 1 == partInfo.bmwBinded )
		{
			for( IAdapterItem item : mPartList )
			{
				RequestResult.PartInfo tempPart = (RequestResult.PartInfo) item;
				if( tempPart.bmwBindType != null && partInfo.bmwBindType.compareTo(tempPart.bmwBindType) == 0 )
					tempPart.bmwChoosed = partInfo.bmwChoosed;
			}
		}
		// One refresh redraws the tapped row and any bound rows changed above.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick( View view )
	{
		// The listener runs only for the Finish button and when one was given; the page is popped
		// on every click.
		if( R.id.ID_BTN_RIGHT == view.getId() && mListense != null )
			mListense.onPartChoosed();
		
		getFragmentManager().popBackStack();
	}
	
	public interface IPartChoosed
	{
		public void onPartChoosed();
	};
}
