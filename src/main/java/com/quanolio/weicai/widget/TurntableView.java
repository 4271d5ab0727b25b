/*
 * Abstract SurfaceView base for turntable views; it only passes both constructors on to
 * SurfaceView.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 转盘View的基类
 * 
 */
public abstract class TurntableView extends SurfaceView {
	public TurntableView(Context context) {
		super(context);
	}

	public TurntableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
