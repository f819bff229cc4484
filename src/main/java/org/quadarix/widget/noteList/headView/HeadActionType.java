package org.quadarix.widget.noteList.headView;

/**
 * Head view action type.
 */
public enum HeadActionType {

    CLOSE,
    FEEDBACK,
    RATE,
    QUESTIONNAIRE
}
