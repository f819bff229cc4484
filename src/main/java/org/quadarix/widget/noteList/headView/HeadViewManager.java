/*
 * Chooses which header the note list shows and builds it with its button handlers. build checks
 * the conditions in order and returns the first match, or an empty header. The order is: a
 * three-day new-user window, portrait on a screen smaller than large, the questionnaire
 * conditions, the change-log preference, then ad availability. Dismissing handlers call the
 * registered Callback to remove the header, so registerCallback must run before a click for
 * removal to happen. Without it, only preferences and analytics are updated.
 */
package org.quadarix.widget.noteList.headView;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import org.quadarix.config.QuestionnaireConfig;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.ads.AdsManager;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.feedback.FeedbackLauncher;
import org.quadarix.gnotes.password.ProDialogManager;
import org.quadarix.gnotes.util.ActivityUtils;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.prefs.AppPreferences;

/**
 * Head view manager.
 */
public class HeadViewManager {

    /**
     * A single listener; registering again replaces the earlier one.
     */
    Callback mCallback;

    public void registerCallback(Callback c) {
        mCallback = c;
    }

    /**
     * Example: a phone in portrait four days after install, with the questionnaire off and
     * change-log tips pending, gets a LogTipsHeadView. The same phone in landscape gets an
     * EmptyHeadView.
     */
    public HeadViewBase build(final Activity activity) {
        if (checkNewUserGuard()) {
            return new EmptyHeadView();
        }
        if (!isSupportDeviceState(activity)) {
            return new EmptyHeadView();
        }
        if (allowShowQuestionnaire()) {
            return createQuestionnaireCardView(activity);
        } else if (AppPreferences.getInstance().shouldShowChangeLogTips()) {
            return createLogTipsHeadView(activity);
        } else {
            AdsManager.getInstance();
            return AdsManager.hasAd("NoteListAds") ? createAdsHeadView(activity) : new EmptyHeadView();
        }
    }

    private boolean allowShowQuestionnaire() {
        // All three conditions must hold: the questionnaire preference is set, and the remote
        // config exists and is enabled. The device language must also be Simplified Chinese or the
        // account must report isSuibiji.
        if (!AppPreferences.getInstance().isQuestionnaire()) {
            return false;
        }

        QuestionnaireConfig questionnaire = GNotesApplication.getInstance().getConfigSource
                ().getQuestionnaireConfig();

        if (questionnaire == null || !questionnaire.isEnabled()) {
            return false;
        }

        if (!SystemUtils.isSimplifiedChinese() && !GNotesApplication.getInstance()
                .getAccount().isSuibiji()) {
            return false;
        }

        return true;
    }


    private boolean checkNewUserGuard() {
        // True within 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms of the stored install time. An
        // install time later than the current clock gives a negative difference, so the guard
        // holds then too.
        return System.currentTimeMillis() - AppPreferences.getInstance().getInstallTime() <
                3 * 24 * 60 * 60 * 1000L;
    }

    private HeadViewBase createQuestionnaireCardView(final Activity activity) {
        QuestionnaireHeadView v = new QuestionnaireHeadView();
        v.addAction(HeadActionType.CLOSE, new IHeadActionHandler() {
            @Override
            public void doAction() {
                // Close dismisses the questionnaire preference, asks the callback to drop the
                // header, and records an analytics event.
                AppPreferences.getInstance().dismissQuestionnaire();
                if (mCallback != null) {
                    mCallback.removeHeadView();
                }
                GoogleAnalyticsHelper.sendEvent("home", "questionnaire", "close");
            }
        }).addAction(HeadActionType.QUESTIONNAIRE, new IHeadActionHandler() {
            @Override
            public void doAction() {
                // Opening the survey neither dismisses the preference nor removes the header.
                // Nothing opens when the config is missing or its URL is empty, but the event is
                // still sent.
                Activity context = activity;
                QuestionnaireConfig questionnaire = GNotesApplication.getInstance().getConfigSource
                        ().getQuestionnaireConfig();
                if (questionnaire != null && !TextUtils.isEmpty(questionnaire.getUrl())) {
                    Uri uri = Uri.parse(questionnaire.getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ActivityUtils.startActivitySafely(context, intent);
                }

                GoogleAnalyticsHelper.sendEvent("home", "questionnaire", "do");
            }
        });
        return v;
    }

    private LogTipsHeadView createLogTipsHeadView(final Activity activity) {
        LogTipsHeadView v = new LogTipsHeadView();
        // Close, feedback and rate each end by dismissing the change-log tips and removing the
        // header; only the analytics label differs.
        v.addAction(HeadActionType.CLOSE, new IHeadActionHandler() {

            @Override
            public void doAction() {
                AppPreferences.getInstance().dismissChangeLogTips();
                if (mCallback != null) {
                    mCallback.removeHeadView();
                }
                GoogleAnalyticsHelper.sendEvent("home", "rate", "close");
            }
        })
                .addAction(HeadActionType.FEEDBACK, new IHeadActionHandler() {

                    @Override
                    public void doAction() {
                        new FeedbackLauncher().sendFeedback(activity);
                        AppPreferences.getInstance().dismissChangeLogTips();
                        if (mCallback != null) {
                            mCallback.removeHeadView();
                        }
                        GoogleAnalyticsHelper.sendEvent("home", "rate", "feedback");
                    }
                })
                .addAction(HeadActionType.RATE, new IHeadActionHandler() {

                    @Override
                    public void doAction() {
                        Activity context = activity;
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        CommonUtils.startActivitySafely(context, intent,
                                R.string.android_market_not_find);
                        AppPreferences.getInstance().dismissChangeLogTips();
                        if (mCallback != null) {
                            mCallback.removeHeadView();
                        }
                        GoogleAnalyticsHelper.sendEvent("home", "rate", "rate");
                    }
                });

        return v;
    }

    private AdsHeadView createAdsHeadView(final Activity activity) {
        AdsHeadView v = new AdsHeadView();
        // The ad close handler shows the block-ads dialog, preloads three ad slots, then removes
        // the header. No dismissal preference is written here.
        v.addAction(HeadActionType.CLOSE, new IHeadActionHandler() {
            @Override
            public void doAction() {
                ProDialogManager.getInstance().showBlockAdsDialog(activity);
                AdsManager.getInstance();
                AdsManager.preload("NoteListAds", "NoteDetailAds", "NoteDetailBannerAds");
                if (mCallback != null) {
                    mCallback.removeHeadView();
                }
                GoogleAnalyticsHelper.sendEvent("ads", "list_ads", "close");
            }
        });

        return v;
    }

    private boolean isSupportDeviceState(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        // Requires portrait and a screen size bucket below SCREENLAYOUT_SIZE_LARGE, such as small
        // or normal. A null configuration counts as unsupported.
        return configuration != null && configuration.orientation == Configuration
                .ORIENTATION_PORTRAIT && ((configuration.screenLayout & Configuration
                .SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Lets the list owner remove the current header after a dismissing action.
     */
    public interface Callback {
        void removeHeadView();
    }
}
