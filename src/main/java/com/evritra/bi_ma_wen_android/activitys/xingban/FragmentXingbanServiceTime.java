/*
 * Dialog for picking an order's service date and time, no earlier than two days from now at 09:00.
 * onCreateView puts that minimum into mDateTime, shows it as text and sets both pickers. The
 * change listeners push the pickers back when the hour is outside 9–20 or the date falls before
 * the minimum. The finish button checks the combined choice against mDateTime. A valid choice is
 * formatted, handed to a listener and the dialog closes.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evritra.bi_ma_wen_android.R;

import java.util.Calendar;

public class FragmentXingbanServiceTime extends DialogFragment
									implements View.OnClickListener,
											   TimePicker.OnTimeChangedListener,
											   DatePicker.OnDateChangedListener {
	
	/**
	 * Set only through create and not restored if the system recreates the fragment; onClick then
	 * falls back to the parent fragment or the activity.
	 */
	private ITimeChangedListener mListener;
	/**
	 * Earliest allowed time until finish, when it is overwritten with the accepted choice.
	 */
	private Calendar mDateTime;
	
	public interface ITimeChangedListener {
		void onTimeChanged(String date);
	}
	
	public static FragmentXingbanServiceTime create(ITimeChangedListener event) {
		FragmentXingbanServiceTime fragment = new FragmentXingbanServiceTime();
		fragment.mListener = event;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Load layout
		View rootView = inflater.inflate(R.layout.fragment_service_time, container, false);
		// Set title
		((TextView) rootView.findViewById(R.id.ID_TXT_TITLE)) .setText(R.string.xingban_service_time);
		// Xingban default service time
		TextView txtInfo = (TextView) rootView.findViewById(R.id.ID_TXT_INFO);
		// Default time
		mDateTime = Calendar.getInstance();
		// Example: created at 14:37 on the 10th, the minimum becomes the 12th at 09:00, keeping
		// the current seconds and milliseconds.
		mDateTime.add(Calendar.DATE, 2);
		mDateTime.set(Calendar.HOUR_OF_DAY, 9);
		mDateTime.set(Calendar.MINUTE, 0);
		txtInfo.setText(String.format("%s%d月%d日%d%s",
			        getString(R.string.xingban_service_time_1),
			        mDateTime.get(Calendar.MONTH) + 1,
			        mDateTime.get(Calendar.DAY_OF_MONTH),
			        mDateTime.get(Calendar.HOUR_OF_DAY),
			        getString(R.string.xingban_service_time_2)));
		// Xingban default service time
		TimePicker timePick = (TimePicker) rootView.findViewById(R.id.ID_PICK_TIME);
		timePick.setIs24HourView(true);
		timePick.setCurrentHour(mDateTime.get(Calendar.HOUR_OF_DAY));
		// Minute starts at 0 + 20, so the time picker opens on 09:20, which is after the minimum.
		timePick.setCurrentMinute(mDateTime.get(Calendar.MINUTE) + 20);
		timePick.setOnTimeChangedListener(this);
		// Xingban default service date
		DatePicker datePick = (DatePicker) rootView.findViewById(R.id.ID_PICK_DATE);
		datePick.init(mDateTime.get(Calendar.YEAR), mDateTime.get(Calendar.MONTH), mDateTime.get(Calendar.DAY_OF_MONTH), this);
		// Finish click
		rootView.findViewById(R.id.ID_BTN_FINISH).setOnClickListener(this);
		// OK
		return rootView;
	}

	@Override
	public void onClick(View v) {
		View rootView = getView();
		if (R.id.ID_BTN_FINISH == v.getId()) {
			// Time date
			TimePicker timePick = (TimePicker) rootView.findViewById(R.id.ID_PICK_TIME);
			DatePicker datePick = (DatePicker) rootView.findViewById(R.id.ID_PICK_DATE);
			Calendar tempDateTime = Calendar.getInstance();
			// Seconds and milliseconds come from the current clock, not from the pickers.
			tempDateTime.set(datePick.getYear(), datePick.getMonth(), datePick.getDayOfMonth(), timePick.getCurrentHour(), timePick.getCurrentMinute());
			// Is before time?
			if (tempDateTime.before(mDateTime)) {
				Toast.makeText(getActivity(), String.format("%s%d月%d日%d%s",
						        getString(R.string.xingban_service_time_1),
						        mDateTime.get(Calendar.MONTH) + 1,
						        mDateTime.get(Calendar.DAY_OF_MONTH),
						        mDateTime.get(Calendar.HOUR_OF_DAY),
						        getString(R.string.xingban_service_time_2)),
						        Toast.LENGTH_SHORT).show();
			} else {
				// Set time
				mDateTime.set(datePick.getYear(), datePick.getMonth(), datePick.getDayOfMonth(), timePick.getCurrentHour(), timePick.getCurrentMinute());
				ITimeChangedListener listener = mListener;
				// Lookup order is the listener from create, then the parent fragment, then the
				// activity; with none found the choice is dropped but the dialog still closes.
				if (listener == null && getParentFragment() instanceof ITimeChangedListener) {
					listener = (ITimeChangedListener) getParentFragment();
				}
				if (listener == null && getActivity() instanceof ITimeChangedListener) {
					listener = (ITimeChangedListener) getActivity();
				}
				if (listener != null) {
					// Formats as ISO date then 24-hour time, in the shape yyyy-MM-dd HH:mm.
					listener.onTimeChanged(String.format("%tF %<tR", mDateTime));
				}
				// Dismiss
				dismiss();
			}
		}
	}

	@Override
	public void onTimeChanged(TimePicker  view, int hourOfDay, int minute) {
		// Hours 9 to 20 inclusive are allowed; an hour of 8 or 21 snaps the picker back to 09:00,
		// and the callback this fires again sees hour 9, which passes.
		if (9 > hourOfDay || 20 < hourOfDay) {
			// Reset
			TimePicker timePick = (TimePicker) getView().findViewById(R.id.ID_PICK_TIME);
			timePick.setCurrentHour(9);
			timePick.setCurrentMinute(0);
		}
	}

	@Override
	public void onDateChanged(final DatePicker  view, int year, int monthOfYear, int dayOfMonth) {
		Calendar tempDate = Calendar.getInstance();
		// Uses mDateTime's hour and minute plus 10 seconds, so choosing the minimum date itself
		// compares as later and is accepted; only an earlier day fails.
		tempDate.set(year, monthOfYear, dayOfMonth, mDateTime.get(Calendar.HOUR_OF_DAY), mDateTime.get(Calendar.MINUTE), mDateTime.get(Calendar.SECOND) + 10);
		// disable earlier dates
		if (tempDate.before(mDateTime)) {
			// Reset to the earliest allowed date
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.updateDate(mDateTime.get(Calendar.YEAR), mDateTime.get(Calendar.MONTH), mDateTime.get(Calendar.DAY_OF_MONTH));
				}
			}, 100);
		}
	}
}
