/*
 * Writes the current account's notes out as a browsable HTML tree on external storage and reads
 * such a tree back into the database. Export groups notes by folder and stores each note's
 * metadata in hidden fields of its content.html. It copies the note's attachment files next to
 * that page and writes a tags.json beside the folder directories. It then builds an index.html and
 * one notes.html per folder, and copies the app's stylesheet assets into a .src directory. Import
 * walks the same layout, rebuilds each note with its folder, checklist items and attachments, and
 * then re-links tags through a map from backed-up note ids to the new ids.
 */
package org.quadarix.gnotes.backup;

import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.attachment.User;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.FileConstants;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.data.NoteColumn;
import org.quadarix.gnotes.files.FileUtils;
import org.quadarix.gnotes.service.FolderManager;
import org.quadarix.gnotes.service.NoteTagStore;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.gnotes.util.EmailAddressUtils;
import org.quadarix.gnotes.util.RstoreResponseParser;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.util.TextHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state apart from the shared HTML header, so exportBackup may be called on
 * a fresh instance each time, while import runs through the static importBackup.
 */
public class HtmlExporter {

    /**
     * Common head of every content.html page; writeIndexHtml is static and cannot read this
     * instance field, so it repeats the same markup inline for index.html and notes.html.
     */
    private final String htmlHeader =
        "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" "
            + "\"http://www.w3.org/TR/html4/loose.dtd\">"
            + "<html><head><meta http-equiv=\"Content-Type\" "
            + "content=\"text/html; charset=utf-8\" />"
            + "<meta http-equiv=\"Cache-Control\" content=\"no-cache\"/>"
            + "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0;  "
            + "minimum-scale=1.0; maximum-scale=1.0\"/><meta name=\"MobileOptimized\" "
            + "content=\"240\"/>";

    /**
     * Logging tag; several calls append a suffix such as " FileCopy" or " index.html" to show
     * which step failed.
     */
    private static final String TAG = HtmlExporter.class.getSimpleName();

    public HtmlExporter() {

    }

    /**
     * Counts entries one level below each folder directory of an export, leaving out .src and one
     * entry per folder for that folder's notes.html; for example, a folder holding notes.html and
     * three note directories adds 3. A null listing, an empty folder or plain files at the top
     * level add nothing.
     */
    public static long countAttachments(File gnoteDir) {
        long count = 0;
        // get all folder directories
        File[] gnoteDirs = gnoteDir.listFiles();
        if (gnoteDirs != null && gnoteDirs.length > 0) {
            for (File folder : gnoteDirs) {
                // but ignore .src dir
                if (folder.isDirectory() && !".src".equals(folder.getName())) {
                    // get entries in each dir
                    File[] files = folder.listFiles();
                    // The length check keeps an empty folder from adding -1 to the total.
                    if (files != null && files.length > 0) {
                        // need to ignore the folder's notes.html file
                        count += files.length - 1;
                    }
                }
            }
        }
        // Returns 0 when the directory is missing or unreadable, because listFiles then gives
        // null.
        return count;
    }

    /**
     * Runs the whole export and reports the outcome in BackupConfig: mode 3 when external storage
     * is unavailable, 2 when space is short, 4 when the account has no notes, and 1 after a
     * finished export. On success it also records the backup root, the index.html path, the number
     * of copied files and the number of note pages written.
     */
    public final BackupConfig exportBackup() {
        BackupConfig backupConfig = new BackupConfig();
        if (!SystemUtils.isExternalStorageAvailable()) {
            backupConfig.setMode(3);
        } else {
            long availableDiskSize = FileUtils.getSdCardFreeSpace();
            // A negative free-space result is treated the same as too little space.
            if (availableDiskSize < 0l) {
                backupConfig.setMode(2);
            } else {
                // Notes are ordered by folder id. Each Note2 is expected to carry its attachments,
                // folder name and checklist, because the rest of the export reads those fields.
                List<Note2> notes =
                    Note2.queryByUser(
                        GNotesApplication.getInstance().getAccountId(), null, null,
                        NoteColumn.folder_id.getQualifiedName(), GNotesApplication.getInstance()
                            .getDatabase());
                // Nothing is created on disk when there are no notes, so an empty account never
                // leaves an empty backup directory behind.
                if (notes.isEmpty()) {
                    backupConfig.setMode(4);
                } else {
                    // Sums only attachment files that still exist on disk. The sum is compared
                    // with free space before any copying, so a backup that cannot fit is refused
                    // up front instead of failing halfway.
                    long totalSize = 0l;
                    for (Note2 note : notes) {
                        for (Attachment2 attachment : note.attachments) {
                            File f = new File(attachment.localPath);
                            if (f.exists()) {
                                totalSize += f.length();
                            }
                        }
                    }
                    if (totalSize > availableDiskSize) {
                        backupConfig.setMode(2);
                    } else {
                        // Maps each note directory's path string to its list-page data.
                        // writeContentHtml fills it and writeIndexHtml reads it, so its keys must
                        // match the path strings that listFiles produces for the same directories.
                        HashMap<String, ItemHolder> itemsCacheMap = new HashMap<String, ItemHolder>();
                        int exportSize = 0;
                        long nowDate = System.currentTimeMillis();

                        // mkdirs is harmless when the directory already exists; its result is not
                        // checked, and createBackupDir creates the deeper levels anyway.
                        File exportDir = FileConstants.AppFiles.GNOTES_BACKUP_DIR;
                        exportDir.mkdirs();
                        // The key is the backup root, not the per-export directory inside it.
                        backupConfig.setKey(exportDir.getPath());

                        // A fresh per-user, per-minute directory; any earlier export from the same
                        // minute is removed first.
                        File gnotesDir = createBackupDir(exportDir, nowDate);
                        // The label points at the index page that writeIndexHtml creates later in
                        // this method.
                        backupConfig.setLabel(gnotesDir.getPath() + "/index.html");
                        for (Note2 note : notes) {
                            // Notes without a folder name go under a directory named by the
                            // localized "other" string resource.
                            File folderDir =
                                TextUtils.isEmpty(note.folderName) ? new File(gnotesDir,
                                    GNotesApplication.getInstance().getString(R.string.other))
                                    : new File(gnotesDir, note.folderName);
                            // The directory name comes from the note id after
                            // TextHelper.removeEmailDecorations. Two notes giving the same name
                            // would share one directory, and the later note's content.html would
                            // replace the earlier one.
                            File noteDir =
                                new File(folderDir,
                                    TextHelper.removeEmailDecorations(note.noteId));
                            noteDir.mkdirs();

                            // Holds bare file names of the attachments that copied successfully,
                            // so the page only links files that are really present next to it.
                            ArrayList<String> directFileList = new ArrayList<String>();
                            for (Attachment2 attachment : note.attachments) {
                                File srcFile = new File(attachment.localPath);
                                if (srcFile.exists()) {
                                    try {
                                        // The copy keeps the source file name, and content.html
                                        // links it by that name relative to its own directory.
                                        org.apache.commons.io.FileUtils.copyFile(srcFile, new File(noteDir, srcFile
                                            .getName()));
                                        directFileList.add(srcFile.getName());
                                        srcFile.length();
                                        exportSize++;
                                    } catch (Exception e) {
                                        // A failed copy is logged and skipped. The note is still
                                        // exported, just without that file, and exportSize counts
                                        // only successful copies.
                                        AppLog.error(TAG + " FileCopy", e.toString(), e);
                                    }
                                }
                            }
                            // Runs once per note, even when none of its attachments copied, so
                            // every note gets a content.html and a map entry.
                            writeContentHtml(noteDir, directFileList, itemsCacheMap, note);
                        }

                        String exportPath = gnotesDir.getPath();
                        // Null means no note has tags or building the JSON failed; in either case
                        // no tags.json is written and restore simply finds none.
                        JSONObject json = buildTagsJson();
                        if (json != null) {
                            try {
                                org.apache.commons.io.FileUtils.writeStringToFile(new File(exportPath, "tags.json"),
                                    json.toString(), StandardCharsets.UTF_8);
                            } catch (IOException e) {
                                AppLog.error(TAG + " #ExportTags", e.toString(), e);
                            }
                        }

                        // Flags receives the count of copied attachment files and sequence the
                        // count of note pages in the map.
                        backupConfig.setFlags(exportSize);
                        backupConfig.setSequence(itemsCacheMap.size());

                        // Must run after every writeContentHtml call, because notes.html lists
                        // only directories that already have a map entry.
                        writeIndexHtml(nowDate, gnotesDir, itemsCacheMap);

                        // Runs after writeIndexHtml on purpose: the backup directory was just
                        // created empty, so .src does not exist yet and the index does not list it
                        // as a folder.
                        copyAssets(new File(gnotesDir, ".src"));

                        // Mode 1 is set even if individual pages, copies or assets failed, since
                        // those errors are only logged.
                        backupConfig.setMode(1);
                    }
                }
            }
        }
        return backupConfig;
    }

    /**
     * Restores from the backup directory at path. A missing path is a silent no-op, and the result
     * is always true whatever happens during restore.
     */
    public static boolean importBackup(String path, boolean isOverwrite) {
        File dataDir = new File(path);
        if (dataDir.exists()) {
            restoreFolder(dataDir, isOverwrite);
        }
        return true;
    }

    /**
     * Expects the export layout: folder directories holding note directories, an optional
     * tags.json, and a .src directory that is skipped. Tags are applied only after every note is
     * restored, so the old-to-new id map is complete by then.
     */
    private static void restoreFolder(File dir, boolean isOverwrite) {
        File[] fileArray = dir.listFiles();
        if (fileArray != null && fileArray.length > 0) {
            FolderManager folderManager = new FolderManager();
            // The folder name-to-id map is handed to every restoreNotes call and grows as
            // resolveFolderId creates folders, so later notes reuse a folder made for an earlier
            // one.
            Map<String, Long> folderNames =
                folderManager.getFolderTimestamps(GNotesApplication.getInstance().getAccountId());

            File tagsBackup = null;
            // Maps backed-up note ids to the ids of notes inserted by this restore; overwritten or
            // skipped notes do not appear in it.
            Map<String, String> idMapping = new HashMap<String, String>();

            for (File fileEntry : fileArray) {
                String fileName = fileEntry.getName();

                if (fileEntry.isDirectory()) {
                    // Plain files inside a folder directory, such as notes.html, are skipped by
                    // the isDirectory check below; only note directories are restored.
                    if (!".src".equals(fileName)) {
                        File[] noteDirs = fileEntry.listFiles();
                        if (noteDirs != null && noteDirs.length > 0) {
                            for (File eachDir : noteDirs) {
                                if (eachDir.isDirectory()) {
                                    // Each note directory is restored on its own. A directory
                                    // without content.html gives an empty map and adds nothing.
                                    Map<String, String> noteIdMapping =
                                        restoreNotes(eachDir, isOverwrite, folderNames);
                                    idMapping.putAll(noteIdMapping);
                                }
                            }
                        }
                    }
                } else if (TextUtils.equals(fileName, "tags.json")) {
                    // tags.json is read only after the loop ends. Its position in the listing does
                    // not matter because the listing order is not defined.
                    tagsBackup = fileEntry;
                }
            }

            // A tags.json that cannot be read or parsed gives a null object, parseNoteTags turns
            // that into an empty map, and no tags are applied.
            if (tagsBackup != null && tagsBackup.exists()) {
                JSONObject json = readJsonFile(tagsBackup);
                Map<String, Set<String>> noteTags = parseNoteTags(json);
                if (!noteTags.isEmpty()) {
                    applyTags(noteTags, idMapping);
                }
            }
        }
    }

    /**
     * Gives every restored note the tags recorded for it in the backup. Tag names are matched
     * against the account's existing tags, and missing ones are created once each.
     */
    private static void applyTags(Map<String, Set<String>> noteTags,
            Map<String, String> noteIdMapping) {
        NoteTagStore tagStore = new NoteTagStore();
        long userId = GNotesApplication.getInstance().getAccountId();

        // Gathering names from all notes first means a tag shared by several notes is looked up or
        // created only once.
        Set<String> allTagNames = new HashSet<String>();
        for (Set<String> names : noteTags.values()) {
            allTagNames.addAll(names);
        }

        Map<String, Tag2> tagNameToId = new HashMap<String, Tag2>();
        // Existing tags are keyed by name, so a backed-up tag whose name matches an existing tag
        // reuses that tag rather than creating a duplicate.
        Map<String, Tag2> existingTags = tagStore.getAllTags(userId);
        for (String tagName : allTagNames) {
            if (existingTags.containsKey(tagName)) {
                tagNameToId.put(tagName, existingTags.get(tagName));
            } else {
                Tag2 tag = tagStore.createTag(tagName, userId);
                tagNameToId.put(tagName, tag);
            }
        }

        // Backup ids missing from the mapping are skipped. These are notes that were overwritten
        // or left unchanged because they already existed.
        for (String sourceNoteId : noteTags.keySet()) {
            String targetNoteId = noteIdMapping.get(sourceNoteId);
            if (!TextUtils.isEmpty(targetNoteId)) {
                Set<String> tagNames = noteTags.get(sourceNoteId);
                List<Tag2> tagIds = new ArrayList<Tag2>();
                for (String tagName : tagNames) {
                    if (tagNameToId.containsKey(tagName)) {
                        tagIds.add(tagNameToId.get(tagName));
                    }
                }
                // addMissingNoteTags receives the full tag list for the note, and its name
                // suggests it adds only links the note lacks.
                if (!tagIds.isEmpty()) {
                    tagStore.addMissingNoteTags(userId, targetNoteId, tagIds);
                }
            }
        }
    }

    /**
     * Turns tags.json into a map from backed-up note id to a set of tag names. Entries without a
     * note id or without any non-empty tag name are dropped, and the set removes repeated names.
     * For example, tags ["a", "", "a"] give the set {a}. If a note id appears twice, the later
     * entry replaces the earlier one.
     */
    private static Map<String, Set<String>> parseNoteTags(JSONObject json) {
        Map<String, Set<String>> result = new HashMap<String, Set<String>>();
        // tags.json format: {note_tags: [{note_id: "...", tags: ["a", "b"]}, ...]}
        JSONArray array = json != null ? json.optJSONArray("note_tags") : null;
        if (array != null) {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    String noteId = obj.optString("note_id");
                    // optString returns an empty string when the key is absent, so a missing
                    // note_id is caught by this emptiness check.
                    if (!TextUtils.isEmpty(noteId)) {
                        JSONArray tagsArray = obj.optJSONArray("tags");
                        if (tagsArray != null && tagsArray.length() != 0) {
                            Set<String> tagNames = new HashSet<String>();
                            int tagCount = tagsArray.length();
                            for (int j = 0; j < tagCount; j++) {
                                String tagName = tagsArray.optString(j);
                                if (!TextUtils.isEmpty(tagName)) {
                                    tagNames.add(tagName);
                                }
                            }
                            // An entry whose tags were all empty strings leaves an empty set and
                            // is not stored.
                            if (!tagNames.isEmpty()) {
                                result.put(noteId, tagNames);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads the whole file as UTF-8 JSON. It returns null when reading or parsing fails, and
     * callers treat null as no data.
     */
    private static JSONObject readJsonFile(File file) {
        JSONObject json = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String content = new String(buffer, "UTF-8");
            json = new JSONObject(content);
        } catch (IOException e) {
            AppLog.error(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
        return json;
    }

    /**
     * Rebuilds one note from a note directory written by writeContentHtml: it reads content.html,
     * resolves the note's folder, inserts or overwrites the note, then restores checklist items
     * and linked attachment files. It returns a one-entry map from old to new note id only when a
     * new note was inserted.
     */
    @SuppressWarnings("deprecation")
    private static Map<String, String> restoreNotes(File folder, boolean isOverwrite,
            Map<String, Long> folderNames) {
        Map<String, String> noteIdMapping = new HashMap<String, String>();

        // A note directory without content.html is not a note, so it yields an empty mapping.
        File targetFile = new File(folder, "content.html");
        if (!targetFile.exists()) {
            return noteIdMapping;
        }

        GNotesDatabaseHelper database = GNotesApplication.getInstance().getDatabase();
        long userId = GNotesApplication.getInstance().getAccountId();

        StringBuilder content = new StringBuilder();
        try {
            FileInputStream fs = new FileInputStream(targetFile);
            // need to skip 3 bytes
            byte[] buf = new byte[3];
            fs.read(buf);

            // Lines are joined with '\n' whatever line endings the file used, so the parser always
            // sees one newline style.
            BufferedReader bs = new BufferedReader(new InputStreamReader(fs, "UTF-8"));
            String str;
            while ((str = bs.readLine()) != null) {
                content.append(str);
                content.append('\n');
            }
        } catch (IOException e) {
            AppLog.debug(TAG, e.toString(), e);
            return noteIdMapping;
        }

        // An empty file after the skipped prefix is ignored instead of creating an empty note.
        String note = content.toString();
        if (TextUtils.isEmpty(note)) {
            return noteIdMapping;
        }

        Note2 remoteNote = new Note2();
        new RstoreResponseParser();
        // The backed-up id is kept for duplicate detection and for the id mapping; a new id
        // replaces it below when the note is inserted.
        remoteNote.noteId = RstoreResponseParser.getUniqueIdentifier(note);
        remoteNote.sid = EmailAddressUtils.extractId(remoteNote.noteId);

        // Each builder version code stores folder data differently. Pages written by
        // writeContentHtml declare version 3, and other versions produced elsewhere are still read
        // here. Any other value leaves folderId at the new Note2's default.
        String builder = RstoreResponseParser.getBuilderVersionCode(note);
        // Version 1 carries no folder fields, so the folder comes from the name of the directory
        // that holds the note directory. The localized default-folder name maps to folder 0.
        if ("1".equals(builder)) {
            String folderName = folder.getParentFile().getName();
            if (folderName.equals(GNotesApplication.getInstance().getString(
                R.string.notesbooks_default_folder))) {
                remoteNote.folderId = 0;
            } else {
                remoteNote.folderId =
                    resolveFolderId("", folderName, folderNames);
            }
        } else if ("2".equals(builder)) {
            // Version 2 stores a folder id and name. An id of 0 means no folder; any other id is
            // matched only by name, since ids from the source device need not match local ones.
            long localFolderId = RstoreResponseParser.getFolderId(note);
            String localFolderName = RstoreResponseParser.getFolderName(note);
            if (0 == localFolderId) {
                remoteNote.folderId = 0;
            } else {
                remoteNote.folderId =
                    resolveFolderId("", localFolderName, folderNames);
            }
        } else if ("3".equals(builder)) {
            // Version 3 matches by folder sync id first. An empty sid or the literal "null" means
            // no folder, and an unknown sid creates a local folder that keeps the sid.
            String folderSid = RstoreResponseParser.getFolderSid(note);
            String folderName = RstoreResponseParser.getFolderName(note);
            Folder2 remoteFolder = null;
            // The lookup is skipped for an empty sid, which then falls through to the folderId 0
            // branch below.
            if (!"".equals(folderSid)) {
                remoteFolder = Folder2.findBySyncId(folderSid, userId, database);
            }
            if (remoteFolder != null) {
                remoteNote.folderId = remoteFolder.rowId;
            } else if (TextUtils.isEmpty(folderSid) || "null".equals(folderSid)) {
                remoteNote.folderId = 0;
            } else {
                remoteNote.folderId = resolveFolderId(folderSid, folderName, folderNames);
            }
        }

        // The owner is always the current account, whichever account wrote the backup.
        remoteNote.userId = userId;
        remoteNote.createdTime = RstoreResponseParser.getCreatedDate(note);
        remoteNote.modifiedTime = RstoreResponseParser.getModifiedDate(note);
        remoteNote.kind = RstoreResponseParser.getTextType(note);
        remoteNote.content = RstoreResponseParser.getNoteContent(note);
        remoteNote.reminderTime = RstoreResponseParser.getReminderDate(note);

        // The outcome depends on findDuplicate: no match or a match owned by another account
        // inserts a copy under a new id, a match owned by this account is overwritten only when
        // isOverwrite is set, and otherwise the note is left as it is.
        Note2 duplicated = Note2.findDuplicate(remoteNote, database);

        // isSave marks a fresh insert. Together with isOverwrite it decides whether checklist
        // items and attachments are restored for this note.
        boolean isSave = false;
        String oldNoteId = remoteNote.noteId;
        // A new id is generated so the inserted copy cannot collide with the note the backup came
        // from, and only this branch and the next add the old id to the mapping.
        if (duplicated == null) {
            remoteNote.noteId = EmailAddressUtils.toEmailAddress(null);
            remoteNote.sid = EmailAddressUtils.extractId(remoteNote.noteId);
            Note2.insert(remoteNote, database);
            isSave = true;
            noteIdMapping.put(oldNoteId, remoteNote.noteId);
        } else if (duplicated.userId != userId) {
            // A match in another account must not be modified, so a separate copy is inserted for
            // this account.
            remoteNote.noteId = EmailAddressUtils.toEmailAddress(null);
            remoteNote.sid = EmailAddressUtils.extractId(remoteNote.noteId);
            Note2.insert(remoteNote, database);
            isSave = true;
            noteIdMapping.put(oldNoteId, remoteNote.noteId);
        } else if (isOverwrite) {
            // The existing note keeps its id. Its attachments are deleted and its checklist items
            // marked deleted so the restored ones below replace them instead of adding to them.
            Note2.updateFull(remoteNote, userId, database, 1);
            Attachment2.deleteAllByNote(remoteNote.noteId, userId, database);
            ChecklistItem.markNoteDeleted(remoteNote.noteId, userId, database);
        }

        // isOverwrite is checked here even when no duplicate was found; in that case isSave is
        // also true, so the result is the same.
        if (isSave || isOverwrite) {
            // Checklist items are parsed again from the note text, and each item's position in
            // that text becomes its sort order, so item 0 is first.
            if (remoteNote.kind == Constants.Kind.CHECKLIST) {
                ArrayList<ChecklistItem> listItems = ChecklistItem.parseText(remoteNote.content);
                int itemCount = listItems.size();
                for (int k = 0; k < itemCount; k++) {
                    ChecklistItem item = listItems.get(k);
                    item.noteId = remoteNote.noteId;
                    item.sortOrder = k;
                    item.userId = userId;
                    ChecklistItem.insert(item, database);
                }
            }

            // getLinks yields link targets found in the page. Each is resolved relative to the
            // note directory, which is where writeContentHtml placed the attachment copies.
            List<String> attachedList = RstoreResponseParser.getLinks(note);
            for (String each : attachedList) {
                String linkFileName = each;
                String remoteNoteId = remoteNote.noteId;
                File localFile = new File(folder, linkFileName);
                // isInsideDir keeps link targets such as "../x" or absolute paths from pulling in
                // files outside this note's directory.
                if (localFile.exists() && isInsideDir(folder, localFile)) {
                    Attachment2 attachment = new Attachment2();
                    attachment.noteId = remoteNoteId;
                    attachment.fileType = FileUtils.getFileType(localFile.getName());
                    // Attachments are placed in the per-note, per-type directory under the note's
                    // current id, which is the new id for inserted notes.
                    File dir =
                        FileConstants.AppFiles.getDirByNoteIdAndType(attachment.noteId,
                            attachment.fileType);
                    File targetLocalFile = new File(dir, localFile.getName());
                    // An old file with the same name is deleted before the copy, so the copy
                    // replaces it instead of failing or mixing contents.
                    if (targetLocalFile.exists()) {
                        targetLocalFile.delete();
                    }
                    // Each attachment is copied only when free space is larger than that single
                    // file. A file too big to fit is skipped without any log entry.
                    long size = FileUtils.getSdCardFreeSpace();
                    if (size > localFile.length()) {
                        try {
                            org.apache.commons.io.FileUtils.copyFile(localFile, targetLocalFile);
                            attachment.localPath = targetLocalFile.getAbsolutePath();
                            attachment.size = targetLocalFile.length();
                            attachment.fileName = targetLocalFile.getName();
                            // Video and voice attachments get their duration stored as JSON under
                            // "player_duration" in the description.
                            if (attachment.fileType == Constants.FileType.VIDEO
                                || attachment.fileType == Constants.FileType.VOICE) {

                                attachment.description =
                                    CommonUtils.toJsonString("player_duration",
                                        CommonUtils.getAudioDuration(targetLocalFile
                                            .getAbsolutePath())
                                            + "");
                            }
                            attachment.userId = userId;
                            // updateUpDownState runs after every field is set and just before
                            // insert, so it sees the final values.
                            attachment.updateUpDownState();
                            Attachment2.insert(attachment, GNotesApplication.getInstance()
                                .getDatabase());
                        } catch (Exception e) {
                            AppLog.debug("GNotes restore copy file", e.toString(), e);
                        }
                    }
                }
            }
        }
        return noteIdMapping;
    }

    /**
     * Checks containment using canonical paths with a trailing separator. For base /a/b, the file
     * /a/b/../c resolves to /a/c and fails, and /a/bc also fails because it does not start with
     * "/a/b/". An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the local folder id for a folder name, creating the folder on first use. Matching is
     * by name only; sid is stored on a newly created folder but never used for lookup.
     */
    private static long resolveFolderId(String sid, String name, Map<String, Long> folderNames) {
        // Names in the map may come from the account at the start of restore or from folders
        // created earlier in this restore.
        if (folderNames.containsKey(name)) {
            return folderNames.get(name);
        } else {
            GNotesDatabaseHelper database = GNotesApplication.getInstance().getDatabase();

            Folder2 folder = new Folder2();
            folder.sid = sid;
            folder.name = name;
            folder.userId = GNotesApplication.getInstance().getAccountId();
            // The new folder's order is one below the current minimum; for example, if the lowest
            // order is 3, the new folder gets 2.
            folder.order = Folder2.minOrder(folder.userId, database) - 1;
            Folder2 inst = Folder2.insert(folder, database);
            // The map is keyed by the inserted folder's name, so the next note with the same
            // folder name reuses it instead of creating another.
            folderNames.put(inst.name, inst.rowId);
            return inst.rowId;
        }
    }

    /**
     * Collects each of the account's notes with its tag names into the same JSON shape that
     * parseNoteTags reads. It returns null when no note has tags or the top-level put fails.
     */
    private static JSONObject buildTagsJson() {
        NoteTagStore tagStore = new NoteTagStore();
        Map<String, List<Tag2>> groupedTags =
            tagStore.getNoteTagMap(GNotesApplication.getInstance().getAccountId());
        // Returning null makes exportBackup skip writing tags.json altogether.
        if (groupedTags.isEmpty()) {
            return null;
        }

        // tags.json format: {note_tags: [{note_id: "...", tags: ["a", "b"]}, ...]}
        JSONArray noteTagsArray = new JSONArray();
        for (String noteId : groupedTags.keySet()) {
            List<Tag2> tags = groupedTags.get(noteId);
            // Notes with an empty tag list are left out, matching parseNoteTags, which drops them
            // anyway.
            if (tags.isEmpty()) {
                continue;
            }
            JSONArray tagNames = new JSONArray();
            for (Tag2 tag : tags) {
                tagNames.put(tag.getName());
            }
            JSONObject noteTag = new JSONObject();
            try {
                noteTag.put("note_id", noteId);
                noteTag.put("tags", tagNames);
            } catch (JSONException e) {
                AppLog.error(TAG, e.getMessage(), e);
            }
            noteTagsArray.put(noteTag);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("note_tags", noteTagsArray);
        } catch (JSONException e) {
            AppLog.error(TAG, e.getMessage(), e);
            // On failure the whole result is dropped instead of writing a partial file.
            json = null;
        }
        return json;
    }

    /**
     * Builds and writes one note's content.html into dir, records its title, attachment flag and
     * creation time in itemsCacheMap for the folder list page, and writes an empty .nomedia file.
     * Any IOException is logged, and then the note may have no map entry and is missing from
     * notes.html.
     */
    private void writeContentHtml(File dir, ArrayList<String> directFileList,
            HashMap<String, ItemHolder> itemsCacheMap, Note2 n) {
        // create contents html
        try {
            StringBuffer content = new StringBuffer();
            content.append(htmlHeader);
            content.append("<title>GNotes</title>");
            // Paths are relative to the note directory two levels below the backup root:
            // content.html is at <root>/<folder>/<note>/, so ../../.src reaches the copied assets.
            content.append("<link rel=\"stylesheet\" href=\"../../.src/style.css\" type=\"text/css\"  media=\"screen\" /></head>");
            content.append("<body>");

            // The hidden fields hold the note's metadata in the page. Version code 3 selects the
            // sid-based folder branch of restoreNotes when this page is imported again.
            content.append("<input type=\"hidden\" name=\"X-Builder-Version-Code\" value=\"3\" />");
            content.append("<input type=\"hidden\" name=\"X-Universally-Unique-Identifier\" value=\""
                + n.noteId + "\" />");
            content.append("<input type=\"hidden\" name=\"X-Created-Date\" value=\"" + n.createdTime
                + "\" />");
            content.append("<input type=\"hidden\" name=\"X-Modified-Date\" value=\""
                + n.modifiedTime + "\" />");
            content.append("<input type=\"hidden\" name=\"X-Text-Type\" value=\"" + n.kind + "\" />");
            content.append("<input type=\"hidden\" name=\"X-Folder-Sid\" value=\"" + n.folderSid
                + "\" />");
            content
                .append("<input type=\"hidden\" name=\"X-Folder-Name\" value=\"" + n.folderName + "\" />");
            content.append("<input type=\"hidden\" name=\"X-Reminder-Date\" value=\""
                + n.reminderTime + "\" />");
            content.append("<div class=\"wrap\">");

            // content top title
            content.append("<div id=\"header\">");
            content
                .append("<a href=\"../notes.html\" onClick=\"window.GoBack.goBack(); \">");
            content.append(GNotesApplication.getInstance().getString(R.string.html_back)
                + "<strong></strong><span></span></a>");
            // The same escaped title is used in the page header and stored for the folder list
            // page.
            String title = getNoteTitle(n.content);
            content.append("<h4 class=\"text_overflow\">" + title + "</h4>");
            content.append("</div>");

            // content detail
            content.append("<div class=\"content\">");
            // Created and modified times are milliseconds; each is shown as a locale date followed
            // by a 24-hour HH:mm time.
            Date ctime = new Date(n.createdTime);
            Date mtime = new Date(n.modifiedTime);
            content.append("<p class=\"create_time\">"
                + GNotesApplication.getInstance().getString(R.string.note_create_time)
                + ":"
                + " "
                + DateFormat.getDateFormat(GNotesApplication.getInstance()).format(ctime)
                + " "
                + DateTimeUtils.formatDateWithPattern(ctime, "HH:mm"));

            content.append("<br>"
                + GNotesApplication.getInstance().getString(R.string.note_modify_time)
                + ":"
                + " "
                + DateFormat.getDateFormat(GNotesApplication.getInstance()).format(mtime)
                + " "
                + DateTimeUtils.formatDateWithPattern(mtime, "HH:mm")
                + "</p>");
            content.append("<p class=\"note_content\">");
            // Checklist notes are rendered from their checklist items turned into plain text,
            // while other notes use the raw content; both go through TextHelper.toHtml.
            if (n.isChecklist()) {
                content.append(TextHelper.toHtml(ChecklistItem.toPlainText(n.checklist)));
            } else {
                content.append(TextHelper.toHtml(n.content));
            }
            content.append("</p>");
            // print attach photos or files
            for (String f : directFileList) {
                // The type is taken from the file name alone. Paint, handwriting and photo files
                // are shown inline as images, and any other type becomes a plain download link.
                FileType type = FileUtils.getFileType(f);
                if (type == FileType.PAINT
                    || type == FileType.HAND_WRITE
                    || type == FileType.PHOTO) {
                    content
                        .append("<div style=\"width: 100%; max-width: 800px; margin: 0 auto; text-align:center;\">");
                    content.append("<a href=\"" + f + "\">");
                    content.append("<img src=\"" + f
                        + "\" class=\"image\" width=\"85%\" style=\"max-width: 800px;\" />");
                    content.append("</a>");
                    content.append("</div>");
                    content.append("<br>");
                } else {
                    content.append("<ul><li>");
                    content.append("<a href=\"" + f + "\">");
                    content.append(f);
                    content.append("</a>");
                    content.append("</li></ul>");
                }
            }

            content.append("</div>"); // content end
            content.append("</div>"); // wrap end

            content.append("</body></html>");

            // Written as UTF-8, matching the charset declared in htmlHeader.
            org.apache.commons.io.FileUtils.writeStringToFile(new File(dir, "content.html"), content.toString(),
                    StandardCharsets.UTF_8);

            // itemsCacheMap is written only after content.html is saved, so a page that failed to
            // save is not listed.
            ItemHolder listCacheHolder = new ItemHolder(this, (byte) 0);
            listCacheHolder.title = title;
            listCacheHolder.hasAttachment = !directFileList.isEmpty();
            listCacheHolder.createdTime = n.createdTime;
            // Keyed by the note directory's path string; writeIndexHtml looks entries up with the
            // path strings from listing each folder directory.
            itemsCacheMap.put(dir.toString(), listCacheHolder);

            // An empty .nomedia file tells Android's media scanner to skip this directory, so
            // exported photos do not show up in gallery apps.
            org.apache.commons.io.FileUtils.writeStringToFile(new File(dir, ".nomedia"), "", StandardCharsets.UTF_8);
        } catch (IOException e) {
            AppLog.error(TAG + " content.html", e.toString(), e);
        }
    }

    /**
     * Writes index.html at the backup root with one link per folder directory, plus a notes.html
     * in each folder that links the note pages recorded in itemsCacheMap. Plain files at the root,
     * such as tags.json, are not listed.
     */
    private static void writeIndexHtml(long nowDate, File gnotesDir,
            HashMap<String, ItemHolder> itemsCacheMap) {
        try {
            // Nothing is written when the backup directory is empty or unreadable.
            File[] childList = gnotesDir.listFiles();
            if (childList != null && childList.length != 0) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\"><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta http-equiv=\"Cache-Control\" content=\"no-cache\"/><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0;  minimum-scale=1.0; maximum-scale=1.0\"/><meta name=\"MobileOptimized\" content=\"240\"/>");
                stringBuffer.append("<title>GNotes</title>");
                stringBuffer.append("<link rel=\"stylesheet\" href=\".src/style.css\" type=\"text/css\"  media=\"screen\" /></head>");
                stringBuffer.append("<body> <div class=\"wrap\">");

                // content top title
                stringBuffer.append("<div id=\"header\">");
                stringBuffer.append("<h3>"
                    + GNotesApplication.getInstance().getString(R.string.import_export) + " ("
                    + DateFormat.getDateFormat(GNotesApplication.getInstance()).format(nowDate)
                    + ")</h3>");
                stringBuffer.append("</div>");

                stringBuffer.append("<div class=\"main_content\"><ul>");
                // Listing order comes straight from listFiles, which does not guarantee any order,
                // so folders are not sorted by name.
                for (File file : childList) {
                    if (file.isDirectory()) {
                        stringBuffer.append("<li>");
                        // Links are relative to index.html, so the tree can be opened from any
                        // location.
                        stringBuffer.append("<a href=\"" + file.getName() + "/notes.html\">");
                        stringBuffer.append("<div class=\"inner_content\"><h4>");
                        stringBuffer.append("<span class=\"text_overflow\">");
                        stringBuffer.append(file.getName());
                        stringBuffer.append("</span>");
                        stringBuffer.append("<div class=\"folder_right\">&gt;</div>");
                        stringBuffer.append("</h4></div></a>");
                        stringBuffer.append("</li>");

                        // create folder notes list html
                        File[] childList2 = file.listFiles();
                        // A folder directory with no entries gets a row in index.html but no
                        // notes.html.
                        if (childList2 != null && childList2.length > 0) {
                            try {
                                StringBuffer stringBuffer2 = new StringBuffer();
                                stringBuffer2.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\"><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta http-equiv=\"Cache-Control\" content=\"no-cache\"/><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0;  minimum-scale=1.0; maximum-scale=1.0\"/><meta name=\"MobileOptimized\" content=\"240\"/>");
                                stringBuffer2.append("<title>GNotes</title>");
                                // notes.html sits one level below the root, so stylesheet and icon
                                // paths use ../.src.
                                stringBuffer2.append("<link rel=\"stylesheet\" href=\"../.src/style.css\" type=\"text/css\"  media=\"screen\" /></head>");
                                stringBuffer2.append("<body> <div class=\"wrap\">");

                                // content top title
                                stringBuffer2.append("<div id=\"header\">");
                                stringBuffer2
                                    .append("<a href=\"../index.html\" onClick=\"window.GoBack.goBack(); \">");
                                stringBuffer2.append(GNotesApplication.getInstance().getString(
                                    R.string.html_back)
                                    + "<strong></strong><span></span></a>");
                                stringBuffer2.append("<h4>" + file.getName() + "</h4>");
                                stringBuffer2.append("</div>");

                                stringBuffer2.append("<div class=\"main_content\"><ul>");

                                for (File item : childList2) {
                                    if (item.isDirectory()) {
                                        // Note directories without a map entry, for example
                                        // because their content.html failed to write, are left out
                                        // of the list.
                                        ItemHolder itemHolder = itemsCacheMap.get(item.toString());
                                        if (itemHolder != null) {
                                            stringBuffer2.append("<li>");
                                            stringBuffer2.append("<a href=\""
                                                + item.getName()
                                                + "/content.html\">");

                                            stringBuffer2.append("<div class=\"inner_content\">");
                                            stringBuffer2.append("<h4>");
                                            stringBuffer2.append("<span class=\"text_overflow\">"
                                                + itemHolder.title + "</span>");
                                            stringBuffer2.append("<div class=\"align_right\">");
                                            if (itemHolder.hasAttachment) {
                                                stringBuffer2
                                                    .append("<img src=\"../.src/item_attach.png\" />");
                                            }
                                            stringBuffer2
                                                .append("<p>"
                                                    + DateFormat.getDateFormat(
                                                        GNotesApplication.getInstance()).format(
                                                        itemHolder.createdTime) + "</p>");
                                            stringBuffer2.append("</div>");
                                            stringBuffer2.append("</h4></div></a>");
                                            stringBuffer2.append("</li>");
                                        }
                                    }
                                }

                                stringBuffer2.append("</ul></div>");

                                stringBuffer2.append("</div>");

                                stringBuffer2.append("</body></html>");

                                // A failure writing one folder's notes.html is caught here, so the
                                // other folders and index.html are still written.
                                org.apache.commons.io.FileUtils
                                    .writeStringToFile(new File(file, "notes.html"), stringBuffer2.toString(),
                                            StandardCharsets.UTF_8);
                            } catch (IOException e) {
                                AppLog.error(TAG + " notes.html", e.toString(), e);
                            }
                        }
                    }
                }

                stringBuffer.append("</ul></div>");

                stringBuffer.append("</div>");

                stringBuffer.append("</body></html>");

                // index.html is written last, after every notes.html it links to.
                org.apache.commons.io.FileUtils.writeStringToFile(new File(gnotesDir, "index.html"), stringBuffer.toString(),
                        StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            AppLog.error(TAG + " index.html", e.toString(), e);
        }
    }

    /**
     * Returns <html>/<user name>/<yyyyMMddHHmm>/, falling back to "Local_User" when no signed-in
     * user has a name. Because the stamp has minute precision, a second export within the same
     * minute reuses the path.
     */
    private static File createBackupDir(File html, long nowDate) {
        String userEmail;
        User user = GNotesApplication.getInstance().getAccount().getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.userName)) {
            userEmail = user.userName;
        } else {
            userEmail = "Local_User";
        }

        // The pattern yields a 12-digit stamp, year through minute, with no seconds.
        File userFile =
            new File(html, '/' + userEmail + '/'
                + DateTimeUtils.formatDateWithPattern(new Date(nowDate), "yyyyMMddHHmm") + '/');
        // An existing directory for this minute is deleted first, so its contents are replaced and
        // not merged; a failed delete is logged and the export continues into the old directory.
        if (userFile.exists()) {
            try {
                org.apache.commons.io.FileUtils.deleteDirectory(userFile);
            } catch (IOException e) {
                AppLog.error(TAG + " clean userDir", e.toString(), e);
            }
        }
        userFile.mkdirs();
        return userFile;
    }

    /**
     * Copies top-level app asset files into root (the export's .src directory), skipping the
     * listed names. Each file is copied on its own, so one failure leaves the rest intact.
     */
    private static void copyAssets(File root) {
        String[] fileNames;
        try {
            // If the asset list cannot be read, no assets are copied and the export still reports
            // success.
            fileNames = GNotesApplication.getInstance().getResources().getAssets().list("");
        } catch (IOException e1) {
            return;
        }

        // Nothing is copied when root neither exists nor can be created.
        if (root.exists() || root.mkdirs()) {
            for (String fileName : fileNames) {
                try {
                    // These top-level asset names are never copied into the backup.
                    if (fileName.compareTo("images") == 0 || fileName.compareTo("sounds") == 0
                        || fileName.compareTo("webkit") == 0
                        || fileName.compareTo("test_ad.png") == 0) {
                        continue;
                    }

                    OutputStream myOutput;
                    InputStream myInput;

                    // Transfer bytes from the asset to the output
                    // file
                    File outFile = new File(root, fileName);
                    myInput = GNotesApplication.getInstance().getAssets().open(fileName);
                    // Open the output file as the output stream
                    myOutput = new FileOutputStream(outFile);

                    // Copies in 1 KiB chunks until read returns no more bytes.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }

                    // Close the streams
                    myInput.close();
                    myOutput.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

    }

    /**
     * Makes a page title from the first line of the trimmed note text, HTML-escaped. For example,
     * "  Shopping\nmilk" becomes "Shopping". Null or empty text gives the localized "untitled
     * note" string.
     */
    private static String getNoteTitle(final String source) {
        String n;
        StringBuilder sb;
        if (!TextUtils.isEmpty(source)) {
            n = source.trim();
            sb = new StringBuilder();
            for (char c : n.toCharArray()) {
                if (c == '\n') {
                    // get the first line of text out
                    break;
                }
                sb.append(c);
            }
            n = sb.toString();
            // Escaping happens after the line is cut, so the newline check sees raw characters.
            n = TextHelper.toHtml(n);
        } else {
            // Whitespace-only text is not empty, so it trims to an empty title instead of getting
            // this fallback.
            n = GNotesApplication.getInstance().getString(R.string.untitled_note);
        }
        return n;
    }
}
