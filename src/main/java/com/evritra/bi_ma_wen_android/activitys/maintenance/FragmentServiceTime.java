/*
 * Dialog that lets the user pick a service date and time no earlier than a cut-off computed from
 * the current clock. onCreateView computes the cut-off in mDateTime, explains it in the info text
 * and seeds both pickers from it or from the time given to create. The picker callbacks push
 * out-of-range choices back. The finish button accepts a choice only if it is not before
 * mDateTime; it then writes the choice into mDateTime, reports it through the listener and
 * dismisses.
 */
package com.evritra.bi_ma_wen_android.activitys.maintenance;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;

import java.util.Calendar;

public class FragmentServiceTime extends DialogFragment implements View.OnClickListener,
		TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener {

	public interface ITimeChangedListener {
		void onTimeChanged(Calendar dateTime);
	}

	private static final String ARG_TIME = "time";

	/**
	 * Set directly by create; after the fragment is recreated it is null, and onCreateView
	 * recovers it from the target fragment, which only works when the listener was itself a
	 * Fragment.
	 */
	private ITimeChangedListener mListener;
	/**
	 * Earliest acceptable time, fixed in onCreateView; onClick and onDateChanged compare against
	 * it, and onClick overwrites it with the accepted choice.
	 */
	private Calendar mDateTime;

	public static FragmentServiceTime create(ITimeChangedListener listener, Calendar time) {
		FragmentServiceTime fragment = new FragmentServiceTime();
		fragment.mListener = listener;
		Bundle args = new Bundle();
		args.putSerializable(ARG_TIME, time);
		fragment.setArguments(args);
		// Registering the listener as target fragment lets the fragment manager restore the link,
		// since a plain field is not kept across recreation.
		if (listener instanceof Fragment)
			fragment.setTargetFragment((Fragment) listener, 0);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mListener == null)
			mListener = (ITimeChangedListener) getTargetFragment();
		View rootView = inflater.inflate(R.layout.fragment_service_time, container, false);
		TextView txtTitle = (TextView)rootView.findViewById(R.id.ID_TXT_TITLE);
		txtTitle.setText(R.string.service_time);

		TextView txtInfo = (TextView)rootView.findViewById(R.id.ID_TXT_INFO);
		mDateTime = Calendar.getInstance();
		int NOW_HOUR = mDateTime.get(Calendar.HOUR_OF_DAY);
		// From 08:00 to 13:59 the cut-off is now plus 3 h 10 min, so 10:30 gives 13:40; from 14:00
		// to 15:59 it is tomorrow at 9 with the current minutes kept; any other hour, including
		// before 08:00, gives tomorrow at 11.
		if(NOW_HOUR >= 8 && NOW_HOUR < 14){
			mDateTime.add(Calendar.HOUR_OF_DAY, 3);
			mDateTime.add(Calendar.MINUTE, 10);
			txtInfo.setText(R.string.service_time_1);
		}
		else if(NOW_HOUR >= 14 && NOW_HOUR < 16){
			mDateTime.add(Calendar.DAY_OF_MONTH, 1);
			mDateTime.set(Calendar.HOUR_OF_DAY, 9);
			txtInfo.setText(String.format("%s%d月%d日%d%s",
					getString(R.string.service_time_2),
					mDateTime.get(Calendar.MONTH) + 1,
					mDateTime.get(Calendar.DAY_OF_MONTH),
					mDateTime.get(Calendar.HOUR_OF_DAY),
					getString(R.string.service_time_4)));
		}
		else{
			mDateTime.add(Calendar.DAY_OF_MONTH, 1);
			mDateTime.set(Calendar.HOUR_OF_DAY, 11);
			txtInfo.setText(String.format("%s%d月%d日%d%s",
					getString(R.string.service_time_2),
					mDateTime.get(Calendar.MONTH) + 1,
					mDateTime.get(Calendar.DAY_OF_MONTH),
					mDateTime.get(Calendar.HOUR_OF_DAY),
					getString(R.string.service_time_4)));
		}

		// Pickers start 20 minutes after the cut-off (13:40 becomes 14:00) unless the caller's
		// time is at or after the cut-off, in which case that time is shown.
		Calendar shown = (Calendar) mDateTime.clone();
		shown.add(Calendar.MINUTE, 20);
		Calendar given = getArguments() != null ? (Calendar) getArguments().getSerializable(ARG_TIME) : null;
		if (given != null && !given.before(mDateTime)) {
			shown = given;
		}

		TimePicker timePick = (TimePicker) rootView.findViewById(R.id.ID_PICK_TIME);
		timePick.setIs24HourView(true);
		timePick.setCurrentHour(shown.get(Calendar.HOUR_OF_DAY));
		timePick.setCurrentMinute(shown.get(Calendar.MINUTE));
		timePick.setOnTimeChangedListener(this);

		DatePicker datePick = (DatePicker) rootView.findViewById(R.id.ID_PICK_DATE);
		datePick.init(shown.get(Calendar.YEAR),
				shown.get(Calendar.MONTH),
				shown.get(Calendar.DAY_OF_MONTH),
				this);

		rootView.findViewById(R.id.ID_BTN_FINISH).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		View rootView = getView();
		if (R.id.ID_BTN_FINISH == v.getId()) {
			TimePicker timePick = (TimePicker) rootView.findViewById(R.id.ID_PICK_TIME);
			DatePicker datePick = (DatePicker) rootView.findViewById(R.id.ID_PICK_DATE);
			// Seconds and milliseconds stay from the current clock, because set only replaces the
			// year-to-minute fields.
			Calendar tempDateTime = Calendar.getInstance();
			tempDateTime.set(datePick.getYear(), datePick.getMonth(), datePick.getDayOfMonth(),
					timePick.getCurrentHour(), timePick.getCurrentMinute());
			// A choice earlier than the cut-off is refused with a toast naming the cut-off, and
			// the dialog stays open.
			if(tempDateTime.before(mDateTime)){
				Toast.makeText(getActivity(),
						String.format("%s%d月%d日%02d:%02d%s",
								getString(R.string.service_time_2),
								mDateTime.get(Calendar.MONTH) + 1,
								mDateTime.get(Calendar.DAY_OF_MONTH),
								mDateTime.get(Calendar.HOUR_OF_DAY),
								mDateTime.get(Calendar.MINUTE),
								getString(R.string.service_time_4)),
						Toast.LENGTH_SHORT).show();
			}
			else{
				mDateTime.set(datePick.getYear(), datePick.getMonth(), datePick.getDayOfMonth(),
						timePick.getCurrentHour(), timePick.getCurrentMinute());
				if(mListener != null){
					mListener.onTimeChanged(mDateTime);
				}
				dismiss();
			}
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Any hour before 9 or after 17 snaps the picker back to 09:00; the date is not checked
		// here.
		if(hourOfDay < 9 || hourOfDay > 17){
			TimePicker timePick = (TimePicker) getView().findViewById(R.id.ID_PICK_TIME);
			timePick.setCurrentHour(9);
			timePick.setCurrentMinute(0);
		}
	}

	@Override
	public void onDateChanged(final DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		Calendar tempDate = Calendar.getInstance();
		// Using the cut-off's own time plus 10 seconds means picking the cut-off's own day never
		// compares as earlier, so only a strictly earlier date is rejected.
		tempDate.set(year, monthOfYear, dayOfMonth, mDateTime.get(Calendar.HOUR_OF_DAY),
				mDateTime.get(Calendar.MINUTE), mDateTime.get(Calendar.SECOND) + 10);

		if(tempDate.before(mDateTime)) {
			// The reset to the cut-off date runs 100 ms later from the view's message queue
			// instead of inside this change callback.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.updateDate(mDateTime.get(Calendar.YEAR), mDateTime.get(Calendar.MONTH),
							mDateTime.get(Calendar.DATE));
				}
			}, 100);
		}
	}
}
