/*
 * Full-screen browser for the photos of one note. onCreate finds the attachment named by the
 * intent's file_id and loads every photo of its note into the pager at that photo's position. It
 * fills addressCache from stored descriptions or from background geocoding. Listener classes in
 * this package work on the package-private fields directly, showing addresses in a bottom bar
 * moved by two animators.
 */
package org.quadarix.gnotes.imagebrowser;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.location.GeocodeTask;
import org.quadarix.gnotes.util.CommonUtils;

public class ExpandImageActivity extends CommonActivity implements ImageFragmentHost {

    GNotesApplication app;
    ImagePagerAdapter pagerAdapter;
    ImageViewPager imagePager;
    boolean resultChanged = false;

    /**
     * Maps an image's localPath to its formatted address; filled here from descriptions and by
     * AddressLoadListener as geocoding completes.
     */
    Map<String, String> addressCache = new HashMap<String, String>();
    LinearLayout bottomLayout;
    TextView addressView;
    Animator showBottomAnimator;
    Animator hideBottomAnimator;
    /**
     * Created on the UI thread, so the delayed ClearAddressRunnable posted by PageChangeListener
     * runs there too.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setTheme(R.style.Theme_GNotes_Dark_NoActionBar);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.expandimage);
        app = (GNotesApplication) getApplication();
        bottomLayout = (LinearLayout) findViewById(R.id.image_bottom_layout);
        addressView = (TextView) findViewById(R.id.image_address);

        imagePager = (ImageViewPager) findViewById(R.id.imageViewPager);
        pagerAdapter = new ImagePagerAdapter(this, getSupportFragmentManager());
        imagePager.setAdapter(pagerAdapter);
        imagePager.setPageListener(new PageChangeListener(this));

        Toolbar toolbar = (Toolbar) super.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
            toolbar.findViewById(R.id.delete_btn).setOnClickListener(new DeleteClickListener(this));
            toolbar.findViewById(R.id.rotate_btn).setOnClickListener(new RotateClickListener(this));
        }

        // The bar slides between a 100-pixel offset and its laid-out position; visibility changes
        // are left to the animator listeners.
        showBottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 100f, 0);
        hideBottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, 100);

        showBottomAnimator.addListener(new ShowAnimatorListener(this));

        hideBottomAnimator.addListener(new HideAnimatorListener(this));


        Intent intent = getIntent();
        if (intent != null) {
            long imageId = intent.getLongExtra("file_id", 0);
            final Attachment2 image = Attachment2.findById(imageId, app.getDatabase());

            if (image != null) {
                if (image.fileType == Constants.FileType.PHOTO) {
                    final ArrayList<Attachment2> images = (ArrayList<Attachment2>) Attachment2.listPhotosByNote(image.noteId,
                            app.getAccountId(), app.getDatabase());
                    // Stays 0 when the opened attachment is not in the list, so the first photo is
                    // shown.
                    int selectIndex = 0;
                    for (int i = 0, j = images.size(); i < j; i++) {
                        Attachment2 item = images.get(i);
                        if (item.attachmentId == image.attachmentId) {
                            selectIndex = i;
                        }
                        // The address is read from the description's formatted_address key; an
                        // empty result starts a GeocodeTask whose listener fills the cache later.
                        String address = CommonUtils.getJsonValue(item.description, "formatted_address");
                        if (TextUtils.isEmpty(address)) {
                            GeocodeTask task = new GeocodeTask(this, item, app.getDatabase(), new AddressLoadListener(this));
                            task.execute();
                        } else {
                            addressCache.put(item.localPath, address);
                        }
                    }

                    pagerAdapter.setItems(images);
                    imagePager.setCurrentItem(selectIndex);
                }
            } else {
                // An unknown id shows a short toast and closes at once.
                Toast.makeText(getBaseContext(), R.string.image_browser_not_found, Toast.LENGTH_SHORT).show();
                finishBrowsing();
            }

        }
    }

    /**
     * Closes with a fade; the result is set only after a deletion, otherwise the caller gets the
     * activity's default result.
     */
    final void finishBrowsing() {
        if (resultChanged) {
            super.setResult(RESULT_OK);
        }
        super.finish();
        super.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats of a held back key fall through to super; the first press closes through
        // finishBrowsing for the fade and result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finishBrowsing();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void refresh() {
        // Toggles the bottom bar: a visible bar hides and a hidden one shows, but with empty
        // address text nothing moves.
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            if (!"".equals(addressView.getText().toString())) {
                hideBottomAnimator.start();
            }
        } else {
            if (!"".equals(addressView.getText().toString())) {
                showBottomAnimator.start();
            }
        }
    }

    @Override
    public final Attachment2 getImage(long id) {
        // Fragments resolve their id through the adapter's current list, so an image deleted from
        // it yields null.
        return pagerAdapter.findItemById(id);
    }

}
