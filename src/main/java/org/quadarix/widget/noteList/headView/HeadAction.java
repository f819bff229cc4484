/*
 * A mutable pair of an action type and the handler to run for it. Setters allow replacing either
 * half after construction, and neither value is checked for null.
 */
package org.quadarix.widget.noteList.headView;

public class HeadAction {

    private HeadActionType mActionType;
    private IHeadActionHandler mActionHandler;

    public HeadAction(HeadActionType actionType, IHeadActionHandler actionHandler) {
        mActionType = actionType;
        mActionHandler = actionHandler;
    }

    public HeadActionType getActionType() {
        return mActionType;
    }

    public void setActionType(HeadActionType actionType) {
        mActionType = actionType;
    }

    public IHeadActionHandler getActionHandler() {
        return mActionHandler;
    }

    public void setActionHandler(IHeadActionHandler actionHandler) {
        mActionHandler = actionHandler;
    }

}
