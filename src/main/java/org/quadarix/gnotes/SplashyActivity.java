/*
 * Shows a splash screen whose button backgrounds and word artwork depend on whether the system
 * locale is Chinese. It then gives click listeners to the promotion button, the background view
 * and the finish button, each holding this activity. The back key is consumed, so it never closes
 * the screen.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.util.SystemUtils;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

public class SplashyActivity extends Activity {

  private Button promotionButton;
  private Button finishButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splashy_layout);
    promotionButton = (Button) findViewById(R.id.promotion_ticktick);
    finishButton = (Button) findViewById(R.id.finish_activity);

    // Non-Chinese locales get the English button backgrounds and artwork
    if (!SystemUtils.isChineseLocale()) {
      promotionButton.setBackgroundResource(R.drawable.splashy_screen_button_bg_en);
      finishButton.setBackgroundResource(R.drawable.splashy_screen_button_del_bg_en);
      ImageView splashyPng = (ImageView) findViewById(R.id.splashy_words);
      splashyPng.setImageResource(R.drawable.splashy_screen_words_en);
    } else {
      // The Chinese branch only swaps the artwork and keeps the button backgrounds from the
      // layout.
      ImageView splashyPng = (ImageView) findViewById(R.id.splashy_words);
      splashyPng.setImageResource(R.drawable.splashy_screen_words);
    }

    promotionButton.setOnClickListener(new SplashyPromotionClickListener(this));

    // Taps on the background view outside the buttons also get a handler.
    findViewById(R.id.background_screen).setOnClickListener(
        new BackgroundClickListener(this));

    finishButton.setOnClickListener(new FinishClickListener(this));
  }

  // The back key is swallowed so the splash screen cannot be dismissed with it
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
      return true;
    }
    // Any key other than back gets the default Activity handling.
    return super.onKeyDown(keyCode, event);
  }


}
