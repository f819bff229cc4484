/*
 * Caches the views of an account row and wires its click listeners. Callers store listeners
 * through the three setters, then call bindClickListeners to attach them. The content listener
 * goes to both the avatar and the slide content, the pro listener to the pro icon, and the sign-in
 * listener to the sign-in button. A setter called after bindClickListeners changes nothing on
 * screen until bindClickListeners runs again.
 */
package org.quadarix.gnotes.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.quadarix.gnotes.R;

public final class AccountHolder extends RecyclerView.ViewHolder {
    public View slideContent;
    public ImageView avatar;
    public ImageView proIcon;
    public TextView email;
    public View signInButton;
    public View usernameLayout;

    private View.OnClickListener contentClickListener;
    private View.OnClickListener signInClickListener;
    private View.OnClickListener proClickListener;

    public AccountHolder(View itemView) {
        super(itemView);
        slideContent = itemView.findViewById(R.id.slide_content);
        avatar = (ImageView) itemView.findViewById(R.id.photo);
        proIcon = (ImageView) itemView.findViewById(R.id.account_pro_icon);
        email = (TextView) itemView.findViewById(R.id.account_email);
        signInButton = itemView.findViewById(R.id.sign_in_up_btn);
        usernameLayout = itemView.findViewById(R.id.username_email_layout);
    }

    /**
     * Reads the listener fields at call time, so a setter never called before this passes null to
     * setOnClickListener for its views.
     */
    public final void bindClickListeners() {
        avatar.setOnClickListener(contentClickListener);
        slideContent.setOnClickListener(contentClickListener);
        proIcon.setOnClickListener(proClickListener);
        signInButton.setOnClickListener(signInClickListener);
    }

    public final void setContentClickListener(View.OnClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public final void setSignInClickListener(View.OnClickListener signInClickListener) {
        this.signInClickListener = signInClickListener;
    }

    public final void setProClickListener(View.OnClickListener proClickListener) {
        this.proClickListener = proClickListener;
    }
}
