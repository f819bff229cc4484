/*
 * One pager page showing a single attachment in a TouchImageView. newInstance stores only the id
 * in the arguments, and onCreate reads it back. onCreateView inflates the view and hooks its
 * updates to an ImageFragmentRefresher, then onActivityCreated asks the hosting activity for the
 * attachment and loads its local file. fitImage and rotateImage forward to the view, and onDestroy
 * cancels pending loading.
 */
package org.quadarix.gnotes.imagebrowser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.imageloader.ImageWorker;
import org.quadarix.gnotes.image.ImageLoader;

public class ImageFragment extends Fragment {

    private long imageId;
    TouchImageView imageView;
    ImageFragmentHost host;

    public ImageFragment() {
    }

    public static ImageFragment newInstance(long imageId) {
        final ImageFragment f = new ImageFragment();

        final Bundle args = new Bundle();
        // Keeping the id in the arguments lets the framework recreate the fragment with the same
        // image.
        args.putLong("image_data_extra", imageId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            imageId = getArguments().getLong("image_data_extra");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate and locate the main ImageView
        final View v = inflater.inflate(R.layout.image_viewpage, null);
        imageView = (TouchImageView) v.findViewById(R.id.touchImageView);
        imageView.setListener(new ImageFragmentRefresher(this));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Load image into ImageView
        if (ExpandImageActivity.class.isInstance(getActivity())) {
            if (getActivity() instanceof ImageFragmentHost) {
                host = (ImageFragmentHost) getActivity();
            }

            // host stays null unless the activity is an ExpandImageActivity implementing
            // ImageFragmentHost, and then no image loads.
            if (host != null) {
                Attachment2 image = host.getImage(imageId);
                // The host returns null for an id no longer in the pager's list, such as after a
                // delete.
                if (image != null) {
                    ImageLoader.displayFile(image.localPath, imageView, new ImageFragmentLoadingListener(this));
                }
            }


        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (imageView != null) {
            // Cancel any pending image work
            ImageWorker.cancelWork(imageView);
            // Clearing the drawable drops the view's reference to the bitmap once the fragment
            // goes away.
            imageView.setImageDrawable(null);
        }
    }

    public final void fitImage() {
        if (imageView != null) {
            imageView.fitImage();
            // Redraws right away with the refitted matrix.
            imageView.invalidate();
        }

    }

    public final void rotateImage() {
        if (imageView != null) {
            imageView.rotate();
        }
    }

}
