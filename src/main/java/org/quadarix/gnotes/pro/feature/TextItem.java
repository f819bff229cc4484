/*
 * Mutable text row content; the constructor starts every item enabled.
 */
package org.quadarix.gnotes.pro.feature;

public final class TextItem {

	public String text;

	public boolean enabled;

	TextItem(String text) {
		this.text = text;
		this.enabled = true;
	}
}
