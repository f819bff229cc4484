/*
 * A single callback run when a header's action view is clicked.
 */
package org.quadarix.widget.noteList.headView;

public interface IHeadActionHandler {

    void doAction();

}
