/*
 * A change-log tips header with close, feedback and rate buttons, each bound to the handler
 * registered for its action type. A button whose type has no handler is hidden by bindActionView.
 */
package org.quadarix.widget.noteList.headView;

import android.view.View;

import org.quadarix.gnotes.R;

/**
 * Head view header when update log.
 */
public class LogTipsHeadView extends HeadViewBase {

    @Override
    public int getLayoutRes() {
        return R.layout.grid_header_tips_layout;
    }

    @Override
    public void bindView(View inflatedView) {
        IHeadActionHandler closeHandler = mActions.get(HeadActionType.CLOSE);
        bindActionView(inflatedView.findViewById(R.id.close_btn), closeHandler);
        IHeadActionHandler feedbackHandler = mActions.get(HeadActionType.FEEDBACK);
        bindActionView(inflatedView.findViewById(R.id.feedback), feedbackHandler);
        IHeadActionHandler rateHandler = mActions.get(HeadActionType.RATE);
        bindActionView(inflatedView.findViewById(R.id.rate), rateHandler);
    }
}
