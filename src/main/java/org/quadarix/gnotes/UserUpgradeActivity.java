/*
 * Pro upgrade screen: it lists the Pro features, shows whether the account is Pro and starts
 * purchases through a PayManager. onCreate builds the views, starts the pay manager with a status
 * listener and installs a product callback. onResume and the static helpers update the texts and
 * the pay view's position when the Pro state changes. Layout choices depend on two checks: whether
 * the pay manager uses in-app pay, and the flags in ProState. The pay view margin, header offset
 * and action bar height are cached, so they are computed once per state.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.quadarix.activities.CommonActivity;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.pay.PayManager;
import org.quadarix.gnotes.billing.order.PaymentOption;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.pro.feature.FeatureRow;
import org.quadarix.gnotes.pro.feature.ProFeatureInfo;
import org.quadarix.gnotes.pro.feature.ProFeatures;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.DateFormatUtils;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.gnotes.util.ViewUtils;
import org.quadarix.widget.IconTextView;
import org.quadarix.widget.ScrollViewWithScrollChangeListener;

/**
 * Also acts as the click handler for the buy, restore and payment-method buttons, which onClick
 * tells apart by view id.
 */
public class UserUpgradeActivity extends CommonActivity implements View.OnClickListener {
  static final String logTag = UserUpgradeActivity.class.getSimpleName();

  private TextView proContentView;

  private TextView proSummaryView;

  private TextView freeContentView;

  private TextView freeSummaryView;

  TextView yearPriceView;

  TextView buyButton;

  RelativeLayout payView;

  private View bannerView;

  ScrollViewWithScrollChangeListener scrollView;

  ProgressBar buttonProgress;

  PayManager payManager;

  private String analyticParam;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so that the inflated layout picks it up.
    setTheme(R.style.Theme_GNotes_Light_NoActionBar);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.upgrade_pro_activity);

    // The pay manager is created and started first because later steps call usesInAppPay on it and
    // queryProducts installs its callback.
    payManager = new PayManager();
    payManager.startPay(this, new UserUpgradeStatusListener(this));

    View bottomContainer = findViewById(R.id.layout_bottom);
    View bottomShadow = findViewById(R.id.bottom_shadow);
    yearPriceView = (TextView) findViewById(R.id.tv_year_price);
    payView = (RelativeLayout) findViewById(R.id.pay_view);
    bannerView = findViewById(R.id.banner);

    View button = findViewById(R.id.right_layout);
    ViewUtils.setButtonBackground(button, ThemeHelper.getLoginButtonColor(this));

    View payViewBackground = findViewById(R.id.pay_view_background);
    ViewGroup.MarginLayoutParams payViewParams =
        (ViewGroup.MarginLayoutParams) payView.getLayoutParams();
    // The pay view sits below the header: its top margin is the state-dependent margin plus the
    // action bar height. For example, a 24px margin and a 56px bar give a 80px margin.
    payViewParams.topMargin = getPayViewMarginTop() + getActionBarHeight();
    payView.requestLayout();

    View backgroundView = findViewById(R.id.background);
    View titleView = findViewById(R.id.title);
    // The background, title and pay view background start fully transparent. They are handed to
    // the scroll listener, which receives the scroll view's changes.
    backgroundView.setAlpha(0);
    titleView.setAlpha(0);
    payViewBackground.setAlpha(0);

    scrollView = (ScrollViewWithScrollChangeListener) findViewById(R.id.content);
    scrollView.setOnTouchListener(new UserUpgradeTouchListener(this));

    scrollView.setScrollViewListener(new UserUpgradeScrollListener(
        this, backgroundView, titleView, payViewBackground));

    proContentView = (TextView) findViewById(R.id.tv_pro_content);
    proSummaryView = (TextView) findViewById(R.id.tv_pro_summary);
    freeContentView = (TextView) findViewById(R.id.tv_free_content);
    freeSummaryView = (TextView) findViewById(R.id.tv_free_summary);

    findViewById(R.id.pay_wechat).setOnClickListener(this);
    findViewById(R.id.pay_alipay).setOnClickListener(this);

    buyButton = (TextView) findViewById(R.id.buy_button);
    buttonProgress = (ProgressBar) findViewById(R.id.button_progress);
    buyButton.setOnClickListener(this);

    LinearLayout proItemsLayout = (LinearLayout) findViewById(R.id.pro_items);

    // Builds the feature list from ProFeatures. Detail rows get an inflated item with title,
    // summary and icon, and text rows get a section layout; rows of any other kind are skipped.
    for (FeatureRow item : ProFeatures.getItems()) {
      if (FeatureRow.isDetail(item)) {
        ProFeatureInfo info = (ProFeatureInfo) item.getValue();
        View view = getLayoutInflater()
            .inflate(R.layout.pro_user_feature_item, proItemsLayout, false);
        TextView titleView1 = (TextView) view.findViewById(R.id.tv_title);
        titleView1.setText(info.getTitle());
        TextView summaryView1 = (TextView) view.findViewById(R.id.tv_summary);
        summaryView1.setText(info.getSummary());

        IconTextView prefix = (IconTextView) view.findViewById(R.id.icon_feature);
        prefix.setText(info.getIcon());
        proItemsLayout.addView(view);
      } else if (FeatureRow.isText(item)) {
        proItemsLayout.addView(getLayoutInflater().inflate(R.layout.pro_section_layout,
            proItemsLayout, false));
      }
    }

    // The restore block is added only with in-app pay while isSubscriptionExpired() is false.
    // restore_button is looked up through the activity only after that layout has been attached.
    if (payManager.usesInAppPay() && !ProState.getInstance().isSubscriptionExpired()) {
      proItemsLayout.addView(getLayoutInflater().inflate(
          R.layout.pay_for_layout, proItemsLayout, false));

      Button restoreButton = (Button) findViewById(R.id.restore_button);
      ViewUtils.setButtonBackground(restoreButton, ThemeHelper.getLoginButtonColor(this));
      restoreButton.setOnClickListener(this);
    }

    // With in-app pay the bottom container and its shadow are hidden; otherwise both are shown.
    if (payManager.usesInAppPay()) {
      bottomContainer.setVisibility(View.GONE);
      bottomShadow.setVisibility(View.GONE);
    } else {
      bottomContainer.setVisibility(View.VISIBLE);
      bottomShadow.setVisibility(View.VISIBLE);
    }

    findViewById(R.id.action_bar_shadow).setVisibility(
        SystemUtils.isActionBarShadowNeeded() ? View.VISIBLE : View.GONE);

    TextView title = (TextView) findViewById(R.id.title);
    title.setText(R.string.pro_account);
    findViewById(R.id.back_btn).setOnClickListener(new UserUpgradeCloseClickListener(this));

    // First product query: true marks it as the initial attempt, while reloadAccount later passes
    // false.
    queryProducts(true);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Texts and the pay view are refreshed on every resume, so state changes made while away show
    // on return.
    refreshProState();

    payManager.onPause();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The pay manager sees every result first, and only results it reports as not handled reach
    // the default handling.
    if (!payManager.onActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onDestroy() {
    // The pay manager is released before the activity's own teardown runs.
    payManager.onDestroy();
    super.onDestroy();
  }

  private String getAnalyticParam() {
    // The value is read lazily from the analytic_param_pro extra. If the extra is missing, the
    // field stays empty and the intent is read again on the next call.
    if (TextUtils.isEmpty(analyticParam)) {
      analyticParam = getIntent().getStringExtra("analytic_param_pro");
    }
    return analyticParam;
  }

  /**
   * After signing in again on an expired token: query once more, not retrying a second time.
   */
  static void reloadAccount(UserUpgradeActivity activity) {
    activity.queryProducts(false);
  }

  private void queryProducts(boolean initial) {
    // Each call installs a new UserUpgradeCallback that carries the initial flag.
    payManager.setCallback(new UserUpgradeCallback(this, initial));
  }

  /**
   * Styles the price text from its first digit up to the index given by the length of
   * currencyCode, using the pay button text size and the primary text color. Example: for price
   * "$12.99" with currency "USD", the pattern skips "$", the digit starts at 1, and indices 1 to
   * 3, "12", are styled.
   */
  final SpannableString buildPriceSpan(String currencyCode, String price) {
    SpannableString priceSpan = new SpannableString(price);
    try {
      // span starts at the first digit of the price
      Pattern pattern = Pattern.compile("^\\D*(\\d)");
      final Matcher matcher = pattern.matcher(price);

      // The result of find is not checked. With no digit, start(1) throws, and the catch puts one
      // size span over the whole price. A span whose end falls before its start also throws and
      // ends up in the same catch.
      matcher.find();
      final int firstGroup = matcher.start(1);

      priceSpan.setSpan(new AbsoluteSizeSpan(getResources()
              .getDimensionPixelSize(R.dimen.pay_btn_text_size), false),
          firstGroup, currencyCode.length(), 0);
      priceSpan.setSpan(new ForegroundColorSpan(ThemeHelper.getTextColorPrimary(this)),
          firstGroup, currencyCode.length(), 0);
    } catch (Exception e) {
      AppLog.error(logTag, e.getMessage(), e);
      priceSpan.setSpan(new AbsoluteSizeSpan(getResources()
              .getDimensionPixelSize(R.dimen.pay_btn_text_size), false),
          0, price.length(), 0);
    }
    return priceSpan;
  }

  /**
   * Switches between the Pro texts and the free texts depending on
   * ProState.isSubscriptionExpired(). It also sets the banner height and the pay view's visibility
   * to match.
   */
  final void refreshProState() {
    if (ProState.getInstance().isSubscriptionExpired()) {
      proContentView.setText(R.string.already_pro_account);
      proSummaryView.setText(getString(R.string.next_billing_date,
          DateFormatUtils.formatDate(ProState.getInstance().getRemainingDays())));

      proContentView.setVisibility(View.VISIBLE);
      proSummaryView.setVisibility(View.VISIBLE);

      freeContentView.setVisibility(View.GONE);
      freeSummaryView.setVisibility(View.GONE);

      boolean proExpired = ProState.getInstance().isTrialFinished();
      // In this branch the pay view shows only with in-app pay and a finished trial, together with
      // the tall banner. Any other case gets the short banner and an INVISIBLE pay view, which
      // still keeps its space in the layout.
      if (payManager.usesInAppPay() && proExpired) {
        payView.setVisibility(View.VISIBLE);

        bannerView.getLayoutParams().height = getResources()
            .getDimensionPixelSize(R.dimen.pay_header_max_height);
        bannerView.requestLayout();
      } else {
        bannerView.getLayoutParams().height = getResources()
            .getDimensionPixelSize(R.dimen.pay_header_min_height);
        bannerView.requestLayout();

        payView.setVisibility(View.INVISIBLE);
      }
    } else {
      freeContentView.setText(R.string.upgrade_to_pro_account);
      freeSummaryView.setText(R.string.upgrade_to_pro_account_summary);

      proContentView.setVisibility(View.GONE);
      proSummaryView.setVisibility(View.GONE);

      freeContentView.setVisibility(View.VISIBLE);
      freeSummaryView.setVisibility(View.VISIBLE);

      // With in-app pay this branch leaves the banner height and the pay view's visibility as they
      // were.
      if (!payManager.usesInAppPay()) {
        bannerView.getLayoutParams().height = getResources()
            .getDimensionPixelSize(R.dimen.pay_header_min_height);
        bannerView.requestLayout();

        payView.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * The pay view's place depends on the Pro state: forget the cached offsets once it changed.
   */
  static void updateProStatus(UserUpgradeActivity activity) {
    activity.payViewMarginTopCache = -1;
    activity.headerOffsetCache = -1;
  }

  /**
   * Repeats the margin step from onCreate. Call it after updateProStatus so the margin is
   * recomputed for the new state instead of being read from the old cache.
   */
  static void updatePayView(UserUpgradeActivity activity) {
    ViewGroup.MarginLayoutParams payViewParams =
        (ViewGroup.MarginLayoutParams) activity.payView.getLayoutParams();
    payViewParams.topMargin = activity.getPayViewMarginTop() + activity.getActionBarHeight();
    activity.payView.requestLayout();
  }

  final int getStatusHeight() {
    return SystemUtils.getStatusBarHeight(this);
  }

  /**
   * -1 means not computed yet: getPayViewMarginTop fills it and updateProStatus clears it.
   */
  int payViewMarginTopCache = -1;

  /**
   * -1 means not computed yet: getHeaderOffset fills it and updateProStatus clears it.
   */
  int headerOffsetCache = -1;

  final int getPayViewMarginTop() {
    if (payViewMarginTopCache < 0) {
      // The larger margin applies only with in-app pay and a finished trial, the same pair of
      // checks refreshProState uses for the tall banner. Dimension sizes are never negative, so
      // the value stays cached until it is cleared.
      if (payManager.usesInAppPay() && ProState.getInstance().isTrialFinished()) {
        payViewMarginTopCache = getResources().getDimensionPixelSize(R.dimen.pay_view_margin_top);
      } else {
        payViewMarginTopCache = getResources()
            .getDimensionPixelSize(R.dimen.pay_view_margin_top_small);
      }
    }
    return payViewMarginTopCache;
  }

  // action bar height while the pay view is shown, otherwise 0
  final int getHeaderOffset() {
    // Cached in the same way as the pay view margin, so a Pro state change only shows up after
    // updateProStatus.
    if (headerOffsetCache < 0) {
      if (payManager.usesInAppPay() && ProState.getInstance().isTrialFinished()) {
        headerOffsetCache = getActionBarHeight();
      } else {
        headerOffsetCache = 0;
      }
    }
    return headerOffsetCache;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Puts the scroll view back at the offset held in scrollY after the configuration change.
    if (scrollView != null) {
      scrollView.scrollTo(0, scrollY);
    }
  }

  /**
   * Unlike the other caches, this one is tested with > 0, so a resolved height of 0 is looked up
   * again on every call.
   */
  private int actionBarHeightCache = -1;

  /**
   * Last vertical scroll offset, starting at 0, that onConfigurationChanged restores.
   */
  int scrollY = 0;

  @Override
  public void onClick(View v) {
    // Each buy button builds a PaymentOption with its own product id and method code and passes it
    // to setOrder. buy_button orders "yearly", while pay_wechat and pay_alipay order "one_year"
    // with different codes. All three log the same buy event, and clicks on any other view id do
    // nothing.
    switch (v.getId()) {
      case R.id.restore_button: {
        payManager.resumePay();
        GoogleAnalyticsHelper.sendEvent("pro", "restore", getAnalyticParam());
        break;
      }
      case R.id.buy_button: {
        PaymentOption paymentOption = new PaymentOption();
        paymentOption.setId("yearly");
        paymentOption.setPaymentMethod(1);
        payManager.setOrder(paymentOption);

        GoogleAnalyticsHelper.sendEvent("pro", "buy", getAnalyticParam());
        break;
      }
      case R.id.pay_wechat: {
        PaymentOption paymentOption = new PaymentOption();
        paymentOption.setId("one_year");
        paymentOption.setPaymentMethod(3);
        payManager.setOrder(paymentOption);

        GoogleAnalyticsHelper.sendEvent("pro", "buy", getAnalyticParam());
        break;
      }
      case R.id.pay_alipay: {
        PaymentOption paymentOption = new PaymentOption();
        paymentOption.setId("one_year");
        paymentOption.setPaymentMethod(2);
        payManager.setOrder(paymentOption);

        GoogleAnalyticsHelper.sendEvent("pro", "buy", getAnalyticParam());
        break;
      }
    }
  }

  final int getActionBarHeight() {
    // The theme's actionBarSize is converted to pixels for the current display. If the theme lacks
    // that attribute, 56dp is used instead, for example about 147px at a density of 2.625.
    if (actionBarHeightCache > 0) return actionBarHeightCache;
    final TypedValue typedValue = new TypedValue();
    if (getTheme()
        .resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
      actionBarHeightCache = TypedValue.complexToDimensionPixelSize(typedValue.data,
          getResources().getDisplayMetrics());
    } else {
      actionBarHeightCache = CommonUtils.dpToPx(this, 56.0F);
    }
    return actionBarHeightCache;
  }
}
