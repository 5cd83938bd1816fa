/*
 * Opens a date picker at a chosen start date and reports the picked day to a listener. newInstance
 * stores the title resource and the start date in the arguments, and onCreateDialog reads them
 * back to build the picker. Unless future dates are allowed, the picker is capped at the current
 * moment. The listener must be set before the user confirms, because onDateSet calls it directly.
 */
package com.soldenix.connect;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog. Its listener and future-date flag are static, so they are shared by all
 * instances and the most recent setter wins.
 */
public class DateDialogFragment extends DialogFragment {

	static Context sContext;
	static Calendar sDate;
	static DateDialogFragmentListener sListener;
	static boolean allowFutureDates;

	public interface DateDialogFragmentListener {
		void dateDialogFragmentDateSet(Calendar date);
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// getInstance starts from the current time, and only year, month and day are replaced,
			// so the time of day stays as it is now. monthOfYear is zero-based, like
			// Calendar.MONTH.
			Calendar selectedDate = Calendar.getInstance();
			selectedDate.set(year, monthOfYear, dayOfMonth);
			sListener.dateDialogFragmentDateSet(selectedDate);
		}
	};

	/**
	 * The title and the date go into the arguments, so a recreated dialog still has them.
	 */
	public static DateDialogFragment newInstance(Context context, int title, Calendar date) {

		DateDialogFragment frag = new DateDialogFragment();
		sContext = context.getApplicationContext();
		sDate = date;

		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putSerializable("date", date);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This is the same Calendar stored by newInstance, so the picker opens on its year, month
		// and day.
		Calendar date = (Calendar) requireArguments().getSerializable("date");
		DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), dateSetListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setTitle(requireArguments().getInt("title"));

		if (!allowFutureDates) {
			// The current time in milliseconds makes today the latest day that can be picked.
			datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		}

		return datePickerDialog;
	}

	public void setDateDialogFragmentListener(DateDialogFragmentListener listener) {
		sListener = listener;
	}

	public void setAllowFutureDates(Boolean value) {
		allowFutureDates = value;
	}
}
