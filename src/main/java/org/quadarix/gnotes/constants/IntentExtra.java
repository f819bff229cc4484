/*
 * Key names for Intent extras, shared so that sender and receiver use identical strings. A key
 * that differs on either side makes the lookup find nothing, so these values must stay fixed.
 */
package org.quadarix.gnotes.constants;

public class IntentExtra {

  public final static String INTENT_EXTRA_FROM =
      "INTENT_FROM";
  public final static String INTENT_EXTRA_USERNAME =
      "USERNAME";
  public final static String INTENT_EXTRA_DOMAIN =
      "DOMAIN";

  public final static String INTENT_EXTRA_CURRENT_FOLDER = "current_folder";

  public final static String INTENT_EXTRA_NOTE_IDS = "note_ids";
  public final static String INTENT_EXTRA_TRANSFER_TO_GNOTES =
      "transfer_to_gnotes";
  public final static String INTENT_EXTRA_ANALYTIC_PARAM_PRO =
      "analytic_param_pro";
}
