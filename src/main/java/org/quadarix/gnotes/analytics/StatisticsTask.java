/*
 * Background job that counts the current account's folders, active notes and attachments, turns
 * each count into a coarse range label, and sends the labels as Google Analytics events in the
 * statistics category. doInBackground reads the database and fills a StatisticsData, or returns
 * null when the account has neither folders nor notes. onResult sends the events and then stores
 * the current time, which StatisticsCollector uses to hold off the next run for a week.
 */
package org.quadarix.gnotes.analytics;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Attachment2;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.data.GNotesDatabaseHelper;
import org.quadarix.gnotes.task.BackgroundTask;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.gnotes.prefs.AppPreferences;

final class StatisticsTask extends BackgroundTask<StatisticsData> {
    private final StatisticsCollector collector;

    StatisticsTask(StatisticsCollector collector) {
        this.collector = collector;
    }

    @Override
    protected final void onResult(StatisticsData result) {
        // If the task already reports done, nothing is sent and the last-run time is not updated,
        // so a later startCollecting may try again.
        if (isDone()) {
            return;
        }
        // A null result, meaning no folders and no notes, sends nothing but still stamps the
        // last-run time below. Empty accounts are therefore also checked only weekly.
        if (result != null) {
            GoogleAnalyticsHelper.sendEvent("statistics", "folder",
                    result.folderSummary);
            GoogleAnalyticsHelper.sendEvent("statistics", "note",
                    result.noteSummary);
            GoogleAnalyticsHelper.sendEvent("statistics", "attach",
                    result.attachSummary);
            GoogleAnalyticsHelper.sendEvent("statistics", "attaches/7day",
                    result.attachesLast7Days);
            // Each folder label and each distribution entry becomes its own event. For example, a
            // user with 30 folders sends 30 notes/folder events.
            for (String str : result.notesPerFolder) {
                GoogleAnalyticsHelper.sendEvent("statistics", "notes/folder",
                        str);
            }
            for (String str : result.attachesPerNote) {
                GoogleAnalyticsHelper.sendEvent("statistics", "attaches/note",
                        str);
            }
        }
        AppPreferences.getInstance().setLastTime(System.currentTimeMillis());
    }

    @Override
    protected final StatisticsData doInBackground() {
        if (isDone()) {
            return null;
        }
        long uid = GNotesApplication.getInstance().getAccountId();
        StatisticsData data = null;
        GNotesDatabaseHelper db = GNotesApplication.getInstance().getDatabase();
        int folderCount = Folder2.countByUser(uid, db);
        int noteCount = Note2.countActive(uid, db);
        // Attachment and per-folder queries run only when there is something to report; otherwise
        // data stays null.
        if (folderCount != 0 || noteCount != 0) {
            int attachCount = Attachment2.countForUserNotes(uid, db);
            // The window ends at the next midnight, so the 604800000 ms span covers today plus the
            // six days before it. 7 * 24 * 60 * 60 * 1000 still fits in an int before being
            // subtracted from the long.
            long today = DateTimeUtils.getTomorrowMidnight().getTime();
            int attachmentsIn7Days = Attachment2.countCreatedBetween(today - 7 * 24 * 60 * 60 * 1000, today, db);
            List<Integer> notesPerFolder = Note2.countByFolder(uid, db);
            List<Integer> attachmentsPerNote = Attachment2.countPerNote(db);

            data = new StatisticsData(collector);
            // Bucket edges are upper-inclusive. For example, 5 folders give 1~5, 6 give 5~10, 20
            // give 10~20 and 21 give 20+.
            if (folderCount == 0) {
                data.folderSummary = "0";
            } else if (folderCount > 0 && folderCount <= 5) {
                data.folderSummary = "1~5";
            } else if (folderCount > 5 && folderCount <= 10) {
                data.folderSummary = "5~10";
            } else if (folderCount > 10 && folderCount <= 20) {
                data.folderSummary = "10~20";
            } else {
                data.folderSummary = "20+";
            }
            // Notes follow the same scheme with wider buckets; 37 active notes give 20~50 and 501
            // give 500+.
            if (noteCount == 0) {
                data.noteSummary = "0";
            } else if (noteCount > 0 && noteCount <= 10) {
                data.noteSummary = "1~10";
            } else if (noteCount > 10 && noteCount <= 20) {
                data.noteSummary = "10~20";
            } else if (noteCount > 20 && noteCount <= 50) {
                data.noteSummary = "20~50";
            } else if (noteCount > 50 && noteCount <= 100) {
                data.noteSummary = "50~100";
            } else if (noteCount > 100 && noteCount <= 200) {
                data.noteSummary = "";
            } else if (noteCount > 200 && noteCount <= 500) {
                data.noteSummary = "";
            } else {
                data.noteSummary = "500+";
            }
            // Attachment totals use the same edges as notes, so 12 attachments give 10~20.
            if (attachCount == 0) {
                data.attachSummary = "0";
            } else if (attachCount > 0 && attachCount <= 10) {
                data.attachSummary = "1~10";
            } else if (attachCount > 10 && attachCount <= 20) {
                data.attachSummary = "10~20";
            } else if (attachCount > 20 && attachCount <= 50) {
                data.attachSummary = "20~50";
            } else if (attachCount > 50 && attachCount <= 100) {
                data.attachSummary = "50~100";
            } else if (attachCount > 100 && attachCount <= 200) {
                data.attachSummary = "";
            } else if (attachCount > 200 && attachCount <= 500) {
                data.attachSummary = "";
            } else {
                data.attachSummary = "500+";
            }

            // Up to 10, the exact count is sent as text, so 7 gives "7". Larger counts are
            // bucketed, so 45 gives 30~50 and 101 gives 100+.
            if (attachmentsIn7Days <= 10) {
                data.attachesLast7Days = String.valueOf(attachmentsIn7Days);
            } else if (attachmentsIn7Days > 10 && attachmentsIn7Days <= 20) {
                data.attachesLast7Days = "10~20";
            } else if (attachmentsIn7Days > 20 && attachmentsIn7Days <= 30) {
                data.attachesLast7Days = "20~30";
            } else if (attachmentsIn7Days > 30 && attachmentsIn7Days <= 50) {
                data.attachesLast7Days = "30~50";
            } else if (attachmentsIn7Days > 50 && attachmentsIn7Days <= 100) {
                data.attachesLast7Days = "50~100";
            } else {
                data.attachesLast7Days = "100+";
            }

            // One label per entry returned by Note2.countByFolder, with the low buckets 1~5 and
            // 5~10 instead of 1~10. For example, counts [0, 3, 12] give [0, 1~5, 10~20].
            List<String> notesPerFolderForAnalytics = new ArrayList<String>();
            for (int count : notesPerFolder) {
                if (count == 0) {
                    notesPerFolderForAnalytics.add("0");
                } else if (count > 0 && count <= 5) {
                    notesPerFolderForAnalytics.add("1~5");
                } else if (count > 5 && count <= 10) {
                    notesPerFolderForAnalytics.add("5~10");
                } else if (count > 10 && count <= 20) {
                    notesPerFolderForAnalytics.add("10~20");
                } else if (count > 20 && count <= 50) {
                    notesPerFolderForAnalytics.add("20~50");
                } else if (count > 50 && count <= 100) {
                    notesPerFolderForAnalytics.add("50~100");
                } else if (count > 100 && count <= 200) {
                    notesPerFolderForAnalytics.add("");
                } else if (count > 200 && count <= 500) {
                    notesPerFolderForAnalytics.add("");
                } else {
                    notesPerFolderForAnalytics.add("500+");
                }
            }
            data.notesPerFolder = notesPerFolderForAnalytics;
            // noteCount is the denominator, so notes that have no entry in attachmentsPerNote land
            // in the 0 bucket.
            data.attachesPerNote = StatisticsCollector.buildDistribution(attachmentsPerNote,
                    noteCount);
        }
        return data;
    }
}
