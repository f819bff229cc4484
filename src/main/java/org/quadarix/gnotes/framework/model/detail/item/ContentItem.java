/*
 * Detail-list row holding a note's text body. It is the only row type here with a setter:
 * setContent replaces the string that getData returns and that the layout measure wraps.
 */
package org.quadarix.gnotes.framework.model.detail.item;

public final class ContentItem implements DetailItem {

    private String content;

    public ContentItem(String content) {
        this.content = content;
    }

    @Override
    public Object getData() {
        return content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public ItemType getType() {
        return ItemType.CONTENT;
    }

    public void setContent(String text) {
        this.content = text;
    }
}
