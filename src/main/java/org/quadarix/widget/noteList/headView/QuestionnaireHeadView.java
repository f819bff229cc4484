/*
 * Supplies the questionnaire header layout for the note grid and wires its close button and item
 * area to the actions stored under CLOSE and QUESTIONNAIRE.
 */
package org.quadarix.widget.noteList.headView;

import android.view.View;

import org.quadarix.gnotes.R;

public class QuestionnaireHeadView extends HeadViewBase {
    @Override
    public int getLayoutRes() {
        return R.layout.grid_header_questionnaire_layout;
    }

    @Override
    public void bindView(View rootView) {
        bindActionView(rootView.findViewById(R.id.close_btn), mActions.get(HeadActionType.CLOSE));
        bindActionView(rootView.findViewById(R.id.item_layout), mActions.get(HeadActionType.QUESTIONNAIRE));
    }
}
