/*
 * Merges two edited copies of a note against their common ancestor and writes the result into
 * newNote: baseNote is the ancestor, and oldNote and newNote are the two edits. For folder, kind,
 * reminder time, and each checklist item's checked and sortOrder, oldNote's value is taken only
 * when it differs from base while newNote still equals base; otherwise newNote's value stays. Text
 * fields are merged with diff-match-patch, and checklist items are matched by sid. Any exception
 * is logged and swallowed, which can leave newNote partly merged.
 */
package org.quadarix.gnotes.merge;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

public abstract class NoteMerger {

    private static final String TAG = NoteMerger.class.getSimpleName();

    /**
     * 返回合并的Note存放在newNote中
     */
    public static void merge(Note2 baseNote, Note2 oldNote, Note2 newNote) {
        try {
            long baseFolderId = baseNote.folderId;
            long oldFolderId = oldNote.folderId;
            // Example: base folder 1, old 2, new 1 gives 2. With new 3 instead, the result keeps
            // 3, so newNote wins a conflict.
            if (baseFolderId != oldFolderId && baseFolderId == newNote.folderId) {
                newNote.folderId = oldFolderId;
            } else {
                newNote.folderId = newNote.folderId;
            }

            newNote.content = mergeText(baseNote.content, oldNote.content, newNote.content);

            // A null kind counts as TEXT, so null and TEXT compare equal and the merged kind is
            // never null.
            Kind baseKind = baseNote.kind == null ? Kind.TEXT : baseNote.kind;
            Kind oldKind = oldNote.kind == null ? Kind.TEXT : oldNote.kind;
            Kind newKind = newNote.kind == null ? Kind.TEXT : newNote.kind;
            if (baseKind != oldKind && baseKind == newKind) {
                newNote.kind = oldKind;
            } else {
                newNote.kind = newKind;
            }

            long baseReminderTime = baseNote.reminderTime;
            long oldReminderTime = oldNote.reminderTime;
            if (baseReminderTime != oldReminderTime && baseReminderTime == newNote.reminderTime) {
                newNote.reminderTime = oldReminderTime;
            } else {
                newNote.reminderTime = newNote.reminderTime;
            }

            // Items are keyed by sid, and a duplicate sid within one list keeps only the last
            // item.
            Map<String, ChecklistItem> localChecklist = new HashMap<String, ChecklistItem>();
            for (ChecklistItem ci : newNote.checklist) {
                localChecklist.put(ci.sid, ci);
            }

            Map<String, ChecklistItem> baseChecklist = new HashMap<String, ChecklistItem>();
            for (ChecklistItem ci : baseNote.checklist) {
                baseChecklist.put(ci.sid, ci);
            }

            Map<String, ChecklistItem> oldChecklist = new HashMap<String, ChecklistItem>();
            for (ChecklistItem ci : oldNote.checklist) {
                oldChecklist.put(ci.sid, ci);
                // When an item is in both edits, its fields are merged against the base copy. If
                // base has no item with this sid, newNote's item is kept unchanged.
                if (localChecklist.containsKey(ci.sid)) {
                    ChecklistItem nci = localChecklist.get(ci.sid);
                    ChecklistItem bci = baseChecklist.get(ci.sid);
                    if (bci != null) {

                        if (bci.checked != ci.checked && bci.checked == nci.checked) {
                            nci.checked = ci.checked;
                        } else {
                            nci.checked = nci.checked;
                        }

                        nci.title = mergeText(bci.title, ci.title, nci.title);
                        if (bci.sortOrder != ci.sortOrder && bci.sortOrder == nci.sortOrder) {
                            nci.sortOrder = ci.sortOrder;
                        } else {
                            nci.sortOrder = nci.sortOrder;
                        }
                    }
                } else {
                    // When an item is only in oldNote but is in base with the same title and
                    // checked state, newNote deleted it and the deletion stands. An item that
                    // oldNote edited or added is put back into the result.
                    if (baseChecklist.containsKey(ci.sid)) {
                        ChecklistItem bci = baseChecklist.get(ci.sid);
                        if (TextUtils.equals(ci.title, bci.title) && ci.checked == bci.checked) {
                            continue;
                        } else {
                            localChecklist.put(ci.sid, ci);
                        }
                    } else {
                        localChecklist.put(ci.sid, ci);
                    }
                }
            }

            // Items in base but missing from oldNote were deleted on that side. They are dropped
            // from the result only when newNote kept their title and checked state as in base, so
            // an item newNote edited survives.
            for (ChecklistItem bci : baseChecklist.values()) {
                if (oldChecklist.containsKey(bci.sid)) {
                    continue;
                }
                ChecklistItem nci = localChecklist.get(bci.sid);
                if (nci != null && TextUtils.equals(nci.title, bci.title)
                        && nci.checked == bci.checked) {
                    localChecklist.remove(bci.sid);
                }
            }
            // The list order comes from HashMap iteration, not from either input list.
            newNote.checklist = new ArrayList<ChecklistItem>(localChecklist.values());

        } catch (Exception ex) {
            AppLog.error(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Three-way text merge: applies the changes between baseText and oldText
     * onto newText.
     */
    private static String mergeText(String baseText, String oldText, String newText) {
        // When oldText equals newText or baseText, newText is returned as it is. Otherwise the
        // patches from baseText to oldText are applied to newText, and element 0 of patchApply is
        // the patched text; the per-patch success flags are ignored. Example: base "abc", old
        // "abXc", new "Zabc" gives "ZabXc".
        String resultString = newText;
        if (TextUtils.equals(oldText, newText) || TextUtils.equals(oldText, baseText)) {
            resultString = newText;
        } else {
            DiffMatchPatch textMerger = new DiffMatchPatch();
            resultString = (String) textMerger.patchApply(textMerger.patchMake(baseText, oldText), newText)[0];
        }
        return resultString;
    }
}
