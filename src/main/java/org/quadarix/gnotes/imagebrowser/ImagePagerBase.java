/*
 * Base for a pager adapter whose subclass supplies the pages. It adds a position-to-fragment map,
 * kept in step with the adapter's own instantiate and destroy calls, so getFragment returns the
 * live page at a position.
 */
package org.quadarix.gnotes.imagebrowser;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Fragment pager that remembers the fragment shown at each live position, so the browser can
 * reach the page on screen.
 */
abstract class ImagePagerBase extends FragmentStatePagerAdapter {
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    ImagePagerBase(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Recorded on every instantiation, including when the superclass hands back an existing
        // fragment, so the map holds the latest instance.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass destroys the page, so getFragment stops returning it once
        // teardown starts.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment at the position, or null when the pager holds no page there.
     */
    public final Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
