/*
 * Key pairing a text with a layout width for DetailLayoutMeasure's height caches. equals and
 * hashCode both cover text and width, with null text allowed, so equal keys hash alike.
 */
package org.quadarix.gnotes.framework.view.detail;

final class TextKey {

    String text;

    int width;

    TextKey(String text, int width) {
        this.text = text;
        this.width = width;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TextKey))
            return false;

        TextKey key = (TextKey) o;

        if (width != key.width)
            return false;
        if (text != null ? !text.equals(key.text) : key.text != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Null text hashes as 0. For example, null with width 100 gives 31 * 0 + 100 = 100.
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + width;
        return result;
    }
}
