/*
 * Plain holder for the bucketed statistics labels that StatisticsTask fills and then sends as
 * events. Both lists start empty rather than null.
 */
package org.quadarix.gnotes.analytics;

import java.util.ArrayList;
import java.util.List;

final class StatisticsData {
    String folderSummary;
    String noteSummary;
    String attachSummary;
    String attachesLast7Days;
    List<String> notesPerFolder;
    List<String> attachesPerNote;

    StatisticsData(StatisticsCollector collector) {
        notesPerFolder = new ArrayList<String>();
        attachesPerNote = new ArrayList<String>();
    }
}
