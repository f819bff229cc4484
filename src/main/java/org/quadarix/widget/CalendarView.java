/*
 * Draws a six-by-seven month grid into an offscreen bitmap and copies that bitmap to the screen,
 * with an optional lunar label under each day number. MonthViewHelper (mCursor) gives the day in
 * each cell, whether the cell belongs to the shown month, and the selected date. setSelectedTime
 * and redrawSelectDay change the cursor, set the dirty flag and invalidate, and onDraw repaints
 * the bitmap only while that flag is set. Taps reach the gesture detector directly or through the
 * scroll view's onTouch and are mapped back to a cell. The chosen day goes to the callback, and
 * the Navigator moves when the cell lies in a neighbouring month.
 */
package org.quadarix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.LongSparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.util.CommonUtils;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.gnotes.util.LunarDate;
import org.quadarix.gnotes.util.MonthViewHelper;
import org.quadarix.gnotes.util.ThemeHelper;

public class CalendarView extends View implements
    CalendarScrollView.OnScrollTouchEvent {
  private static final String TAG = "CalendarView";
  /**
   * Density is read once per process. The static sizes below are scaled by it on the first
   * construction only and shared by every instance. Example: at density 2 the day text goes from
   * 12 to 24 and the lunar text from 8 to 16, while the gaps stay 0.
   */
  private static float mScale = 0;
  public static int MONTH_DAY_GAP = 0;
  static int WEEK_GAP = 0;
  private static int MONTH_DAY_TEXT_SIZE = 12;
  private static int LUNAR_DAY_TEXT_SIZE = 8;
  /**
   * Pixel offsets set in each constructor. The negative ones shrink the selection circle's radius,
   * and DELTA_CIRCLE_CENTER lowers its center when lunar text is shown.
   */
  private static int LUNAR_CIRCLE_SUBTRACTION;
  private static int DELTA_CIRCLE_CENTER;
  private static int NORMAL_CIRCLE_SUBTRACTION;

  /**
   * Placeholders until drawingCalc divides the view size among the cells; hit-testing uses them if
   * a tap arrives before the first draw.
   */
  int mCellWidth = 40;
  int mCellHeight = 40;

  /**
   * Horizontal margin left on each side once seven cells and six gaps are laid out.
   */
  int mBorder;

  CalendarViewCallback callback;

  private Bitmap mBitmap;
  private Canvas mCanvas;
  private Rect mBitmapRect = new Rect();

  MonthViewHelper mCursor;

  private int mMonthOtherMonthDayNumberColor;
  private int mMonthDayNumberColor;
  private int mMonthSundayColor;
  private int mMonthSaturdayColor;

  private int mLunarTextColor;
  private Paint lunarPaint;
  // Day-cell drawing.
  private int mMonthBgColor;
  private int mPressedColor;
  private int mPressedNumColor;
  private Rect mRect = new Rect();
  /**
   * Dirty flag: onDraw repaints the offscreen bitmap only while it is true, then clears it;
   * otherwise the cached bitmap is copied as is.
   */
  private boolean mRedrawScreen = true;
  private Paint paint = new Paint();
  private int mStartDay;
  private Context mContext;
  private GestureDetector mGestureDetector;
  /**
   * Set on each press and cleared by repaint, so one press yields at most one selection.
   */
  boolean mLaunchDayView;

  private boolean showLunar;
  /**
   * Lunar labels keyed by the millisecond value drawLunar computes for a cell, so repaints do not
   * rebuild LunarDate objects.
   */
  private LongSparseArray<String> lunarMap = new LongSparseArray<String>();
  private Calendar today;
  private CalendarScrollView scrollView;
  private Calendar mOtherViewCalendar;
  Navigator mNavigator;

  /**
   * Month on display; it starts as the first of the current month.
   */
  Calendar mViewCalendar;

  public CalendarView(Context context, Navigator navigator, int startDay, boolean showLunar) {
    super(context);
    mContext = context;
    this.showLunar = showLunar;

    initCalendarView(navigator, startDay);
    LUNAR_CIRCLE_SUBTRACTION = CommonUtils.dpToPx(context, -2.0F);
    DELTA_CIRCLE_CENTER = CommonUtils.dpToPx(context, 1.0F);
    NORMAL_CIRCLE_SUBTRACTION = CommonUtils.dpToPx(context, -3.0F);
  }

  public void setCallback(CalendarViewCallback callback) {
    this.callback = callback;
  }

  private void initCalendarView(Navigator navigator, int startDay) {
    // The scaling runs only while mScale is zero, so later views reuse the already scaled statics
    // instead of multiplying them again.
    if (mScale == 0) {
      mScale = getContext().getResources().getDisplayMetrics().density;
      if (mScale != 1) {
        MONTH_DAY_GAP *= mScale;
        WEEK_GAP *= mScale;
        MONTH_DAY_TEXT_SIZE *= mScale;
        LUNAR_DAY_TEXT_SIZE *= mScale;
      }
    }

    mNavigator = navigator;
    // mStartDay drives the weekend colour checks in drawBox, while the helper below receives the
    // unmapped startDay.
    mStartDay = CommonUtils.mapMediaType(startDay);

    mMonthOtherMonthDayNumberColor = ThemeHelper.getTextColorPrimaryTint(mContext);
    mMonthDayNumberColor = ThemeHelper.getTextColorPrimary(mContext);
    mMonthSaturdayColor = mMonthDayNumberColor;
    mMonthSundayColor = mMonthDayNumberColor;

    mMonthBgColor = ThemeHelper.getForegroundColor(mContext);
    mPressedColor = ThemeHelper.getColorHighlight(mContext);
    mPressedNumColor = ThemeHelper.getTextColorPrimaryInverse(mContext);

    mLunarTextColor = ThemeHelper.getTextColorSecondary(mContext);

    mViewCalendar = Calendar.getInstance();
    // Both calendars share one timestamp, so the shown month and today agree even across midnight.
    long timeInMillis = System.currentTimeMillis();
    mViewCalendar.setTimeInMillis(timeInMillis);
    mViewCalendar.set(Calendar.DAY_OF_MONTH, 1);

    mCursor =
        new MonthViewHelper(mViewCalendar.get(Calendar.YEAR), mViewCalendar.get(Calendar.MONTH),
            startDay);

    today = Calendar.getInstance();
    today.setTimeInMillis(timeInMillis);
    mGestureDetector =
        new GestureDetector(mContext, new GestureDetector.OnGestureListener() {
          @Override
          public boolean onDown(MotionEvent e) {
            mLaunchDayView = true;
            return true;
          }

          @Override
          public boolean onSingleTapUp(MotionEvent e) {
            if (mLaunchDayView) {
              setSelectDayByRowCol(e);
              repaint();
            }
            return true;
          }

          // Reverses drawBox's layout: row = (y - WEEK_GAP) / (WEEK_GAP + cellHeight) and col = (x
          // - border) / (gap + cellWidth). Example with gaps 0, 102x100 cells and border 3: a tap
          // at (310, 250) gives row 2, col 3. Clamping keeps taps in the stretched last row and
          // column on the grid.
          private void setSelectDayByRowCol(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();

            int row = (y - WEEK_GAP) / (WEEK_GAP + mCellHeight);
            int col = (x - mBorder) / (MONTH_DAY_GAP + mCellWidth);
            if (row > 5)
              row = 5;
            if (col > 6)
              col = 6;

            int selectedYear = mCursor.getYear();
            int selectedMonth = mCursor.getMonth();
            int selectedDay = mCursor.getDayAt(row, col);

            // For a cell in the shown month, the day is stored at midnight as the cursor's
            // selection and sent to the callback.
            if (mCursor.isWithinCurrentMonth(row, col)) {
              Calendar calendar = Calendar.getInstance();
              calendar.clear();
              calendar.set(selectedYear, selectedMonth, selectedDay, 0, 0, 0);
              mCursor.setSelectedDate(calendar.getTime());
              callback.setSelectDay(calendar.getTimeInMillis());
            } else {
              Calendar calendar = Calendar.getInstance();
              calendar.setTime(mViewCalendar.getTime());
              calendar.set(Calendar.DATE, selectedDay);
              if (row <= 2) {
                selectedMonth--;
                mNavigator.goPreviousView();
              } else {
                selectedMonth++;
                mNavigator.goNextView();
              }
              calendar.set(Calendar.MONTH, selectedMonth);
              callback.setSelectDay(calendar.getTimeInMillis());
            }
          }

          @Override
          public void onLongPress(MotionEvent e) {
          }

          @Override
          public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
          }

          @Override
          public void onShowPress(MotionEvent e) {
          }

          @Override
          public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
          }
        });
  }

  /**
   * Draws all 42 cells into the given canvas, reusing mRect for each one.
   */
  private void doDraw(Canvas canvas) {
    Rect r = mRect;
    for (int row = 0; row < 6; row++) {
      for (int col = 0; col < 7; col++) {
        drawBox(row, col, canvas, r);
      }
    }
  }

  /**
   * Paints one cell: a rectangle for today, a circle when selected, then the day number, or the
   * number and its lunar label.
   */
  private void drawBox(int row, int col, Canvas canvas, Rect r) {
    boolean selected = mCursor.isSelected(row, col);
    boolean withinCurrentMonth = mCursor.isWithinCurrentMonth(row, col);
    int day = mCursor.getDayAt(row, col);

    boolean isToday = false;
    if (withinCurrentMonth
        && day == today.get(Calendar.DAY_OF_MONTH)
        && mCursor.getYear() == today.get(Calendar.YEAR)
        && mCursor.getMonth() == today.get(Calendar.MONTH)) {
      isToday = true;
    }

    Calendar selectedCalendar = Calendar.getInstance();
    selectedCalendar.setTime(mCursor.getSelectedDate());
    // When the cell's day of month matches the selected one, the selection is rechecked against
    // the month the cell really belongs to, so a leading 31 from the previous month is not taken
    // for the 31st of this one. Example: cursor at January 2024 and an out-of-month cell in row 0:
    // month 0 becomes -1, which wraps to 11 with year 2023.
    if (day == selectedCalendar.get(Calendar.DAY_OF_MONTH)) {
      int year = mCursor.getYear();
      int month = mCursor.getMonth();
      if (!withinCurrentMonth) {
        if (row < 2) {
          month--;
          if (month < 0) {
            month += 12;
            year--;
          }
        } else {
          month++;
          if (month > 11) {
            month -= 12;
            year++;
          }
        }
      }
      selected = year == selectedCalendar.get(Calendar.YEAR)
          && month == selectedCalendar.get(Calendar.MONTH);
    }

    // Calculate the size of the enclosing rectangle. This is offset depending
    // on which row and column the rectangle is in.
    int y = (WEEK_GAP + mCellHeight) * row + WEEK_GAP;
    int x = (MONTH_DAY_GAP + mCellWidth) * col + mBorder;
    r.left = x;
    r.top = y;
    r.right = r.left + mCellWidth;
    r.bottom = r.top + mCellHeight;

    // Adjust box to look good
    if (col == 0) {
      r.left = -1;
    } else if (col == 6) {
      r.right += mBorder + 2;
    }
    if (row == 5) {
      r.bottom = getMeasuredHeight();
    }
    paint.setAntiAlias(true);
    // A selected cell gets a filled circle. An unselected today cell gets a rectangle in the
    // background colour, and the paint is left at the highlight colour.
    if (selected) {
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      paint.setColor(mPressedColor);
      drawCircle(canvas, r);
    } else if (withinCurrentMonth) {
      if (isToday) {
        paint.setColor(mMonthBgColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(r, paint);

        paint.setColor(mPressedColor);
      }
    } else if (isToday) {
      paint.setColor(mMonthBgColor);
      paint.setStyle(Paint.Style.FILL);
      canvas.drawRect(r, paint);

      paint.setColor(mPressedColor);
    }

    // 绘制日期
    paint.setStyle(Paint.Style.FILL);
    paint.setTypeface(null);
    // The text size is reset for every cell because drawLunar leaves the shared paint at the lunar
    // size.
    paint.setTextSize(MONTH_DAY_TEXT_SIZE);
    // Colour precedence runs as follows: out-of-month days use the inverse or tinted colour, then
    // selected, then today, then the two DateTimeUtils column checks against the week start.
    int color = mMonthDayNumberColor;
    if (!withinCurrentMonth) {
      color = selected ? mPressedNumColor : mMonthOtherMonthDayNumberColor;
    } else if (selected) {
      color = mPressedNumColor;
    } else if (isToday) {
      color = mPressedColor;
    } else if (DateTimeUtils.isWeekendPair(col, mStartDay)) {
      color = mMonthSundayColor;
    } else if (DateTimeUtils.isSymmetricWeekPair(col, mStartDay)) {
      color = mMonthSaturdayColor;
    }

    paint.setTextAlign(Paint.Align.CENTER);
    int cellCenterX = r.left + (r.right - r.left) / 2;
    final int dayValue = mCursor.getDayAt(row, col);
    if (showLunar) {
      drawLunar(row, canvas, r, withinCurrentMonth, cellCenterX,
          dayValue, color, mLunarTextColor);
    } else {
      // Centers the glyph box vertically: baseline = top + (cellHeight - (bottom - top)) / 2 - top
      // of the font metrics, where the metrics' top is negative.
      Paint.FontMetrics fm = paint.getFontMetrics();
      int textHeight = r.bottom - r.top;
      int textY = (int) (r.top + (textHeight - fm.bottom + fm.top) / 2 - fm.top);
      paint.setColor(color);
      canvas.drawText(String.valueOf(dayValue), cellCenterX, textY, paint);
    }
  }

  /**
   * The radius is half the cell's shorter side plus a negative offset. Example: with
   * NORMAL_CIRCLE_SUBTRACTION at -6, a 102x100 cell gets radius 50 - 6 = 44.
   */
  private void drawCircle(Canvas canvas, Rect r) {

    if (showLunar) {
      canvas.drawCircle(r.centerX(), r.centerY() + DELTA_CIRCLE_CENTER, Math.min(
          (r.right - r.left) / 2, (r.bottom - r.top) / 2) + LUNAR_CIRCLE_SUBTRACTION, paint);
    } else {
      canvas.drawCircle(r.centerX(), r.centerY(),
          Math.min((r.right - r.left) / 2, (r.bottom - r.top) / 2) + NORMAL_CIRCLE_SUBTRACTION,
          paint);
    }
  }

  /**
   * Stacks the day number and the lunar label as one block centered in the cell: blockTop = top +
   * (cellHeight - dayHeight - lunarHeight) / 2. Each baseline sits its own font's top metric below
   * the start of its line.
   */
  private void drawLunar(int row, Canvas canvas, Rect r, boolean withinCurrentMonth,
      int cellCenterX, int dayValue, int dayColor, int lunarColor) {

    Paint.FontMetrics fm = paint.getFontMetrics();
    Paint.FontMetrics lunarFm = getLunarPaint().getFontMetrics();
    int textHeight = r.bottom - r.top;
    float dayHeight = fm.bottom - fm.top;
    // Top of the block holding the day number and the lunar text, centered in the cell
    int blockTop = (int) ((textHeight - dayHeight - (lunarFm.bottom - lunarFm.top)) / 2.0F + r.top);
    int dayStart = (int) (blockTop - fm.top);
    int lunarStart = (int) (blockTop + dayHeight - lunarFm.top);

    // 绘制日期
    paint.setColor(dayColor);
    canvas.drawText(String.valueOf(dayValue), cellCenterX, dayStart, paint);

    // The cell's month is derived from its row, as in the tap handler. Lenient Calendar turns -1
    // or 12 into the neighbouring year.
    int month = mCursor.getMonth();
    if (!withinCurrentMonth) {
      if (row <= 2) {
        month--;
      } else {
        month++;
      }
    }
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.YEAR, mCursor.getYear());
    cal.set(Calendar.MONTH, month);
    cal.set(Calendar.DAY_OF_MONTH, dayValue);
    cal.set(Calendar.MILLISECOND, 1);
    long timeInMillis = cal.getTimeInMillis();
    String lunarStr = lunarMap.get(timeInMillis);
    // On a cache miss the LunarDate label is computed. For the one day name compared here, the
    // month name is shown instead, and the result is then stored.
    if (lunarStr == null) {
      LunarDate lunarDate = new LunarDate(cal);
      lunarStr = lunarDate.getDayName();
      if (lunarStr.equals("初一")) {
        lunarStr = lunarDate.getMonthName();
      }
      lunarMap.put(timeInMillis, lunarStr);
    }
    // 绘制农历
    paint.setTextSize(LUNAR_DAY_TEXT_SIZE);
    paint.setColor(lunarColor);
    canvas.drawText(lunarStr, cellCenterX, lunarStart, paint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The detector consumes the events it handles; all others fall back to View's default
    // handling.
    if (mGestureDetector.onTouchEvent(event)) {
      return true;
    }
    return super.onTouchEvent(event);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // 绘制
    if (mRedrawScreen) {
      if (mCanvas == null) {
        drawingCalc(getWidth(), getHeight());
      }
      if (mCanvas != null) {
        Canvas canvas2 = mCanvas;
        canvas2.drawColor(mMonthBgColor); // 绘制背景
        doDraw(canvas2);
        mRedrawScreen = false;
      }
    }
    if (mBitmap != null) {
      canvas.drawBitmap(mBitmap, mBitmapRect, mBitmapRect, null);
    }
  }

  /**
   * Worked example with gaps 0, width 720 and height 600: cellHeight 100, cellWidth 102, and
   * border (720 - 612 - 102) / 2 = 3. The bitmap is rebuilt only when it is missing, recycled or
   * of another size, and only for a positive size.
   */
  private void drawingCalc(int width, int height) {
    mCellHeight = (height - 6 * WEEK_GAP) / 6;
    mCellWidth = (width - 6 * MONTH_DAY_GAP) / 7;
    // 获取左右边界
    mBorder = (width - (mCellWidth + MONTH_DAY_GAP) * 6 - mCellWidth) / 2;
    AppLog.debug(TAG, "mBorder = " + mBorder);

    if (mBitmap == null || mBitmap.isRecycled() || mBitmap.getHeight() != height
        || mBitmap.getWidth() != width) {
      if (width > 0 && height > 0) {
        if (mBitmap != null) {
          mBitmap.recycle();
        }
        mBitmap = CommonUtils.createBitmapSafely(width, height, Bitmap.Config.ARGB_8888);
        // On failure a toast is shown, and the method returns before mBitmapRect is set.
        if (mBitmap == null) {
          Toast.makeText(getContext(), "Out of memory, the calendar view draw failure",
              Toast.LENGTH_LONG).show();
          return;
        }
        mCanvas = new Canvas(mBitmap);
      }
    }
    mBitmapRect.top = 0;
    mBitmapRect.bottom = height;
    mBitmapRect.left = 0;
    mBitmapRect.right = width;
  }

  /**
   * Rebuilds the helper for the month of viewDate, keeping its week start day, then selects
   * selectedDate and forces a repaint.
   */
  public void setSelectedTime(Date viewDate, Date selectedDate,
      CalendarViewPager.OnSelectedListener l) {
    mViewCalendar.setTime(viewDate);
    mCursor =
        new MonthViewHelper(mViewCalendar.get(Calendar.YEAR), mViewCalendar.get(Calendar.MONTH),
            mCursor.getWeekStartDay());
    mCursor.setSelectedDate(selectedDate);
    mRedrawScreen = true;
    invalidate();
  }

  @Override
  public boolean onTouch(MotionEvent event, int scrollY) {
    if (!touchInThisView(event.getX(), event.getY(), scrollY)) {
      return false;
    }
    return mGestureDetector.onTouchEvent(event);
  }

  /**
   * Marks the bitmap dirty and ends the current press, so a further tap-up needs a new down.
   */
  final void repaint() {
    mRedrawScreen = true;
    invalidate();
    mLaunchDayView = false;
  }

  /**
   * The view sits below a header of ca_calendar_title height and moves up by scrollY, so it
   * accepts y in [header - scrollY, header + height - scrollY). Example: header 48, scrollY 100
   * and height 600 give y from -52 up to 547.
   */
  private boolean touchInThisView(float x, float y, int scrollY) {
    float headerHeight = mContext.getResources().getDimension(R.dimen.ca_calendar_title);
    if (y < headerHeight - scrollY || y >= headerHeight + getMeasuredHeight() - scrollY) {
      return false;
    }
    if (x < 0 || x >= getMeasuredWidth()) {
      return false;
    }
    return true;
  }

  /**
   * Lazily created paint used only to measure lunar text; drawing uses the shared paint at the
   * same size.
   */
  private Paint getLunarPaint() {
    if (lunarPaint == null) {
      lunarPaint = new Paint();
      lunarPaint.setTextSize(LUNAR_DAY_TEXT_SIZE);
    }
    return lunarPaint;
  }

  /**
   * Repaints like repaint() but leaves the press flag alone, and does nothing while mCursor is
   * null.
   */
  public void redrawSelectDay(Date date) {
    if (mCursor != null) {
      mCursor.setSelectedDate(date);
      mRedrawScreen = true;
      invalidate();
    }
  }

  /**
   * Finds the nearest enclosing CalendarScrollView once and caches it; returns 0 when there is
   * none.
   */
  private int getParentScrollY() {
    if (scrollView == null) {
      getParentScrollView();
    }
    if (scrollView != null) {
      return scrollView.getScrollY();
    }
    return 0;
  }

  private void getParentScrollView() {
    ViewParent parent = getParent();
    while (parent != null) {
      if (parent instanceof CalendarScrollView) {
        scrollView = (CalendarScrollView) parent;
        break;
      }
      parent = parent.getParent();
    }
  }

  public MonthViewHelper getCursor() {
    return mCursor;
  }
}
