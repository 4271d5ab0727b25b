/*
 * LinearLayout that changes only the order its children are drawn in; measuring, layout and touch
 * stay with the base class.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TabView extends LinearLayout {
	public TabView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		// 反向绘制子View，使排在前面的子View显示在上层
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Draw step i shows child childCount - 1 - i: with 3 children, steps 0, 1, 2 draw children
		// 2, 1, 0.
		return childCount - i - 1;
	}
}
