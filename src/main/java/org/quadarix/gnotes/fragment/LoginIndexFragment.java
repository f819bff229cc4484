/*
 * Login start screen. Creating the view points the three action buttons and the domain switch at
 * this fragment's onClick. It also picks the starting domain from the account's server domain,
 * shows it in a TextSwitcher and starts the ChinaRegionDetector check, which destroying the view
 * cancels. Fields and static helpers are package-private, so other classes of the package can
 * reach them. Sign-in and sign-up clicks pass the selected domain to the NameInputCallback set by
 * setLoginListener, and the switch toggles the domain in place.
 */
package org.quadarix.gnotes.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.account.ChinaRegionDetector;

/**
 * First screen of the login: sign in, sign up or use Gmail, on the server domain shown. Where the
 * region check finds China, the user may switch between the global and the China domain. The
 * domain goes on to the sign-in and sign-up screens; the setting gnotes.sync.domain (a system
 * property) names the global domain when a run keeps its own server.
 */
public class LoginIndexFragment extends Fragment implements View.OnClickListener {

    /**
     * Both constants are compared with equals, so only an exact match of the China domain counts
     * as China.
     */
    static final String DOMAIN_GLOBAL = "main-sync.example";
    static final String DOMAIN_CHINA = "cn-sync.example";

    Activity activity;
    NameInputCallback loginListener;
    View domainSwitch;
    TextSwitcher domainTextSwitcher;
    private View loadingView;
    private String domain;

    public static LoginIndexFragment newInstance() {
        return new LoginIndexFragment();
    }

    public final void setLoginListener(NameInputCallback listener) {
        this.loginListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_index, container, false);
        rootView.findViewById(R.id.btn_sign_in).setOnClickListener(this);
        rootView.findViewById(R.id.btn_sign_up).setOnClickListener(this);
        rootView.findViewById(R.id.btn_sign_in_gmail).setOnClickListener(this);
        loadingView = rootView.findViewById(R.id.loading);
        domainSwitch = rootView.findViewById(R.id.domain_switch);
        domainSwitch.setOnClickListener(this);
        domainTextSwitcher = (TextSwitcher) rootView.findViewById(R.id.domain_text_switcher);
        domainTextSwitcher.setFactory(new LoginIndexViewFactory(this));
        String server = GNotesApplication.getInstance().getAccount().getServerDomain();
        // A stored China domain is kept; any other value, including null, starts on the global
        // domain.
        domain = DOMAIN_CHINA.equals(server) ? DOMAIN_CHINA : globalDomain();
        refreshDomainView(this);
        ChinaRegionDetector.getInstance().checkRegion(new LoginIndexAccountListener(this));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling here leaves no region check pending for a view that no longer exists.
        ChinaRegionDetector.getInstance().cancel();
        super.onDestroyView();
    }

    final String getDomain() {
        return domain;
    }

    private static String globalDomain() {
        // The property is read on every call, so a change made while the screen is open applies on
        // the next switch to global; an unset or empty property gives DOMAIN_GLOBAL.
        String domain = System.getProperty("gnotes.sync.domain");
        return TextUtils.isEmpty(domain) ? DOMAIN_GLOBAL : domain;
    }

    static void showLoading(LoginIndexFragment fragment) {
        // This only ever turns loading on; setLoading(fragment, false) hides it.
        setLoading(fragment, true);
    }

    static void setLoading(LoginIndexFragment fragment, boolean loading) {
        // The views are null before onCreateView has run, so early calls here and in
        // refreshDomainView are ignored instead of failing.
        if (fragment.loadingView != null) {
            fragment.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    static void refreshDomainView(LoginIndexFragment fragment) {
        if (fragment.domainTextSwitcher != null) {
            fragment.domainTextSwitcher.setText(fragment.domain);
        }
    }

    @Override
    public void onClick(View view) {
        // Without a listener every click is ignored, the domain switch included.
        if (loginListener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_sign_in:
                loginListener.onNameConfirmed(getDomain());
                break;
            case R.id.btn_sign_up:
                loginListener.onNameChanged(getDomain());
                break;
            case R.id.btn_sign_in_gmail:
                loginListener.onDismiss();
                break;
            case R.id.domain_switch:
                // Toggle: China goes to the global domain and anything else goes to China, so with
                // the property set to X the sequence is X, China, X.
                domain = DOMAIN_CHINA.equals(domain) ? globalDomain() : DOMAIN_CHINA;
                refreshDomainView(this);
                break;
            default:
                break;
        }
    }
}
