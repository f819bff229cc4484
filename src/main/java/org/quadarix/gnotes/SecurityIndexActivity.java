/*
 * Lets the user choose between a passcode lock (type 1) and a pattern lock (type 2), then hands
 * the choice to SecurityEditActivity. When that screen returns, this one finishes with a result
 * code based on LockManager's state. selectedType holds the choice and starts at pattern. The
 * radio buttons and their surrounding layouts each set it and uncheck the other radio, which keeps
 * the two choices exclusive.
 */
package org.quadarix.gnotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;

import org.quadarix.widget.LockManager;

public class SecurityIndexActivity extends SherlockActivity {

	private LockManager securityHelper;

	/**
	 * 1 is passcode and 2 is pattern; the listeners assign only these two values.
	 */
	int selectedType = 2;
	RadioButton passcodeRadio, patternRadio;
	View passcodeLayout, patternLayout;
	private Button nextButton;

	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GNotesApplication app = (GNotesApplication) this.getApplication();
		// The application's activity helper runs before super.onCreate.
		app.getActivityHelper().beforeCreate(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.security_setting_index);

		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		View actionBarCustomView = View.inflate(SecurityIndexActivity.this,
				R.layout.title_bar_one_btn, null);

		ImageButton returnButton = (ImageButton) actionBarCustomView
				.findViewById(R.id.title_bar_btn_left);
		// This entry screen shows no back button in its title bar; the user leaves it with the
		// back key.
		returnButton.setVisibility(View.GONE);
		actionBarCustomView.findViewById(R.id.title_bar_btn_left_tint)
				.setVisibility(View.GONE);
		TextView headerTitle = (TextView) actionBarCustomView
				.findViewById(R.id.title_bar_title);
		headerTitle.setText(R.string.set_security_title);

		actionBar.setCustomView(actionBarCustomView, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		securityHelper = new LockManager(this);
		passcodeRadio = (RadioButton) this
				.findViewById(R.id.security_index_checkbox_passcode);
		patternRadio = (RadioButton) this
				.findViewById(R.id.security_index_checkbox_pattern);

		passcodeLayout = this
				.findViewById(R.id.security_index_layout_passcode);
		patternLayout = this.findViewById(R.id.security_index_layout_pattern);

		nextButton = (Button) this.findViewById(R.id.security_index_btn_next);
		patternRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The guard stops re-entry through the other radio's listener: unchecking passcode
				// fires its listener with isChecked false, which changes nothing.
				if (isChecked && selectedType != 2) {
					selectedType = 2;
					passcodeRadio.setChecked(false);
				}
			}
		});

		// The click listener sets the type even when the radio was already checked and the change
		// listener did not fire.
		patternRadio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedType = 2;
				passcodeRadio.setChecked(false);
			}
		});
		passcodeRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked && selectedType != 1) {
					selectedType = 1;
					patternRadio.setChecked(false);
				}
			}
		});

		passcodeRadio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedType = 1;
				patternRadio.setChecked(false);
			}
		});

		// Tapping anywhere on the row selects passcode. Checking the radio here fires its change
		// listener, whose guard does nothing because selectedType is already 1.
		passcodeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedType != 1) {
					selectedType = 1;
					patternRadio.setChecked(false);
					passcodeRadio.setChecked(true);
				}
			}
		});
		patternLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedType != 2) {
					selectedType = 2;
					patternRadio.setChecked(true);
					passcodeRadio.setChecked(false);
				}
			}
		});

		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit screen gets the chosen type under INTENT_NAME_SECURITY_TYPE, plus its
				// own action. onActivityResult matches request code 45057.
				if (selectedType != 0) {
					Intent intent = new Intent(SecurityIndexActivity.this,
							SecurityEditActivity.class);
					intent.setAction("org.quadarix.gnotes.v1.security.set");
					intent.putExtra(CommonConstants.INTENT_NAME_SECURITY_TYPE,
							selectedType);
					startActivityForResult(intent, 45057);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports RESULT_CANCELED before finishing; the key still goes to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch finishes the screen. For 45057 the result is 45060 when LockManager reports
		// security enabled, else 45061. For 45058 it is 45059 when LockManager reports verified,
		// else 45061. Any other request code gives 45061.
		if (requestCode == 45057) {
			if (securityHelper.isSecurityEnabled()) {
				this.setResult(45060);
				this.finish();
			} else {
				this.setResult(45061);
				this.finish();
			}
		} else if (requestCode == 45058) {
			if (securityHelper.isVerified()) {
				this.setResult(45059);
				this.finish();
			} else {
				this.setResult(45061);
				this.finish();
			}
		} else {
			this.setResult(45061);
			this.finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Tracking starts in onStart and stops in onStop, paired for this screen.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
