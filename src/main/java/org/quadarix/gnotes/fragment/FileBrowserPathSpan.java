/*
 * Clickable path bar segment drawn without an underline; a click loads that directory, trims the
 * fragment's path list so the clicked segment is last, and redraws the bar.
 */
package org.quadarix.gnotes.fragment;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class FileBrowserPathSpan extends ClickableSpan {
    final FileBrowserFragmentBase fragment;
    final FileBrowserPathItem item;

    FileBrowserPathSpan(FileBrowserFragmentBase fragment, FileBrowserPathItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Keeps the base link styling but turns off the underline.
        ds.setUnderlineText(false);
    }

    @Override
    public final void onClick(View widget) {
        fragment.loadDirectory(item.path);
        // Keeps entries up to and including the clicked one: with A, B, C and B clicked, A and B
        // remain; if the item is absent, all entries stay.
        List<FileBrowserPathItem> temp = new ArrayList<>();
        for (FileBrowserPathItem pathItem : fragment.pathItems) {
            temp.add(pathItem);
            if (pathItem == item) {
                break;
            }
        }
        fragment.pathItems.clear();
        fragment.pathItems.addAll(temp);
        fragment.updatePathBar();
    }
}
