/*
 * Declares an empty support Fragment with no members of its own.
 */
package org.quadarix.gnotes.fragment;

import android.support.v4.app.Fragment;

public class SignInFragment extends Fragment {
}
