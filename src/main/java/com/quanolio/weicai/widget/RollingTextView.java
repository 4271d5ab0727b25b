/*
 * Shows a list of strings one at a time, sliding a new line up into place every five seconds. A
 * Handler drives it: message 0 advances the shared index and re-posts itself, and message 1
 * deletes one string. setTextList queues one deletion per string, so the lines drop out in order
 * and the view hides once the list is empty. Attaching to a window starts the cycle, and detaching
 * clears the queue.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.List;

public class RollingTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
  /**
   * Starts at -1 so the first tick lands on item 0.
   */
  private int index = -1;
  /**
   * Holds the caller's own list, so the timed removals shrink that same list.
   */
  private List<String> texts;
  private Context context;

  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      if (msg.what == 0) {
        if (!paused) {
          index++;
          if (texts.size() > 0) {
            // The modulo keeps index inside the list, e.g. index 7 over 3 items shows item 1.
            String text = texts.get(index % texts.size());
            setText(text);
            // Re-posted only after a line is shown, so an empty list lets the cycle end by itself.
            handler.sendEmptyMessageDelayed(0, 5000);
          }
        }
      } else if (msg.what == 1) {
        int removed = texts.indexOf(msg.obj);
        texts.remove(msg.obj);
        // Lines after a removed one move up a place, so index steps back with them.
        if (removed >= 0 && removed <= index) index--;
        if (texts.size() == 0) {
          handler.removeCallbacksAndMessages(null);
          setVisibility(GONE);
        }
      }
    }
  };

  public RollingTextView(Context context) {
    this(context, null);
  }

  public RollingTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Assigned before initAnimations because setFactory there calls makeView at once, and makeView
    // needs this context.
    this.context = context;

    initAnimations();
  }

  private void initAnimations() {
    setFactory(this);
    // The new line enters from one full height below and the old one leaves one full height
    // upward, each over 800 ms.
    Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
        Animation.RELATIVE_TO_SELF, 0.0f);
    in.setDuration(800);
    in.setFillAfter(false);
    setInAnimation(in);
    Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, -1.0f);
    out.setDuration(800);
    out.setFillAfter(false);
    setOutAnimation(out);
  }

  @Override public View makeView() {
    TextView t = new TextView(context);
    t.setGravity(Gravity.CENTER);
    t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    t.setMaxLines(1);
    t.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));
    return t;
  }

  public void setTextList(List<String> textList) {
    if (textList != null) {
      this.texts = textList;
      for (int i = 0; i < texts.size(); i++) {
        Message obtain = Message.obtain();
        obtain.what = 1;
        obtain.obj = texts.get(i);
        // For example, three strings are removed at 5, 10 and 15 seconds.
        handler.sendMessageDelayed(obtain, (i + 1) * 5000);
      }
    }
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    handler.removeCallbacksAndMessages(null);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    startRolling();
  }

  private boolean paused;

  /**
   * Jumps without animation, and the next tick shows the item after index.
   */
  public void setCurIndex(int index) {
    this.index = index;
    setCurrentText(texts.get(index));
  }

  public void startRolling() {
    paused = false;
    if (texts != null && texts.size() > 0) {
      // Drops any pending tick first, so repeated calls do not leave two ticks queued.
      handler.removeMessages(0);
      handler.sendEmptyMessage(0);
    }
  }

  public void stopRolling() {
    paused = true;
    // This also drops the queued removals, and startRolling does not queue them again.
    handler.removeCallbacksAndMessages(null);
  }
}
