/*
 * Builds SimpleDateFormat instances whose patterns come from string resources and whose locale
 * comes from the localization manager. The voicemail-play format puts a 12- or 24-hour time
 * pattern, chosen from the device setting, in front of the resource pattern. The report-issue
 * format is fixed to GMT. Each call returns a new formatter.
 */
package com.dortevik.mobile.utilities;

import android.content.Context;
import android.text.format.DateFormat;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager;
import com.dortevik.mobile.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DateUtils {

	private static final String TIME_24_FORMAT = "HH:mm";
	private static final String TIME_12_FORMAT = "h:mm a";
	protected Context mContext;

	public DateUtils(Context context) {
		mContext = context;
	}

	public SimpleDateFormat getDateFormatVmPlayV2() {
		return getDateFormatVmPlayInternal(R.string.date_format_vm_play_v2);
	}

	public SimpleDateFormat getDateFormatForReportIssue() {
		final ILocalizationManager manager = (ILocalizationManager) ServiceManager.getInstance()
				.getManager("localization");
		SimpleDateFormat formatter = new SimpleDateFormat(mContext.getString(R.string.date_format_report_issue),
				manager.getCurrentLocale());
		// Pinned to GMT, unlike the voicemail format, which uses TimeZone.getDefault().
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formatter;
	}

	private SimpleDateFormat getDateFormatVmPlayInternal(int resId) {
		final ILocalizationManager manager = (ILocalizationManager) ServiceManager.getInstance()
				.getManager("localization");

		boolean is24Hour = DateFormat.is24HourFormat(mContext);
		String timeFormat = is24Hour ? TIME_24_FORMAT : TIME_12_FORMAT;
		// On a 24-hour device the result is "HH:mm" followed directly by the resource text, so any
		// separator has to be part of that resource.
		String format = timeFormat + mContext.getString(resId);

		SimpleDateFormat formatter = new SimpleDateFormat(format, manager.getCurrentLocale());
		formatter.setTimeZone(TimeZone.getDefault());

		return formatter;
	}
}
