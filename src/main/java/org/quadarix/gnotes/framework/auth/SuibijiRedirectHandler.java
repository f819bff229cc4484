/*
 * Reacts to a domain picked in the redirect dialog by writing it into the presenter's model as the
 * account name, then running sign-in again with it.
 */
package org.quadarix.gnotes.framework.auth;

import org.quadarix.gnotes.account.DomainSwitchListener;

final class SuibijiRedirectHandler implements DomainSwitchListener {
    final SignInPresenter presenter;

    SuibijiRedirectHandler(SignInPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onDomainSelected(String domain) {
        presenter.model.setAccountName(domain);
        presenter.signIn();
    }
}
