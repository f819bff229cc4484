/*
 * Draws the account header at the top of the drawer. createViewHolder inflates the user info
 * layout and gives the holder three click listeners, each of which reads this binder's activity.
 * bindView then shows either a sign-in button or the user's name, badge and avatar, depending on
 * the current user from the application account.
 */
package org.quadarix.gnotes.adapter.viewBinder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.holder.AccountHolder;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.service.UserProStore;
import org.quadarix.gnotes.image.ImageLoader;

public final class UserInfoBinder implements ItemBinder {


  /**
   * Package-private so the click listeners in this package can start activities and show dialogs
   * from it.
   */
  Activity activity;
  /**
   * Holds the most recently created holder; each createViewHolder call overwrites it.
   */
  private AccountHolder viewHolder;
  private UserProStore accountHelper;

  public UserInfoBinder(Activity activity) {
    this.activity = activity;
    accountHelper = new UserProStore();
  }

  @Override
  public void bindView(RecyclerView.ViewHolder holder, int pos, Object item,
      ItemClickListener listener, ValueCallback callback) {
    AccountHolder accountHolder = (AccountHolder) holder;
    // The three listeners are cleared and then bindClickListeners is called on the holder, so the
    // listeners left attached are whatever that call sets.
    accountHolder.slideContent.setOnClickListener(null);
    accountHolder.proIcon.setOnClickListener(null);
    accountHolder.signInButton.setOnClickListener(null);
    accountHolder.bindClickListeners();

    User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
    // An unsaved user sees only the sign-in button; the name, badge and avatar are not updated in
    // that case.
    if (user.isUnsaved()) {
      accountHolder.signInButton.setVisibility(View.VISIBLE);
      accountHolder.usernameLayout.setVisibility(View.GONE);
      accountHolder.proIcon.setVisibility(View.GONE);
    } else {
      accountHolder.signInButton.setVisibility(View.GONE);
      accountHolder.usernameLayout.setVisibility(View.VISIBLE);

      accountHolder.email.setText(user.userName);
      // The badge is hidden for users with a remote login; otherwise it is shown with a drawable
      // chosen by the ProState subscription check.
      if (user.hasRemoteLogin()) {
        accountHolder.proIcon.setVisibility(View.GONE);
      } else {
        accountHolder.proIcon.setVisibility(View.VISIBLE);

        if (ProState.getInstance().isSubscriptionExpired()) {
          accountHolder.proIcon.setImageResource(R.drawable.ic_pro_account);
        } else {
          accountHolder.proIcon.setImageResource(R.drawable.ic_normal_account);
        }
      }

      ImageView avatar = accountHolder.avatar;
      long accountId = user.id;
      // The avatar loads only when UserProStore returns a non-empty code for this user id; with a
      // null or empty code the image view is left as it was.
      String gravatarCode = accountHelper.getUserCode(accountId);
      if (!TextUtils.isEmpty(gravatarCode)) {
        ImageLoader.displayUrl(gravatarCode, avatar);
      }

    }

  }

  @Override
  public long getItemId(int pos) {
    // This row reports NO_ID, where the other drawer binders return 0.
    return RecyclerView.NO_ID;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
    View view = inflater.inflate(R.layout.draw_user_info_item, parent, false);
    viewHolder = new AccountHolder(view);
    viewHolder.setContentClickListener(new UserInfoAccountClickListener(this));
    viewHolder.setSignInClickListener(new UserInfoLoginClickListener(this));
    viewHolder.setProClickListener(new UserInfoBadgeClickListener(this));
    return viewHolder;
  }
}
