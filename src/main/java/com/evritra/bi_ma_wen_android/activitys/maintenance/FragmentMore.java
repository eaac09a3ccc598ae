/*
 * Lets the user pick service items in two levels: when the view is created it fetches the
 * top-level classes from the server, shows the subclasses of the highlighted class, and collects
 * tapped subclasses in a horizontal strip. Each of the three lists has its own AdapterList that
 * calls back into onItemChanged for row views, and onItemClick routes taps; both tell the lists
 * apart by the parent view id. Selection lives on the data objects through their bmwChoose flags,
 * in mChooseBigClass and in the strip adapter's list. The finish button opens a shop-quote page
 * with the joined part ids when every chosen item has one, and the publish-desire page otherwise.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.BaseFragment;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.kernel.DataPackage;
import com.evritra.bi_ma_wen_android.kernel.DataParse;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.listener.IAdapterList;
import com.evritra.bi_ma_wen_android.views.HorizontalListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentMore extends BaseFragment implements android.view.View.OnClickListener, 
	DialogInterface.OnDismissListener,IAdapterList , AdapterView.OnItemClickListener ,FragmentBaoJiaShops.INeed2PublishDesire
{
	/**
	 * Class id to preselect after loading, set only through create; 0 selects the first class.
	 */
	private int mSelectedTypeId;
	/**
	 * Loading dialog shown while the class list is fetched; its dismissal cancels outstanding
	 * requests through onDismiss.
	 */
	private ProgressDialog mProgressDag;
	/**
	 * Currently highlighted top-level class, whose subClassList feeds the project list; null until
	 * parseProjectsList has picked one.
	 */
	private RequestResult.ProjectClass mChooseBigClass;
	private AsyncHttpClient mHttpClient;
	
	
	static public FragmentMore create(int id)
	{
		FragmentMore fragment=new FragmentMore();
		fragment.mSelectedTypeId=id;
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View result = inflater.inflate(R.layout.fragment_more, container, false);
		mHttpClient=new AsyncHttpClient();
		TextView title=(TextView) result.findViewById(R.id.ID_TXT_TITLE);
		title.setText(R.string.more_title);
		
		Button right_btn=(Button)result.findViewById(R.id.ID_BTN_RIGHT);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText(R.string.finish);
		right_btn.setOnClickListener(this);
		
		
		HorizontalListView hListView=(HorizontalListView) result.findViewById(R.id.ID_LIST_CHOOSE);
		// Passing this fragment as the IAdapterList makes every list ask onItemChanged for its
		// rows, so that method must tell the lists apart by parent id.
		AdapterList adapter=new AdapterList(this,1);
		hListView.setAdapter(adapter);
		hListView.setOnItemClickListener(this);
		
		ListView vListView=(ListView) result.findViewById(R.id.ID_LIST_CLASS);
		adapter=new AdapterList(this,1);
		vListView.setAdapter(adapter);
		vListView.setSelected(true);
		vListView.setOnItemClickListener(this);
		
		vListView=(ListView) result.findViewById(R.id.ID_LIST_PROJECT);
		adapter=new AdapterList(this,1);
		vListView.setAdapter(adapter);
		vListView.setOnItemClickListener(this);
		
		mProgressDag=new ProgressDialog(getActivity());
		mProgressDag.setMessage(getString(R.string.loading));
		mProgressDag.setOnDismissListener(this);
		// Not cancelable, so the loading dialog stays until a response or failure callback
		// dismisses it.
		mProgressDag.setCancelable(false);
		mProgressDag.show();
		
		// The request is built by DataPackage from code 40001 and the not-logged-in token; both
		// callbacks dismiss the dialog first, then either parse the reply or show a generic error
		// toast.
		mHttpClient.post(getActivity(), "https://api.service.example/mobileV3/appjson.ashx",
				DataPackage.getRequestParam(40001, KernelManager._GetObject().getNoLoginedToken()),
				new JsonHttpResponseHandler()
				{
					@Override
			         public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
			         {
						mProgressDag.dismiss();
						parseProjectsList(response);
			        }
		
					@Override
					public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONObject errorResponse)
					{
						mProgressDag.dismiss();
						Toast.makeText(getActivity(), R.string.error_100, Toast.LENGTH_SHORT).show();
					}
		
					@Override
					public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) 
					{
						mProgressDag.dismiss();
						Toast.makeText(getActivity(), R.string.error_100, Toast.LENGTH_SHORT).show();
					}
			   });
		return result;
	}
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		// Cancelling with interruption stops in-flight calls so their callbacks do not run against
		// a view that has gone.
		mProgressDag.dismiss();
		mHttpClient.cancelAllRequests(true);
	}
	
	
	
	/**
	 * DataParse fills the class adapter and returns an error code, where any value above 0 is
	 * shown as a toast and nothing is selected. Otherwise the class whose bmwId equals
	 * mSelectedTypeId is chosen (the loop does not break, so the last match wins), falling back to
	 * the first item; for example id 7 with no class 7 picks item 0. The chosen class is flagged
	 * and its subclasses are loaded into the project list.
	 */
	private void parseProjectsList(JSONObject json)
	{
		View rootView=getView();
		ListView listView=(ListView) rootView.findViewById(R.id.ID_LIST_CLASS);
		AdapterList adapter=(AdapterList) listView.getAdapter();
		int error=DataParse.parseProjectClass(json, adapter);
		if(error>0)
		{
			Toast.makeText(getActivity(), KernelManager.getErrorMsg(getActivity(), error), Toast.LENGTH_SHORT).show();
		}
		else
		{
			
			if(mSelectedTypeId!=0)
			{
				for(IAdapterItem item:adapter.getDataList())
				{
					RequestResult.ProjectClass  c= (RequestResult.ProjectClass) item;
					if(c.bmwId==mSelectedTypeId)
					{
						mChooseBigClass=c;
					}
				}
				if(mChooseBigClass==null)
				{
					mChooseBigClass=(RequestResult.ProjectClass) adapter.getItem(0);
				}
			}
			else
			{
				mChooseBigClass=(RequestResult.ProjectClass) adapter.getItem(0);
			}
		
			// The flag makes setClassItem paint this row white instead of gray.
			mChooseBigClass.bmwChoose=true;
			adapter.notifyDataSetChanged();
			
			listView=(ListView) rootView.findViewById(R.id.ID_LIST_PROJECT);
			adapter=(AdapterList) listView.getAdapter();
			adapter.setDataList(mChooseBigClass.subClassList);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Shows a modal alert with the message for the given error code; any exception while building
	 * or showing it is caught, and then no alert appears.
	 */
	public void networkError(int error)
	{
		try
		{
			AlertDialog.Builder alertBuild=new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(KernelManager.getErrorMsg(getActivity(), error));
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
        	   @Override
        	   public void onClick(DialogInterface dialog, int which) 
        	   {
        		   dialog.dismiss();
        	   }
			 });
			 AlertDialog alert=alertBuild.create();  
			 alert.show();
		}catch(Exception e)
		{
			
		}
	}
	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
		case R.id.ID_BTN_RIGHT:
			finishChooseProject();
			break;
		}	
	}
	
	/**
	 * With an empty strip it only shows an alert. Otherwise it joins the chosen part ids with
	 * commas, so ids "12" and "15" become "12,15", and stops at the first item with a null or
	 * empty part id, which sends the user to the publish-desire page instead. Both pages go on the
	 * back stack under the shared order name that the success screens later pop.
	 */
	private void finishChooseProject()
	{
		HorizontalListView listView=(HorizontalListView) getView().findViewById(R.id.ID_LIST_CHOOSE);
		AdapterList adapter=(AdapterList) listView.getAdapter();
		int CHOOSE_NUM = adapter.getCount();
		if(CHOOSE_NUM==0)
		{
			AlertDialog.Builder alertBuild=new AlertDialog.Builder(getActivity());
			alertBuild.setMessage(R.string.sq_project_null);
			alertBuild.setTitle(R.string.app_name);
			alertBuild.setIcon(R.drawable.ic_launcher);
			alertBuild.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
			AlertDialog alert=alertBuild.create();  
			alert.show();
		}
		else
		{
			boolean allHasPart=true;
			StringBuilder partIdBuff=new StringBuilder();
			for(IAdapterItem item:adapter.getDataList())
			{
				RequestResult.ProjectSubClass subClass=(RequestResult.ProjectSubClass) item;
				if(subClass.bmwPartId==null||subClass.bmwPartId.length()==0)
				{
					allHasPart=false;
					break;
				}
				partIdBuff.append(subClass.bmwPartId).append(',');
			}
			// Drops the trailing comma; the buffer is still empty when the first item already
			// lacks a part id.
			if(partIdBuff.length()>0)
			{
				partIdBuff.deleteCharAt(partIdBuff.length()-1);
			}
			
			if(allHasPart)
			{
				// This fragment is handed over as the INeed2PublishDesire callback, so the shop
				// page can lead back through onWill2PublishDesirePage.
				getFragmentManager().beginTransaction()
				.add(R.id.container, 
						FragmentBaoJiaShops.create(partIdBuff.toString(),this,null))
						.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
						.commit();
			}else
			{
				getFragmentManager().beginTransaction()
				.add(R.id.container, FragmentPublishDesire.create())
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
				.commit();
			}
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		// Only the loading dialog's dismissal cancels requests; other dialogs that use this
		// listener leave them running.
		if(mProgressDag==dialog)
		{
			mHttpClient.cancelAllRequests(true);
		}
	}
	
	/**
	 * Reuses convertView when given; the chosen class gets a white background and every other
	 * class the gray resource color.
	 */
	private View setClassItem(View convertView,IAdapterItem item)
	{
		LayoutInflater inflater=LayoutInflater.from(getActivity());
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.item_list_one_text, null,false);
		}
		RequestResult.ProjectClass prjClass=	(RequestResult.ProjectClass) item;
		TextView txtView=(TextView) convertView.findViewById(R.id.ID_TXT_INFO);
		txtView.setText(prjClass.bmwName);
		if(prjClass.bmwChoose)
		{
			txtView.setBackgroundColor(0xffffffff);
		}
		else
		{
			txtView.setBackgroundColor(getResources().getColor(R.color.backgroud_gray));
		}
		return convertView;
	}
	/**
	 * Builds a strip row that shows only the subclass name.
	 */
	private View setChoosedItem(View convertView,IAdapterItem item)
	{
		LayoutInflater inflater=LayoutInflater.from(getActivity());
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.item_more_list_choosed_text, null,false);
		}
		RequestResult.ProjectSubClass subClass=(RequestResult.ProjectSubClass) item;
		TextView txtView=(TextView) convertView.findViewById(R.id.ID_TXT_INFO);
		txtView.setText(subClass.bmwName);
		return convertView;
	}
	/**
	 * Both branches set the right-hand drawable, so a recycled row never keeps the check mark of a
	 * previous item.
	 */
	private View setProjectItem(View convertView,IAdapterItem item)
	{
		LayoutInflater inflater=LayoutInflater.from(getActivity());
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.item_list_one_text, null,false);
		}
		RequestResult.ProjectSubClass subClass=(RequestResult.ProjectSubClass) item;
		TextView txtView=(TextView) convertView.findViewById(R.id.ID_TXT_INFO);
		txtView.setText(subClass.bmwName);
		if(subClass.bmwChoose)
		{
			txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.righthuang, 0);
		}
		else
		{
			txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,  0);
		}
		return convertView;
	}
	/**
	 * Each list's adapter is read from the parent after casting it to its own list type, and the
	 * row builder is picked by parent id; an unknown id yields null.
	 */
	@Override
	public View onItemChanged(int position, View convertView, ViewGroup parent)
	{
		AdapterList adapter;
		if(R.id.ID_LIST_CHOOSE==parent.getId())
		{
			HorizontalListView listView=(HorizontalListView) parent;
			adapter=(AdapterList) listView.getAdapter();
		}
		else
		{
			ListView listView=(ListView) parent;
			adapter=(AdapterList) listView.getAdapter();
		}
		IAdapterItem item=adapter.getItem(position);
		
		return	parent.getId()==R.id.ID_LIST_CLASS?setClassItem(convertView,item)
				:parent.getId()==R.id.ID_LIST_PROJECT?setProjectItem(convertView,item)
				:parent.getId()==R.id.ID_LIST_CHOOSE?setChoosedItem(convertView,item):null;
	}
	/**
	 * Looks up the tapped item the same way as onItemChanged, then switches the class, toggles a
	 * subclass or removes a strip item depending on which list was tapped.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) 
	{
		AdapterList adapter;
		if(R.id.ID_LIST_CHOOSE==parent.getId())
		{
			HorizontalListView listView=(HorizontalListView) parent;
			adapter=(AdapterList) listView.getAdapter();
		}
		else
		{
			ListView listView=(ListView) parent;
			adapter=(AdapterList) listView.getAdapter();
		}
		IAdapterItem item=adapter.getItem(position);
		
		if(parent.getId()==R.id.ID_LIST_CLASS)
		{
			chooseBigClassItem(item);
		}
		else if(parent.getId()==R.id.ID_LIST_PROJECT)
		{
			chooseSubClassItem(item,view);
		}
		else if(parent.getId()==R.id.ID_LIST_CHOOSE)
		{
			unChooseSubClassItem(item);
		}
	}
	
	/**
	 * Tapping the class already chosen does nothing. Otherwise the flag moves from the old class
	 * to the new one and the project list is swapped to its subclasses; mChooseBigClass must
	 * already be set by parseProjectsList.
	 */
	private void chooseBigClassItem(IAdapterItem item)
	{
		RequestResult.ProjectClass prjClass=	(RequestResult.ProjectClass) item;
		if(!prjClass.bmwChoose)
		{
			View rootView=getView();
			ListView listView=(ListView) rootView.findViewById(R.id.ID_LIST_CLASS);
			AdapterList adapter=(AdapterList) listView.getAdapter();
			
			mChooseBigClass.bmwChoose=false;
			prjClass.bmwChoose=true;
			
			mChooseBigClass=prjClass;
			adapter.notifyDataSetChanged();
			listView=(ListView) rootView.findViewById(R.id.ID_LIST_PROJECT);
			adapter=(AdapterList) listView.getAdapter();
			adapter.setDataList(mChooseBigClass.subClassList);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The tapped row's icon is changed directly so it updates without waiting for a redraw, and
	 * the subclass is added to or removed from the strip. bmwChoose is flipped only after the
	 * branch that read it, and the strip container is shown while it holds items and hidden when
	 * empty.
	 */
	private void chooseSubClassItem(IAdapterItem item,View viewItem)
	{
		View rootView=getView();
		HorizontalListView listView=(HorizontalListView) rootView.findViewById(R.id.ID_LIST_CHOOSE);
		AdapterList adapter=(AdapterList) listView.getAdapter();
		// The tapped row view is taken to be the TextView itself, as laid out by
		// item_list_one_text.
		TextView txtView=(TextView) viewItem;
		RequestResult.ProjectSubClass subClass=(RequestResult.ProjectSubClass) item;
		if(subClass.bmwChoose)
		{
			txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,  0);
			adapter.removeItem(subClass);
		}
		else
		{
			txtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.righthuang,  0);
			adapter.addItem(subClass);
			listView.scrollTo(40000);
		}
		subClass.bmwChoose=!subClass.bmwChoose;
		if(adapter.getCount()>0)
		{
			rootView.findViewById(R.id.ID_LAYOUT_CHOOSE).setVisibility(View.VISIBLE);
		}
		else
		{
			rootView.findViewById(R.id.ID_LAYOUT_CHOOSE).setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Clears the flag and removes the item from the strip, hiding the strip container once it is
	 * empty. The project list is refreshed only when the item belongs to the class on screen,
	 * since its rows redraw their check marks from bmwChoose.
	 */
	private void unChooseSubClassItem(IAdapterItem item)
	{
		View rootView=getView();
		HorizontalListView listView=(HorizontalListView) rootView.findViewById(R.id.ID_LIST_CHOOSE);
		AdapterList adapter=(AdapterList) listView.getAdapter();
		RequestResult.ProjectSubClass subClass=(RequestResult.ProjectSubClass) item;
		subClass.bmwChoose=false;
		adapter.removeItem(item);
		adapter.notifyDataSetChanged();
		if(adapter.getCount()==0)
		{
			rootView.findViewById(R.id.ID_LAYOUT_CHOOSE).setVisibility(View.GONE);
		}
		if(subClass.bmwBigClass==mChooseBigClass)
		{
			ListView vListView=(ListView) rootView.findViewById(R.id.ID_LIST_PROJECT);
			AdapterList adapter1=(AdapterList) vListView.getAdapter();
			adapter1.notifyDataSetChanged();
		}
	}
	
	/**
	 * Called back from the shop page; posting to the view's queue runs the transaction after the
	 * current work has finished, and it pushes the publish-desire page under the shared order
	 * back-stack name.
	 */
	@Override
	public void onWill2PublishDesirePage(List<IAdapterItem> projectList)
	{
		getView().post(new Runnable()
		{
			@Override
			public void run() 
			{
				HorizontalListView listView=(HorizontalListView) getView().findViewById(R.id.ID_LIST_CHOOSE);
				getFragmentManager().beginTransaction()
				.add(R.id.container, FragmentPublishDesire.create())
				.addToBackStack("com.evritra.bi_ma_wen_android.order_fragmen")
				.commit();
			}
		});
	}
}
