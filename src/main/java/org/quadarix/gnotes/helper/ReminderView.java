/*
 * Drives the reminder bar of a note screen. It finds the bar's views in the activity once, and
 * bindReminder fills in the date text and day count and colours the bar. Colours depend on three
 * states, no reminder, overdue and upcoming, each with one variant for theme 1 and another for any
 * other theme. Clicks anywhere on the top layout go to a ReminderBarClickListener that receives
 * this view.
 */
package org.quadarix.gnotes.helper;

import android.app.Activity;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.sql.Date;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.TimeFormatHelper;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.IconTextView;

public final class ReminderView {
	private View backgroundView;
	private IconTextView reminderIcon;
	private TextView descriptionView;
	private TextView timeLeftView;
	NotifyDoneListener listener;
	private Activity activity;

	/**
	 * The activity's layout must hold bg_view, description, reminder_icon, time_left and
	 * detail_top_layout. A missing top layout fails right here, and the others fail when
	 * bindReminder runs.
	 */
	public ReminderView(Activity activity, NotifyDoneListener listener) {
		this.activity = activity;
		this.listener = listener;
		backgroundView = activity.findViewById(R.id.bg_view);
		descriptionView = (TextView) activity.findViewById(R.id.description);
		reminderIcon = (IconTextView) activity.findViewById(R.id.reminder_icon);
		timeLeftView = (TextView) activity.findViewById(R.id.time_left);

		activity.findViewById(R.id.detail_top_layout).setOnClickListener(new ReminderBarClickListener(this));

	}

	/**
	 * time is in epoch milliseconds. A value of 0 means no reminder: the prompt text is shown and
	 * the day count is hidden.
	 */
	public final void bindReminder(long time) {
		Resources resources = GNotesApplication.getInstance().getResources();

		if (time != 0) {
			Date reminder = new Date(time);
			StringBuilder sb = new StringBuilder();

			// The description reads date, weekday and time, separated by two spaces, with the time
			// pattern from TimeFormatHelper.
			sb.append(DateFormat.getDateFormat(GNotesApplication.getInstance()).format(time)).append("  ")
					.append(DateTimeUtils.getWeekdayName(reminder)).append("  ")
					.append(DateTimeUtils.formatDateWithPattern(reminder, TimeFormatHelper.getTimeFormatPattern()));

			StringBuilder sb2 = new StringBuilder();
			int daysFromToday = DateTimeUtils.daysFromToday(reminder);

			// Past days use the day_ago plural with the count made positive, so -3 is shown as 3.
			// Today gets its own string, and future days use day_left.
			if (daysFromToday < 0) {
				sb2.append(resources.getQuantityString(R.plurals.day_ago, -daysFromToday, -daysFromToday));
			} else if (daysFromToday == 0) {
				sb2.append(resources.getString(R.string.today));
			} else {
				sb2.append(resources.getQuantityString(R.plurals.day_left, daysFromToday, daysFromToday));
			}

			descriptionView.setText(sb);
			timeLeftView.setText(sb2);
			timeLeftView.setVisibility(View.VISIBLE);
		} else {
			descriptionView.setText(R.string.detail_set_reminder);
			timeLeftView.setText("");
			timeLeftView.setVisibility(View.GONE);
		}

		// Colours come from the activity's resources, while the texts above come from the
		// application's.
		Resources r = activity.getResources();

		int theme = PreferenceStore.getInstance().getTheme();
		// With no reminder, the bar uses muted colours. In the non-dark theme the light gray
		// background is drawn at 0.08 alpha and the description at 0.54.
		if (time == 0) {
			if (theme == 1) {
				ViewUtils.setBackgroundColor(backgroundView, r.getColor(R.color.reminder_bar_bg_color_dark));
				backgroundView.setAlpha(1f);

				reminderIcon.setTextColor(r.getColor(R.color.white_alpha_40));
				descriptionView.setTextColor(r.getColor(R.color.white_alpha_40));
			} else {
				ViewUtils.setBackgroundColor(backgroundView, r.getColor(R.color.gray_reminder_bar_light));
				backgroundView.setAlpha(0.08f);

				reminderIcon.setTextColor(r.getColor(R.color.gray_reminder_bar_light_alpha_40));
				descriptionView.setTextColor(r.getColor(R.color.gray_reminder_bar_light));
				descriptionView.setAlpha(0.54f);
			}
		} else {
			// The day count is worked out again from time. A negative count means overdue and gets
			// red. Zero or more gets green in theme 1 and the theme accent otherwise.
			int daysFromToday = DateTimeUtils.daysFromToday(new Date(time));
			if (daysFromToday < 0) {
				// overdue
				if (theme == 1) {
					ViewUtils.setBackgroundColor(backgroundView, r.getColor(R.color.reminder_bar_bg_color_dark));
					backgroundView.setAlpha(1);

					reminderIcon.setTextColor(r.getColor(R.color.red_reminder_bar_dark));
					descriptionView.setTextColor(r.getColor(R.color.red_reminder_bar_dark));
					descriptionView.setAlpha(1);
					timeLeftView.setTextColor(r.getColor(R.color.red_reminder_bar_dark));
					timeLeftView.setAlpha(0.6f);
				} else {
					ViewUtils.setBackgroundColor(backgroundView, r.getColor(R.color.red_reminder_bar_light));
					// In the non-dark themes the background keeps only a 0.16 alpha tint of the
					// text colour, while the text stays fully opaque.
					backgroundView.setAlpha(0.16f);

					reminderIcon.setTextColor(r.getColor(R.color.red_reminder_bar_light));
					descriptionView.setTextColor(r.getColor(R.color.red_reminder_bar_light));
					descriptionView.setAlpha(1);
					timeLeftView.setTextColor(r.getColor(R.color.red_reminder_bar_light));
					timeLeftView.setAlpha(0.6f);
				}
			} else {
				// normal
				if (theme == 1) {
					ViewUtils.setBackgroundColor(backgroundView, r.getColor(R.color.reminder_bar_bg_color_dark));
					backgroundView.setAlpha(1);

					reminderIcon.setTextColor(r.getColor(R.color.green_reminder_bar_dark));
					descriptionView.setTextColor(r.getColor(R.color.green_reminder_bar_dark));
					descriptionView.setAlpha(1);
					timeLeftView.setTextColor(r.getColor(R.color.green_reminder_bar_dark));
					timeLeftView.setAlpha(0.6f);
				} else {
					ViewUtils.setBackgroundColor(backgroundView, ThemeHelper.getColorAccent(activity));
					backgroundView.setAlpha(0.16f);

					reminderIcon.setTextColor(ThemeHelper.getColorAccent(activity));
					reminderIcon.setAlpha(1f);
					descriptionView.setTextColor(ThemeHelper.getColorAccent(activity));
					descriptionView.setAlpha(1);
					timeLeftView.setTextColor(ThemeHelper.getColorAccent(activity));
					timeLeftView.setAlpha(0.6f);
				}
			}
		}
	}
}
