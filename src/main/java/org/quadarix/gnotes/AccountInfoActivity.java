/*
 * Shows the account screen: user name, last sync time, avatar and an upgrade row, plus actions to
 * change the avatar, open the layout_to_gnotes target, upgrade, or sign out after confirmation.
 * onCreate binds views and listeners once. onResume rereads account, sync and Pro state each time
 * the screen comes back, so changes made elsewhere appear. Avatar picking is delegated to
 * AvatarManager, which gets its activity results through onActivityResult and is given
 * accountListener as its callback.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.account.AccountManager2;
import org.quadarix.gnotes.account.avatar.AvatarCallback;
import org.quadarix.gnotes.account.avatar.AvatarManager;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.service.UserProStore;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.util.DateFormatUtils;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.gnotes.image.ImageLoader;
import org.quadarix.widget.GNotesDialog;
import com.makeramen.roundedimageview.RoundedImageView;

public class AccountInfoActivity extends CommonActivity implements
		View.OnClickListener {
	AccountManager2 accountManager;
	RoundedImageView avatarView;

	private TextView emailSummary;
	private TextView emailTitle;
	private TextView upgradeSummary;
	private TextView upgradeTitle;
	private UserProStore avatarPathResolver;
	/**
	 * Bound to this activity at construction and handed to avatarPicker at the end of onCreate.
	 */
	private AvatarCallback accountListener = new AccountAvatarCallback(this);
	private TextView syncTimeSummary;
	private AvatarManager avatarPicker;
	private View gnotesLayout;
	private View upgradeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated layout
		// picks it up.
		ThemeHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info);
		accountManager = GNotesApplication.getInstance().getAccount();
		avatarPathResolver = new UserProStore();

		avatarView = (RoundedImageView) findViewById(R.id.avatar);
		emailSummary = (TextView) findViewById(R.id.email_summary);
		emailTitle = (TextView) findViewById(R.id.email_title);
		syncTimeSummary = (TextView) findViewById(R.id.summary_sync_time);
		gnotesLayout = findViewById(R.id.layout_to_gnotes);

		upgradeTitle = (TextView) findViewById(R.id.title_upgrade);
		upgradeSummary = (TextView) findViewById(R.id.summary_upgrade);
		// The avatar row responds to taps only for a logged-in account; otherwise it has no
		// listener.
		if (accountManager.isLoggedIn()) {
			findViewById(R.id.layout_avatar).setOnClickListener(this);
			emailTitle.setText(R.string.gnotes_account);
		}
		gnotesLayout.setOnClickListener(this);
		final AppCompatButton signOut = (AppCompatButton) findViewById(R.id.sign_out_btn);
		signOut.setOnClickListener(this);

		ViewUtils.setButtonBackground(signOut,
				ThemeHelper.getLoginButtonColor(this));

		upgradeLayout = findViewById(R.id.layout_upgrade);
		upgradeLayout.setOnClickListener(this);

		Toolbar bar = (Toolbar) findViewById(R.id.toolbar);
		bar.setTitle(R.string.personal_center_title);
		bar.setNavigationOnClickListener(new AccountInfoFinishListener(this));

		avatarPicker = new AvatarManager(this);
		avatarPicker.setCallback(accountListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged-in accounts hide the layout_to_gnotes row; this method never makes it visible
		// again.
		if (accountManager.isLoggedIn()) {
			gnotesLayout.setVisibility(View.GONE);
		}
		// This assumes getCurrentUser does not return null, because userName is read directly.
		User user = accountManager.getCurrentUser();
		emailSummary.setText(user.userName);
		long time = accountManager.getSyncTime();
		// A sync time of zero or below means no sync has happened. Otherwise the date and time
		// parts are joined with a single space.
		if (time <= 0) {
			syncTimeSummary.setText(R.string.account_info_never_synced);
		} else {
			syncTimeSummary.setText(DateTimeUtils.formatDateSmart(new Date(time)) + " "
					+ DateTimeUtils.formatTime(this, new Date(time)));
		}
		// With a sync account the upgrade row is hidden. Otherwise, when isSubscriptionExpired
		// returns true, the row shows the Pro title and a billing date formatted from
		// getRemainingDays; if it returns false, the row shows the upgrade prompt with no summary.
		if (accountManager.hasSyncAccount()) {
			upgradeLayout.setVisibility(View.GONE);
		} else {
			upgradeLayout.setVisibility(View.VISIBLE);
			if (ProState.getInstance().isSubscriptionExpired()) {
				upgradeTitle.setText(R.string.my_pro_account);
				upgradeSummary.setVisibility(View.VISIBLE);
				upgradeSummary.setText(getString(R.string.next_billing_date,
						DateFormatUtils.formatDate(ProState.getInstance().getRemainingDays())));
			} else {
				upgradeTitle.setText(R.string.upgrade_pro);
				upgradeSummary.setVisibility(View.GONE);
			}
		}
		// A non-empty user code for the account is loaded as an image URL; an empty one falls back
		// to the avatar that AvatarManager shows.
		String code = avatarPathResolver.getUserCode(accountManager
				.getAccountId());
		if (TextUtils.isEmpty(code)) {
			avatarPicker.showAvatar(avatarView);
		} else {
			ImageLoader.displayUrl(code, avatarView);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result is passed to AvatarManager so it can handle results from activities it
		// started.
		avatarPicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_avatar:
			avatarPicker.showPickerDialog();
			break;
		case R.id.layout_to_gnotes:
			ActivityUtils.openGnotesSite(this);
			break;
		case R.id.layout_upgrade:
			ActivityUtils.startUpgrade(this, "setting");
			break;
		case R.id.sign_out_btn:

			// Sign-out runs only from the OK button; its listener also receives the dialog.
			GNotesDialog signoutDialog = new GNotesDialog(this);
			signoutDialog.setTitle(R.string.sign_out);
			signoutDialog.setMessage(R.string.singin_out_message);
			signoutDialog.setNegativeButton(android.R.string.cancel, null);
			signoutDialog.setPositiveButton(android.R.string.ok,
					new SignOutClickListener(this, signoutDialog));
			signoutDialog.show();
			break;
		}
	}
}
