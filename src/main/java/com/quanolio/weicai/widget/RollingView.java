/*
 * Rolls through adapter items in a two-view switcher by binding the hidden view to the next
 * position and sliding it up into place. A Handler carries two messages. MSG_SCROLL advances the
 * shared index and re-posts itself after that item's getDuration. MSG_REMOVE deletes one element
 * from getItems(). startRolling resets to item 0, binds it, and queues one removal per item after
 * getDelay(i). When the last item goes, the view shrinks to zero height and hides. setAdapter must
 * come first, because makeView and the message handling call into the adapter.
 */
package com.quanolio.weicai.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import java.util.List;

/**
 * Vertically rolling view switcher whose items come from an {@link Adapter}.
 */
public class RollingView extends ViewSwitcher implements ViewSwitcher.ViewFactory {
  private final int MSG_SCROLL = 0;
  private final int MSG_REMOVE = 1;
  private Adapter adapter;
  private Context context;
  private DismissListener dismissListener;
  private int index;
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      if (msg.what == MSG_SCROLL) {
        if (!paused && adapter.getCount() != 0) {
          // A single item is bound and shown once with no re-post, so it stays put.
          if (adapter.getCount() == 1) {
            adapter.bindView(getNextView(), 0);
            showNext();
          } else {
            // Wraps the position, so index 2 with three items becomes 0.
            index = ++index % adapter.getCount();
            adapter.bindView(getNextView(), index);
            showNext();
            handler.sendEmptyMessageDelayed(MSG_SCROLL, adapter.getDuration(index));
          }
        }
      } else if (msg.what == MSG_REMOVE) {
        // The collapse check below relies on getCount reflecting this removal from getItems().
        adapter.getItems().remove(msg.obj);
        if (adapter.getCount() == 0) {
          collapse();
        }
      }
    }
  };

  public RollingView(Context context) {
    this(context, null);
  }

  public RollingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initAnimations();
  }

  private void initAnimations() {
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
    return adapter.createView(this);
  }

  public void setAdapter(Adapter adapter) {
    this.adapter = adapter;
    // setFactory builds both child views at once through makeView, so the adapter must already be
    // stored.
    setFactory(this);
  }

  public Adapter getAdapter() {
    return adapter;
  }

  private void collapse() {
    // Animates from the current height down to 0 over one second. Each frame writes the height
    // back into the layout params to force a relayout, and the view is hidden at 0.
    ValueAnimator valueAnimator = ValueAnimator.ofInt(getHeight(), 0);
    valueAnimator.setDuration(1000);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        getLayoutParams().height = (Integer) animation.getAnimatedValue();
        setLayoutParams(getLayoutParams());
        if (getLayoutParams().height == 0) {
          setVisibility(GONE);
        }
      }
    });
    valueAnimator.start();
  }

  public void setOnDismissListener(DismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  public interface DismissListener {
  }

  /**
   * getDuration is how long a position stays before the next scroll. getDelay(i) is the wait from
   * startRolling until item i is removed. getItems holds the objects those removals target.
   */
  public interface Adapter {

    int getCount();

    int getDuration(int position);

    View createView(ViewGroup parent);

    void bindView(View view, int position);

    long getDelay(int i);

    List getItems();
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopRolling();
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Resumes from the current index, but only for two or more items, and without queuing
    // removals.
    scheduleNext();
  }

  private boolean paused;

  public void setCurIndex(int index) {
    this.index = index;
    adapter.bindView(getCurrentView(), index);
  }

  private void scheduleNext() {
    paused = false;
    if (adapter != null && adapter.getCount() > 1) {
      handler.removeMessages(MSG_SCROLL);
      handler.sendEmptyMessageDelayed(MSG_SCROLL, adapter.getDuration(index));
    }
  }

  public void startRolling() {
    index = 0;
    if (adapter != null && adapter.getCount() >= 1) {
      paused = false;
      scheduleItems();
    }
  }

  public void stopRolling() {
    paused = true;
    handler.removeCallbacksAndMessages(null);
  }

  private void scheduleItems() {
    // Clears both kinds of message, so a restart leaves no old ticks or removals behind.
    handler.removeCallbacksAndMessages(null);
    handler.sendEmptyMessageDelayed(MSG_SCROLL, adapter.getDuration(index));
    adapter.bindView(getCurrentView(), index);

    handler.removeMessages(MSG_REMOVE);

    for (int i = 0; i < adapter.getCount(); i++) {
      Message obtain = Message.obtain();
      obtain.what = MSG_REMOVE;
      obtain.obj = adapter.getItems().get(i);
      handler.sendMessageDelayed(obtain, adapter.getDelay(i));
    }
  }
}
