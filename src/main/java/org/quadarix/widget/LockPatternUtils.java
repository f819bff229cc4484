/*
 * Stores and checks the app lock. The pattern digest lives on disk; the on/off flags and the
 * lockout deadline live in the default shared preferences; the passcode goes through
 * AppPreferences. Each enabled check needs both its flag and a stored secret, so a flag left on
 * with nothing saved reads as off. Cells are turned into digit strings by patternToString and back
 * by stringToPattern, and the digest is taken of that string.
 */
package org.quadarix.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.quadarix.gnotes.prefs.AppPreferences;

/**
 * The app lock's pattern and passcode state. The pattern is kept (as a SHA-1 of its cells) in the
 * file "gesture.key" next to the app's files directory (the path the backups copy), and whether
 * the pattern lock is on is the default preference "lock_pattern_enabled". The passcode itself is
 * kept by AppPreferences ("lock_passcode"); whether it is on is "lock_passcode_enabled".
 */
public class LockPatternUtils {

    /** How long input is refused after too many wrong patterns. */
    private static final long LOCKOUT_MS = 30000L;

    /**
     * Used for the preferences and the files directory on every call; nothing read from it is
     * cached.
     */
    private final Context context;

    public LockPatternUtils(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private File patternFile() {
        // The name is joined to the directory path with no separator, so the file sits beside the
        // files directory rather than inside it. Changing the join moves the file and loses any
        // saved pattern.
        return new File(context.getFilesDir().getAbsolutePath() + "gesture.key");
    }

    /** On only when it is switched on and a pattern has been saved. */
    public boolean isLockPatternEnabled() {
        return prefs().getBoolean("lock_pattern_enabled", false) && savedPatternExists();
    }

    public void setLockPatternEnabled(boolean enabled) {
        prefs().edit().putBoolean("lock_pattern_enabled", enabled).apply();
    }

    /** On only when it is switched on and a passcode has been stored. */
    public boolean isLockPasscodeEnabled() {
        return prefs().getBoolean("lock_passcode_enabled", false)
                && !TextUtils.isEmpty(AppPreferences.getInstance().getLockPasscode());
    }

    public void setLockPasscodeEnabled(boolean enabled) {
        prefs().edit().putBoolean("lock_passcode_enabled", enabled).apply();
    }

    public boolean savedPatternExists() {
        // File.length returns 0 for a missing file, so a missing file and an empty file both count
        // as no pattern.
        return patternFile().length() > 0;
    }

    /** True once any pattern has been saved, even if it was cleared since. */
    public boolean isPatternEverChosen() {
        return prefs().getBoolean("lock_pattern_ever_chosen", false);
    }

    /** Saves the pattern; null removes the saved one. */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        File file = patternFile();
        if (pattern == null) {
            // Deleting leaves lock_pattern_ever_chosen as it was.
            file.delete();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(patternToHash(pattern));
        } catch (IOException e) {
            // A failed write comes out as an unchecked exception, and the ever-chosen flag is then
            // not set.
            throw new IllegalStateException("cannot save the lock pattern", e);
        }
        prefs().edit().putBoolean("lock_pattern_ever_chosen", true).apply();
    }

    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        File file = patternFile();
        if (pattern == null || file.length() <= 0) {
            return false;
        }
        // The whole file is read and compared with a freshly computed digest, so a file whose
        // length differs from the digest's never matches.
        byte[] stored = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked for, so this loops until the buffer is full;
            // an early end of file counts as a mismatch.
            while (read < stored.length) {
                int n = in.read(stored, read, stored.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
        } catch (IOException e) {
            return false;
        }
        return Arrays.equals(stored, patternToHash(pattern));
    }

    /** Turns both locks off and forgets the pattern and the passcode. */
    public void clearLock() {
        // Each flag is switched off before its secret is removed, so the enabled checks read false
        // at every step.
        setLockPatternEnabled(false);
        saveLockPattern(null);
        setLockPasscodeEnabled(false);
        AppPreferences.getInstance().clearLockPasscode();
    }

    public void setVisiblePatternEnabled(boolean enabled) {
        prefs().edit().putBoolean("lock_pattern_visible_pattern", enabled).apply();
    }

    public boolean isTactileFeedbackEnabled() {
        return prefs().getBoolean("lock_pattern_tactile_feedback_enabled", false);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        prefs().edit().putBoolean("lock_pattern_tactile_feedback_enabled", enabled).apply();
    }

    /** Starts a lockout and returns its end on the elapsedRealtime clock. */
    public long setLockoutAttemptDeadline() {
        // Uses the clock that counts from boot, so changing the wall clock does not shorten the
        // lockout.
        long deadline = SystemClock.elapsedRealtime() + LOCKOUT_MS;
        prefs().edit().putLong("lockscreen.lockoutattemptdeadline", deadline).apply();
        return deadline;
    }

    /**
     * The end of the running lockout, or 0 when there is none. A deadline further away than one
     * lockout (the clock restarted with the device) counts as none.
     */
    public long getLockoutAttemptDeadline() {
        long deadline = prefs().getLong("lockscreen.lockoutattemptdeadline", 0L);
        long now = SystemClock.elapsedRealtime();
        // Worked case: with now 100000, a stored 120000 is returned as is. After a restart, now
        // 5000 and the same 120000 is more than 35000, so the result is 0. A deadline already
        // passed also gives 0.
        if (deadline < now || deadline > now + LOCKOUT_MS) {
            return 0L;
        }
        return deadline;
    }

    /** One character per cell, '1' to '9' row by row. */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder s = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            // Row 1, column 2 gives '1' + 1*3 + 2 = '6'.
            s.append((char) ('1' + cell.getRow() * 3 + cell.getColumn()));
        }
        return s.toString();
    }

    public static List<LockPatternView.Cell> stringToPattern(String string) {
        List<LockPatternView.Cell> result = new ArrayList<>();
        for (int i = 0; i < string.length(); i++) {
            // The inverse of patternToString: '6' gives 5, which is row 1, column 2. A character
            // outside '1'..'9' yields a row or column out of range, and Cell.of throws.
            int index = string.charAt(i) - '1';
            result.add(LockPatternView.Cell.of(index / 3, index % 3));
        }
        return result;
    }

    private static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        try {
            // SHA-1 gives 20 bytes for any pattern; the digit string is plain ASCII, so the
            // default charset yields the same bytes on every device.
            return MessageDigest.getInstance("SHA-1").digest(patternToString(pattern).getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
