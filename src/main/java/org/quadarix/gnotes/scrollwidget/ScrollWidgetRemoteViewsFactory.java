/*
 * Builds the contents of a scrollable notes widget. When the loader delivers a TitledCursor,
 * onLoadComplete styles the header and body by theme, wires the click intents, pushes the frame to
 * AppWidgetManager and signals that the list data changed. The collection service then calls
 * getCount and getViewAt, which read each row through NoteCursorReader and fill one item layout
 * per note. The config field is reloaded on every load and selects the theme, the item layout,
 * which date is shown and whether a content preview appears. Subclasses supply the intents for
 * opening a note, adding a note and opening the list.
 */
package org.quadarix.gnotes.scrollwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.File;
import java.util.Date;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.GNotesDetailActivity;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.note.NoteCursorReader;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.reminder.ReminderHelper;
import org.quadarix.gnotes.scrollwidget.style.WidgetStyle;
import org.quadarix.gnotes.scrollwidget.theme.ThemeRegistry;
import org.quadarix.gnotes.scrollwidget.util.RemoteViewUtils;
import org.quadarix.gnotes.scrollwidget.util.WidgetConfigLoader;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.gnotes.util.ImageUtils;
import org.quadarix.gnotes.util.TextHelper;
import org.quadarix.gnotes.util.ViewUtils;

/**
 * The cursor, widgetId, context, provider and appWidgetManager used below are not declared here
 * and come from ScrollWidgetLoader.
 */
public abstract class ScrollWidgetRemoteViewsFactory<T extends WidgetDataProvider2>
		extends ScrollWidgetLoader implements RemoteViewsService.RemoteViewsFactory {

	/**
	 * Reads one note per cursor row for getViewAt; a single reader is reused for every row.
	 */
	private NoteCursorReader noteItemLoader = new NoteCursorReader();
	private static final String TAG = ScrollWidgetRemoteViewsFactory.class
			.getSimpleName();

	/**
	 * Null until the first load completes. getLoadingView checks for that, while setErrorVisible
	 * and getViewAt expect it to be set.
	 */
	private WidgetStyle config;
	/**
	 * Used only for items dated today. The constructor replaces it with a 24-hour pattern when the
	 * device uses 24-hour time.
	 */
	private String timeFormat = "hh:mm aa";

	public ScrollWidgetRemoteViewsFactory(Context context, int widgetId,
			WidgetDataProvider2 provider) {
		super(context, widgetId, provider);

		if (DateFormat.is24HourFormat(context)) {
			timeFormat = "HH:mm";
		} else {
			timeFormat = "hh:mm aa";
		}
	}

	@Override
	public void onLoadComplete(android.support.v4.content.Loader loader, final Object data) {
		// The title of this cursor becomes the header text further down.
		cursor = (TitledCursor) data;

		// Reread on every load so that theme, folder or style changes from the settings screen
		// take effect. It must be set before setErrorVisible below reads it.
		config = WidgetConfigLoader.loadConfig(widgetId);
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.gnotes_appwidget_scrollable);

		ThemeRegistry.getInstance();
		RemoteViewUtils.setBackgroundResource(rv, R.id.widget_header,
				ThemeRegistry.getHeadBackgroundRes(config.getSortOrder()));
		ThemeRegistry.getInstance();
		rv.setTextColor(R.id.widget_header_text,
				ThemeRegistry.getTextColorPrimaryInverse(config.getSortOrder()));

		ThemeRegistry.getInstance();
		RemoteViewUtils.setColorFilter(rv, R.id.widget_header_add_btn,
				ThemeRegistry.getIconColorPrimaryInverse(config.getSortOrder()));

		ThemeRegistry.getInstance();
		RemoteViewUtils.setColorFilter(
				rv,
				R.id.widget_header_settings_btn,
				ThemeRegistry.getIconColorPrimaryInverse(config.getSortOrder()));
		ThemeRegistry.getInstance();
		RemoteViewUtils.setBackgroundResource(rv, R.id.widget_body_bg,
				ThemeRegistry.getBodyBackgroundRes(config.getSortOrder()));

		Intent intent = new Intent(context, WidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Putting the intent's own URI into its data makes intents for different widget ids
		// compare unequal. Intent equality ignores extras, so without this the system could reuse
		// one widget's list adapter for another widget.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		rv.setRemoteAdapter(R.id.notes_list_view_id, intent);

		// While the adapter reports zero rows, the widget_empty view is shown in place of the
		// list.
		rv.setEmptyView(R.id.notes_list_view_id, R.id.widget_empty);
		ThemeRegistry.getInstance();
		rv.setTextColor(R.id.widget_empty, ThemeRegistry.getTextColorSecondary(
				config.getSortOrder()));

		GNotesApplication application = (GNotesApplication) context
				.getApplicationContext();
		long userId = application.getAccountId();

		// A second, local copy, read only for the account check and folder id below; the field
		// copy styles everything else.
		WidgetStyle config = WidgetConfigLoader.loadConfig(widgetId);

		// If the current user is not matching the widget user, show error
		// message.
		if (userId != config.getUserId()) {
			setErrorVisible(rv, true);
			// This text replaces the generic tip that setErrorVisible just wrote, so these two
			// calls must stay in this order.
			rv.setTextViewText(R.id.widget_error_tip, context.getString(
					R.string.scroll_widget_not_current_user));
		} else {
			userId = config.getUserId();

			long folderId = config.getFolderId();
			PendingIntent pIntent = buildOpenListIntent(folderId);
			rv.setOnClickPendingIntent(R.id.widget_empty, pIntent);
			rv.setOnClickPendingIntent(R.id.header_layout, pIntent);

			// set click intent to open detail activity
			Intent i = new Intent(context, GNotesDetailActivity.class);

			// Rows set only fill-in intents. The system merges each one into this template, so
			// tapping a row opens the detail activity with that row's extras.
			PendingIntent onClickIntent = PendingIntent.getActivity(context, 0,
					i, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setPendingIntentTemplate(R.id.notes_list_view_id, onClickIntent);
			pIntent = buildAddNoteIntent(userId, folderId);
			rv.setOnClickPendingIntent(R.id.widget_header_add_btn, pIntent);

			// set click intent to open config activity
			i = new Intent(context, GNotesScrollWidgetConfiguration.class);
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// The data URI keeps the settings intent distinct per widget. Otherwise
			// FLAG_UPDATE_CURRENT with request code 0 would overwrite another widget's widget-id
			// extra.
			i.setData(Uri.parse(i.toUri(Intent.URI_INTENT_SCHEME)));

			pIntent = PendingIntent
					.getActivity(context, 0, i,
							PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.widget_header_settings_btn, pIntent);

			// A missing or closed cursor, or a cursor without a title, shows the error tip instead
			// of the list.
			if (hasOpenCursor()) {
				String title = cursor.getTitle();
				if (cursor.getTitle() != null) {
					setErrorVisible(rv, false);
					rv.setTextViewText(R.id.widget_header_text, title);
				} else {
					setErrorVisible(rv, true);
				}
			} else {
				setErrorVisible(rv, true);
			}

		}

		appWidgetManager.updateAppWidget(widgetId, rv);
		// This makes the collection service call onDataSetChanged and rebuild its rows from the
		// cursor just stored.
		appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,
				R.id.notes_list_view_id);
	}

	/**
	 * Swaps the list for the error tip, or back. When showing the tip it resets the text to the
	 * generic message, so a caller that wants another message must set it afterward.
	 */
	private void setErrorVisible(RemoteViews views, boolean isVisible) {
		views.setViewVisibility(R.id.widget_content_layout,
				isVisible ? View.GONE : View.VISIBLE);
		views.setViewVisibility(R.id.widget_error_tip,
				isVisible ? View.VISIBLE : View.GONE);
		if (isVisible) {
			ThemeRegistry.getInstance();
			views.setTextColor(R.id.widget_error_tip, ThemeRegistry
					.getTextColorSecondary(config.getSortOrder()));
			views.setTextViewText(R.id.widget_error_tip,
					context.getString(R.string.widget_error_tips));
		}
	}

	@Override
	public void onCreate() {
		AppLog.debug(TAG, "#onCreate(); widgetId: " + widgetId);
	}

	@Override
	public void onDataSetChanged() {

	}

	@Override
	public void onDestroy() {
		AppLog.debug(TAG, "#onDestroy(); widgetId: " + widgetId);
		// Releases the data provider when the system discards this factory.
		if (provider != null) {
			provider.release();
		}
	}

	@Override
	public int getCount() {
		// Returns zero rows while no cursor is open, which lets the empty view show.
		return !hasOpenCursor() ? 0 : cursor.getCount();
	}

	@Override
	public RemoteViews getViewAt(final int position) {
		// A failed move or a null note yields a placeholder row rather than an exception.
		if (hasOpenCursor() && cursor.moveToPosition(position)) {
			// The layout is picked by display style and theme, the same choice getLoadingView
			// makes.
			final RemoteViews item_rv = new RemoteViews(context.getPackageName(),
					RemoteViewUtils.getItemLayout(config.getFontSize(), config.getSortOrder()));

			NoteItem data;

			data = noteItemLoader.readNote(cursor, position);

			if (data == null) {
				return getLoadingView();
			}

			// Reminder icon
			if (ReminderHelper.isReminderSet(data.reminderTime)) {
				item_rv.setViewVisibility(R.id.list_reminder, View.VISIBLE);
				ThemeRegistry.getInstance();
				setBitmapIcon(item_rv, R.id.list_reminder, ThemeRegistry
						.getAccentColor(config.getSortOrder()),
						R.drawable.ic_widget_reminder_mini);
			} else {
				item_rv.setViewVisibility(R.id.list_reminder, View.GONE);
			}

			Date time = null;
			// View modes 1 and 2 date rows by creation time; every other mode uses modification
			// time.
			if (config.getViewMode() == 2 || config.getViewMode() == 1) {
				time = new Date(data.createdTime);
			} else {
				time = new Date(data.modifiedTime);
			}

			// For date
			String d = "";
			// Notes dated today show only the time, such as 14:05 or 02:05 PM. Older notes show
			// the locale's short date.
			if (DateTimeUtils.daysFromToday(time) == 0) {
				d = DateTimeUtils.formatDateWithPattern(time, timeFormat);
			} else {
				java.text.DateFormat df = DateFormat.getDateFormat(context);
				d = df.format(time);
			}
			item_rv.setTextViewText(R.id.list_time, d);
			ThemeRegistry.getInstance();
			item_rv.setTextColor(R.id.list_time, ThemeRegistry
					.getTextColorTertiary(config.getSortOrder()));

			// For Title and content
			int style = config.getFontSize();

			ThemeRegistry.getInstance();
			item_rv.setTextColor(R.id.list_title, ThemeRegistry
					.getTextColorPrimary(config.getSortOrder()));

			// Checklists take their title from the first item. In the abstract style they preview
			// the second and third items on separate lines.
			if (data.kind == Constants.Kind.CHECKLIST) {
				if (data.checklistItems.isEmpty()) {
					item_rv.setTextViewText(R.id.list_title,
							context.getString(R.string.untitled_note));
				} else {
					String title = data.checklistItems.get(0).title;
					if (TextUtils.isEmpty(title)) {
						item_rv.setTextViewText(R.id.list_title,
								context.getString(R.string.untitled_note));
					} else {
						item_rv.setTextViewText(R.id.list_title, title);
					}

					// Style 0 is the abstract style. Style 1 leaves the preview views as the
					// layout defines them.
					if (style == 0) {
						setContentVisible(item_rv, true);
						if (data.checklistItems.size() > 1) {
							ChecklistItem checkItem = data.checklistItems.get(1);
							setChecklistLine(item_rv, R.id.list_content_line1, checkItem);
						}

						if (data.checklistItems.size() > 2) {
							ChecklistItem checkItem = data.checklistItems.get(2);
							setChecklistLine(item_rv, R.id.list_content_line2, checkItem);
						}

						ThemeRegistry.getInstance();
						int color = ThemeRegistry.getTextColorSecondary(config.getSortOrder());
						item_rv.setTextColor(R.id.list_content, color);
						item_rv.setTextColor(R.id.list_content_line1, color);
						item_rv.setTextColor(R.id.list_content_line2, color);
					}
				}
			} else {
				// Plain notes take their title from the content. The content is trimmed, cut to
				// 300 characters, reduced to its first line, and after span conversion cut to 100
				// characters. An empty result falls back to the untitled label.
				String title = data.content;
				String customTitle = "";
				if (!TextUtils.isEmpty(title)) {
					title = title.trim();
					if (title.length() > 300) {
						title = title.substring(0, 300);
					}
					customTitle = Note2.firstLine(title);
					if (!TextUtils.isEmpty(customTitle)) {
						SpannableStringBuilder sb = TextHelper
								.toNameSpannable(customTitle);
						if (sb.length() > 100) {
							sb = sb.delete(100, sb.length());
						}
						customTitle = sb.toString();
					} else {
						customTitle = "";
					}
				}
				if (TextUtils.isEmpty(customTitle)) {
					item_rv.setTextViewText(R.id.list_title,
							context.getString(R.string.untitled_note));
				} else {
					item_rv.setTextViewText(R.id.list_title, customTitle);
				}

				if (style == 0) {
					String content = data.content;
					CharSequence contentText;
					if (TextUtils.isEmpty(content)) {
						contentText = "";
					} else {
						// The preview drops the first line. For example, "Groceries\nmilk\neggs"
						// previews "milk\neggs", while "Groceries\n" leaves nothing, so the title
						// is shown again. Content without a newline is previewed whole.
						if (content.contains("\n")) {
							content = content.substring(content.indexOf("\n") + 1);
						}

						SpannableStringBuilder sb = new SpannableStringBuilder("");
						if (!TextUtils.isEmpty(content)) {
							sb = TextHelper.toNameSpannable(content);
						} else {
							sb.append(customTitle);
						}
						contentText = sb;
					}

					item_rv.setTextViewText(R.id.list_content, contentText);
					ThemeRegistry.getInstance();
					item_rv.setTextColor(R.id.list_content,
							ThemeRegistry.getTextColorSecondary(config.getSortOrder()));
					// Passing false shows the single content view and hides the two checklist
					// lines.
					setContentVisible(item_rv, false);
				}
			}

			setAttachmentIcons(item_rv, data);

			ThemeRegistry.getInstance();
			RemoteViewUtils.setBackgroundResource(item_rv, R.id.divider_bottom,
					ThemeRegistry.getDividerColor(config.getSortOrder()));

			// The row's fill-in intent carries the note's reminderId and is merged into the
			// detail-activity template set in onLoadComplete.
			Intent noteIntent = buildNoteIntent(data.reminderId);
			item_rv.setOnClickFillInIntent(R.id.widget_item_layout, noteIntent);

			return item_rv;

		} else {
			return getLoadingView();
		}
	}

	private static void setBitmapIcon(RemoteViews item_rv, int iconId,
			int color, int imageId) {
		// Tints the drawable to the given color and sets the result on the view as a bitmap.
		Bitmap bitmap = ViewUtils.getTintedBitmap(imageId, color);
		item_rv.setImageViewBitmap(iconId, bitmap);
	}

	private void setChecklistLine(RemoteViews remoteViews, int id,
			ChecklistItem checkItem) {
		if (checkItem == null) {
			return;
		}

		remoteViews.setTextViewText(id, "\u2022 " + checkItem.title);
		// Checked and unchecked items get different colors. Both are the light color resources,
		// whatever theme is selected.
		if (checkItem.checked) {
			remoteViews.setTextColor(id,
					context.getResources()
							.getColor(R.color.textColorPrimaryTint_light));
		} else {
			remoteViews.setTextColor(id,
					context.getResources()
							.getColor(R.color.textColorSecondary_light));
		}
	}

	private static void setContentVisible(RemoteViews remoteViews,
			boolean useMini) {
		// Passing true shows the two checklist lines and hides the content view; false does the
		// opposite. Exactly one of the two forms is visible after the call.
		remoteViews.setViewVisibility(R.id.list_content, useMini ? View.GONE
				: View.VISIBLE);
		remoteViews.setViewVisibility(R.id.list_content_line1, useMini ? View.VISIBLE
				: View.GONE);
		remoteViews.setViewVisibility(R.id.list_content_line2, useMini ? View.VISIBLE
				: View.GONE);
	}

	private void setAttachmentIcons(RemoteViews remoteViews, NoteItem data) {
		boolean hasVideo = false;
		boolean hasAudio = false;
		// For Video, voice paint photo
		if (!data.attachments.isEmpty()) {
			// Only the first attachment can supply the thumbnail, and only when it is a photo,
			// paint or handwriting file. Every attachment is checked for the voice and video
			// icons.
			Attachment2 attachment = data.attachments.get(0);
			if (attachment.fileType == Constants.FileType.PHOTO
					|| attachment.fileType == Constants.FileType.PAINT
					|| attachment.fileType == Constants.FileType.HAND_WRITE) {
				setPictureFromAttachment(remoteViews, attachment);
			} else {
				remoteViews.setViewVisibility(R.id.list_picture, View.GONE);
			}

			for (Attachment2 a : data.attachments) {
				if (a.fileType == Constants.FileType.VOICE) {
					hasAudio = true;
				} else if (a.fileType == Constants.FileType.VIDEO) {
					hasVideo = true;
				}
			}
		} else {
			remoteViews.setViewVisibility(R.id.list_picture, View.GONE);
		}

		if (hasAudio) {
			remoteViews.setViewVisibility(R.id.list_radio, View.VISIBLE);
			ThemeRegistry.getInstance();
			setBitmapIcon(remoteViews, R.id.list_radio,
					ThemeRegistry.getAccentColor(config.getSortOrder()),
					R.drawable.ic_widget_audio_mini);
		} else {
			remoteViews.setViewVisibility(R.id.list_radio, View.GONE);
		}

		if (hasVideo) {
			remoteViews.setViewVisibility(R.id.list_video, View.VISIBLE);
			ThemeRegistry.getInstance();
			setBitmapIcon(remoteViews, R.id.list_video,
					ThemeRegistry.getAccentColor(config.getSortOrder()),
					R.drawable.ic_widget_video_mini);
		} else {
			remoteViews.setViewVisibility(R.id.list_video, View.GONE);
		}
	}

	private boolean setPictureFromAttachment(RemoteViews remoteViews,
			Attachment2 attachment) {
		// A loaded thumbnail overwrites this default image; if none loads, the view is hidden.
		remoteViews.setImageViewResource(R.id.list_picture,
				R.drawable.gridview_default);

		File file = new File(attachment.localPath);
		if (file.exists() && file.isFile()) {
			Bitmap bitmap = null;
			try {
				bitmap = ImageUtils.getThumbnail(context, attachment.localPath,
						attachment.fileType);
				if (bitmap != null) {
					bitmap = ImageUtils.roundCorners(bitmap);
				}
			} catch (OutOfMemoryError e) {
				AppLog.debug(TAG, e.getMessage());
			}

			if (bitmap != null) {
				remoteViews.setImageViewBitmap(R.id.list_picture, bitmap);
				remoteViews.setViewVisibility(R.id.list_picture, View.VISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.list_picture, View.GONE);
			}
		} else {
			remoteViews.setViewVisibility(R.id.list_picture, View.GONE);
		}

		return true;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Before the first load, config is null, so the plain item layout is used.
		if (config == null) {
			return new RemoteViews(context.getPackageName(),
					R.layout.gnotes_scroll_widget_list_item);
		}
		return new RemoteViews(context.getPackageName(),
				RemoteViewUtils.getItemLayout(config.getFontSize(), config.getSortOrder()));
	}

	@Override
	public int getViewTypeCount() {
		// This count must cover every layout that getItemLayout can return for rows and for the
		// loading view.
		return 4;
	}

	@Override
	public long getItemId(int i) {
		// The row position serves as the item id.
		return i;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public final void refresh() {
		super.refresh();
	}

	@Override
	public final void reload() {
		super.reload();
	}

	@Override
	public final void release() {
		AppLog.debug(TAG, "#onDeleted(); widgetId: " + widgetId);
		super.release();
	}

	/**
	 * Builds the fill-in intent for a row, given the note's reminderId as read by
	 * NoteCursorReader.
	 */
	protected abstract Intent buildNoteIntent(long id);

	/**
	 * The header add button launches this intent, built for the widget's account and folder.
	 */
	protected abstract PendingIntent buildAddNoteIntent(long userId, long folderId);

	/**
	 * Taps on the header and on the empty view launch this intent.
	 */
	protected abstract PendingIntent buildOpenListIntent(long folderId);
}
