/*
 * Groups value enums for note kinds, attachment types, quick actions and detail start types, along
 * with size and path constants. Each enum's lookup falls back to a default instead of throwing on
 * an unknown input. The lookups walk values() in order.
 */
package org.quadarix.gnotes.constants;

/**
 * App-wide enums and values. Ordinals and values of these enums are stored (database columns,
 * preferences) and passed in intents ("custom:<n>"), so their order must not change.
 */
public final class Constants {

    /**
     * Suffixes of public mail providers; an address with any other domain counts as a private one.
     */
    public static final String[] OTHER_MAIL = new String[] {
            "@gmail.com", "@163.com", "@126.com", "@yeah.net", "@qq.com"
    };

    /**
     * Holds constants only and is never instantiated.
     */
    private Constants() {
    }

    /**
     * The kind of a note. The database stores the name; the legacy Notes table and the old mail
     * format stored the number (1 text, 2 checklist).
     */
    public enum Kind {
        /**
         * Example: TEXT.value() is 1, getKind(2) gives CHECKLIST and getKind(7) gives TEXT.
         */
        TEXT(1), CHECKLIST(2);

        private final int value;

        Kind(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** Any number other than the checklist's gives TEXT. */
        public static Kind getKind(int value) {
            return value == CHECKLIST.value ? CHECKLIST : TEXT;
        }

        /** A null or unknown name gives TEXT. */
        public static Kind getKind(String name) {
            // name() comparison is case-sensitive, so "checklist" in lower case gives TEXT, not
            // CHECKLIST.
            for (Kind kind : values()) {
                if (kind.name().equals(name)) {
                    return kind;
                }
            }
            return TEXT;
        }
    }

    /**
     * Attachment types. The attachment table stores the name; the legacy Attachments table and
     * the paint screen's "custom:<value>" data use the number. folder is the type's directory
     * under a note's directory.
     */
    public enum FileType {
        /**
         * Numbers run from 1 to 6 in declaration order; for example, getFileType(4) gives PAINT,
         * whose files go into the paint folder.
         */
        PHOTO(1, "photo"), VOICE(2, "voice"), VIDEO(3, "video"), PAINT(4, "paint"),
        HAND_WRITE(5, "handwrite"), OTHER(6, "other");

        private final int value;
        private final String folder;

        FileType(int value, String folder) {
            this.value = value;
            this.folder = folder;
        }

        public int value() {
            return value;
        }

        public String folder() {
            return folder;
        }

        /** An unknown number gives OTHER. */
        public static FileType getFileType(int value) {
            for (FileType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return OTHER;
        }
    }

    /**
     * Quick actions of widgets and shortcuts, passed as "custom:<ordinal>" and stored as ordinals
     * in the widget configuration. Ordinal 0 (NONE) means no action.
     */
    public enum BtnActionType {
        NONE, RECORDER, ATTACH, PHOTO, CAMERA, PAINT, HANDWRITE, ADD_NEW;

        /** An ordinal out of range gives NONE. */
        public static BtnActionType valueOfOrdinal(int ordinal) {
            BtnActionType[] types = values();
            // Example: valueOfOrdinal(3) gives PHOTO, while -1 and 8 both give NONE, since there
            // are eight constants.
            return ordinal >= 0 && ordinal < types.length ? types[ordinal] : NONE;
        }
    }

    /** How the detail screen was started, passed as the int extra "start_type_key". */
    public enum StartDetailType {
        /**
         * The only constant, so getType returns NORMAL for every input.
         */
        NORMAL(0);

        private final int value;

        StartDetailType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** An unknown value gives NORMAL. */
        public static StartDetailType getType(int value) {
            for (StartDetailType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NORMAL;
        }
    }

    /** Size bounds (bytes) for syncing attachment files. */
    public static final class SyncFile {
        /** Files from this size on are not uploaded when the account limits upload sizes. */
        public static final long FILE_UPLOAD_MAX_SIZE = 10L * 1024 * 1024;
        /** Uploads are queued only for files below this size. */
        public static final long FILE_UPLOAD_MX_SIZE_NOT_WIFI = 50L * 1024 * 1024;

        private SyncFile() {
        }
    }

    /** Files of the app's private data: database, default preferences, lock pattern. */
    public static final class SDFilePath {
        /**
         * Fixed absolute paths under the package's data directory, written out rather than looked
         * up from a Context.
         */
        public static final String[] APP_DATA_PATHS = new String[] {
                "/data/data/org.quadarix.gnotes/databases/gnotes",
                "/data/data/org.quadarix.gnotes/shared_prefs/org.quadarix.gnotes_preferences.xml",
                "/data/data/org.quadarix.gnotes/filesgesture.key"
        };

        private SDFilePath() {
        }
    }
}
