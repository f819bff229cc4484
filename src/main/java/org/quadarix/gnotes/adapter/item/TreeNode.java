/*
 * Node of a display tree for folders and tags, carrying a kind code, title text, an attached
 * object and child nodes. The folder constructor uses kind 1, and the tag constructor uses kind 7
 * with a given depth; the other constructors take the kind directly. Every node starts visible,
 * unchecked and with an empty child list, and its depth is 0 unless the tag constructor sets it.
 */
package org.quadarix.gnotes.adapter.item;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Tag2;

public final class TreeNode {

    private int kind = 1;

    /**
     * Backs isVisible and setVisible; every constructor sets it true.
     */
    private boolean data;

    /**
     * Backs isChecked: the selected flag for folders, the checked flag for tags, and false for the
     * other constructors.
     */
    private boolean title;

    private String text;

    /**
     * The Folder2 or Tag2 the node was built from; null for nodes made from a kind alone.
     */
    private Object value;

    private List<TreeNode> children;

    private int depth;

    public TreeNode(int kind) {
        this.data = false;
        this.title = false;
        this.children = new ArrayList<TreeNode>();
        this.depth = 0;
        this.data = true;
        this.kind = kind;
    }

    public TreeNode(int kind, String text) {
        this.data = false;
        this.title = false;
        this.children = new ArrayList<TreeNode>();
        this.depth = 0;
        this.data = true;
        this.kind = kind;
        this.text = text;
    }

    public TreeNode(Folder2 folder, boolean isSelected) {
        this.data = false;
        this.title = false;
        this.children = new ArrayList<TreeNode>();
        this.depth = 0;
        this.data = true;
        this.kind = 1;
        this.text = folder.name;
        this.value = folder;
        this.title = isSelected;
    }

    public TreeNode(Tag2 tag, boolean isChecked, int depth) {
        this.data = false;
        this.title = false;
        this.children = new ArrayList<TreeNode>();
        this.depth = 0;
        this.data = true;
        this.kind = 7;
        this.text = tag.getName();
        this.value = tag;
        this.title = isChecked;
        this.depth = depth;
    }

    public final boolean isVisible() {
        return data;
	}

    public final void setVisible(boolean isVisible) {
        this.data = isVisible;
    }

    public final boolean isChecked() {
        return title;
	}

	public final int getKind() {
		return kind;
	}

	public final String getTitle() {
		return text;
	}

	public final Object getData() {
		return value;
	}

	public final void addChild(TreeNode childNode) {
        children.add(childNode);
	}

	/**
	 * Returns the live list, so changes made by the caller alter this node's children.
	 */
	public final List<TreeNode> getChildren() {
		return children;
	}

	public final int getDepth() {
		return depth;
	}
}
