/*
 * Runnable whose run simply calls refreshData on the WidgetDataSource it was built with.
 */
package org.quadarix.gnotes.scrollwidget;

final class RefreshRunnable implements Runnable {
	final WidgetDataSource widget;

	RefreshRunnable(WidgetDataSource widgetDataSource) {
		this.widget = widgetDataSource;
	}

	@Override
	public final void run() {
		this.widget.refreshData();
	}
}
