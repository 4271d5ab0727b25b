/*
 * Shows a wrapping list of tags in a RelativeLayout: layoutTags inflates one tagview_item per
 * TagItem, estimates its width from the text, and chains views with RIGHT_OF and ALIGN_TOP rules,
 * starting a row BELOW an item of the previous row when the width runs out. setTags gives plain
 * tags with backgrounds built from each TagItem, while setTagEntries and setTagStates style tags
 * from a 0, 1 or 2 state. Layout waits until the view is measured and visible, and the laidOut
 * flag lets onMeasure or a visibility change retry. Click and delete listeners get the tag's index
 * and item.
 */
package com.quanolio.weicai.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;

import java.util.ArrayList;
import java.util.List;

import static com.quanolio.weicai.util.DensityUtil.dp;

/**
 * 不固定长度，自动换行的tag显示。可以被选中和值可以在click时删除。
 */
public class TagView extends RelativeLayout {
	/**
	 * Overwritten in every constructor from the application's debuggable flag; static, so shared
	 * by all instances.
	 */
	public static boolean debuggable = true;
	/**
	 * Defaults used by each new TagItem.
	 */
	public static final int fillColor = Color.parseColor("#00BFFF");
	public static final int textColor = Color.parseColor("#ffffff");
	public static final int strokeColor = Color.parseColor("#ffffff");

	/**
	 * Source list for layoutTags; a tag's index here is its view id minus one.
	 */
	private List<TagItem> items = new ArrayList<>();
	/** item水平间距 */
	private int horizontalSpacing = dp(10);
	/** 上下间距 */
	private int verticalSpacing = dp(10);
	private LayoutInflater inflater;
	private OnTagClickListener tagClickListener;
	private OnTagDeleteListener tagDeleteListener;
	private boolean laidOut;
	/**
	 * Padding inside each tag's text, not the view's own padding, which layoutTags reads with
	 * getPaddingLeft and getPaddingRight.
	 */
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;
	private int defaultFillColor;
	/**
	 * Read as a dimension but used by setTags and setTagEntries as each tag's corner radius in
	 * pixels.
	 */
	private int textSize;
	/**
	 * When non-null, index-aligned with items, and it decides each tag's colours and background
	 * through applyState.
	 */
	List<TagEntry> entries; //每个tag的状态
	private int normalBackgroundRes;
	private int selectedBackgroundRes;
	private int normalTextColor;
	private int selectedTextColor;
	private int altTextColor;
	/**
	 * Text views in layout order, rebuilt on every layout; setTagStates indexes into it.
	 */
	private List<TextView> tagViews; //可见的tag对象



	public TagView(Context context) {
		super(context, null);
		readAttributes(context, null, 0, 0);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0, 0);
	}

	public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs, defStyleAttr, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		debuggable = (context.getApplicationContext().getApplicationInfo().flags
				& ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Values are read by raw index into R.styleable.TagView rather than named constants;
		// recycle() at the end releases the array.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagView,
				defStyleAttr, defStyleRes);

		// These 5 dp defaults replace the 10 dp field initializers.
		horizontalSpacing = (int) typedArray.getDimension(1, dp(5));

		verticalSpacing = (int) typedArray.getDimension(2, dp(5));

		paddingLeft = (int) typedArray.getDimension(3, dp(0));

		paddingRight = (int) typedArray.getDimension(4, dp(0));

		paddingTop = (int) typedArray.getDimension(5, dp(0));

		paddingBottom = (int) typedArray.getDimension(6, dp(0));

		textSize = (int) typedArray.getDimension(9, dp(10));

		defaultFillColor = typedArray.getColor(7, fillColor);

		normalBackgroundRes = typedArray.getResourceId(0, R.drawable.solid_round_gray);

		selectedBackgroundRes = typedArray.getResourceId(8, R.drawable.stroke_round_rect_red);

		// Text colour for state 0; the selected and alternate colours below serve states 1 and 2.
		normalTextColor = typedArray.getColor(10, context
				.getResources().getColor(R.color.app_text));

		selectedTextColor = typedArray.getColor(11, context
				.getResources().getColor(R.color.red3));

		altTextColor = typedArray.getColor(12, context
				.getResources().getColor(R.color.app_text2));

		typedArray.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The first layout happens on the first measure with a real width; after that, only the
		// setters and removeTag lay out again.
		if (!laidOut && getMeasuredWidth() > 0) layoutTags();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Tags set while hidden are laid out once the view shows again.
		if (!laidOut && visibility == VISIBLE) requestLayout();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	private void applyState(TextView view, TagEntry entry) {
		// States 0 and 2 share the normal background and differ in text colour; 1 uses the
		// selected pair; any other value leaves the view as it is.
		switch (entry.state) {
		case 0:
			view.setTextColor(normalTextColor);
			view.setBackgroundResource(normalBackgroundRes);
			break;
		case 1:
			view.setTextColor(selectedTextColor);
			view.setBackgroundResource(selectedBackgroundRes);
			break;
		case 2:
			view.setTextColor(altTextColor);
			view.setBackgroundResource(normalBackgroundRes);
			break;
		}
	}

	/**
	 * 排列标签
	 */
	private void layoutTags() {
		// Tags set while the view is hidden or unmeasured are left unlaid until the next measure
		// after it shows.
		if (getMeasuredWidth() <= 0 || getVisibility() != VISIBLE) {
			laidOut = false;
			return; //宽度未测量或不可见时不排列
		}

		// Rebuilds from scratch on each call, so views, ids and listeners follow the current order
		// of items.
		removeAllViews();
		if (items.size() == 0) return;

		tagViews = new ArrayList<>();
		// count is the running width of the current row, starting from the view's own horizontal
		// padding.
		float count = getPaddingLeft() + getPaddingRight(); //总width
		// View ids start at 1 so relative rules can refer to earlier tags; baseId is the view a
		// wrapped row sits below.
		int baseId = 1; //换行时放在其下方的item id（当前行最高的item）
		int id = 1;
		int startId = 1; //当前行第一个item的id
		TagItem lastItem = null;
		for (final TagItem tag : items) {
			final int entryIndex = id - 1;
			// Inflated without a parent; the layout params built below are the ones that apply.
			View itemView = inflater.inflate(R.layout.tagview_item, null);
			itemView.setId(id);
			final TextView contain = (TextView) itemView.findViewById(R.id.tv_tag_item_contain);
			// When entries is set it must have at least as many elements as items, since each tag
			// reads its state by index.
			contain.setText(tag.text);
			// With entries present the style, text colour included, comes from the state.
			if (entries != null) applyState(contain, entries.get(entryIndex));
			else {
				itemView.setBackgroundDrawable(createBackground(tag));
			}
			LinearLayout.LayoutParams containParams = (LinearLayout.LayoutParams) contain
					.getLayoutParams();

			contain.setLayoutParams(containParams);
			contain.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

			if (entries == null) contain.setTextColor(tag.textColor);
			// Text size is set before the width is measured below, so measureText sees
			// tag.textSize in sp.
			contain.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.textSize);
			tagViews.add(contain);
			// 点击
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (tagClickListener != null) tagClickListener
							.onTagClick(entryIndex, tag);
				}
			});

			// Width is estimated from the text and paddings, because the views have not been laid
			// out yet.
			float containWidth = contain.getPaint().measureText(tag.text) + paddingLeft
					+ paddingRight;

			float itemWidth = containWidth;

			TextView delete = (TextView) itemView.findViewById(R.id.tv_tag_item_delete);

			// 是否显示删除按钮
			if (tag.deletable) {
				delete.setVisibility(VISIBLE);
				delete.setText(tag.deleteText);

				int margin = dp(2);
				delete.setPadding(margin, paddingTop, margin + paddingRight, paddingBottom);

				delete.setTextColor(tag.deleteTextColor);
				delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.deleteTextSize);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// removeTag rebuilds the layout before the listener runs; entryIndex is
						// the index from the layout that created this view.
						removeTag(entryIndex);
						if (tagDeleteListener != null) tagDeleteListener.onTagDelete(
								entryIndex, tag);
					}
				});

				float deleteWidth = delete.getPaint().measureText(tag.deleteText)
						+ delete.getPaddingLeft();

				// The delete label adds its text width plus its left and right padding to the tag.
				itemWidth += delete.getPaddingRight() + deleteWidth;
			} else delete.setVisibility(GONE);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			// 默认有垂直间距
			params.bottomMargin = verticalSpacing;

			// Counts one spacing even for the first item of a row, so wrapping is slightly early;
			// a first tag too wide for a full row stays on the first row.
			if (id > 1 && getMeasuredWidth() <= count + itemWidth + horizontalSpacing) {
				// 需要换行
				params.addRule(BELOW, baseId);
				// Wrap test example: width 600, row width 520, spacing 10; a 60 px tag totals 590
				// and stays, a 70 px tag reaches 600 and wraps. A wrapped tag sits BELOW baseId
				// and starts the new row, whose width restarts from the view padding.
				count = getPaddingLeft() + getPaddingRight();
				startId = id;
				baseId = id;
			} else {
				// Every item in a row aligns its top with the row's first item.
				params.addRule(ALIGN_TOP, startId);
				if (id != startId) {
					// 每个item向右移horizontalSpacing
					params.addRule(RIGHT_OF, id - 1);
					params.leftMargin = horizontalSpacing;
					count += horizontalSpacing;

					// Compares only with the immediately previous tag, so baseId moves to this tag
					// whenever its text is larger than its neighbour's.
					if (lastItem.textSize < tag.textSize) baseId = id;
				}
			}

			count += itemWidth;

			addView(itemView, params);
			id++;
			lastItem = tag;
		}

		// Keeps onMeasure and onVisibilityChanged from laying out again.
		laidOut = true;
	}

	private Drawable createBackground(TagItem tag) {
		// A background supplied on the TagItem is used as is; otherwise a two-state drawable is
		// built.
		Drawable background = tag.background;

		if (background == null) {
			StateListDrawable stateListDrawable = new StateListDrawable();

			GradientDrawable colorDrawable = new GradientDrawable();
			colorDrawable.setColor(tag.fillColor);
			colorDrawable.setCornerRadius(tag.cornerRadius);
			// Stroke width is in dp and converted here, and only the unpressed state gets a
			// stroke; corner radius is in pixels.
			if (tag.strokeWidth > 0) colorDrawable.setStroke(dp(tag.strokeWidth), tag.strokeColor);

			GradientDrawable pressedDrawable = new GradientDrawable();
			pressedDrawable.setColor(tag.pressedColor);
			pressedDrawable.setCornerRadius(tag.cornerRadius);

			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
			// The empty state set matches everything, so it goes after the pressed state;
			// StateListDrawable uses the first match.
			stateListDrawable.addState(new int[] {}, colorDrawable);

			background = stateListDrawable;
		}
		return background;
	}

	/**
	 * 设置tag的文字，默认所有tag为同样的字体(tag.text)
	 */
	public void setTags(List<String> tags) {
		// Clearing entries switches layout to TagItem colours and built backgrounds; a null list
		// clears all tags.
		entries = null;
		items.clear();
		if (tags != null) for (String tag : tags) {
			TagItem item = new TagItem(tag);
			item.setCornerRadius(textSize);
			item.setFillColor(defaultFillColor);
			item.setTextColor(normalTextColor);
			items.add(item);
		}
		layoutTags();
	}

	/**
	 * 获取每个tag的状态
	 */
	public List<TagEntry> getTagList() {
		return this.entries;
	}

	/**
	 * 设置tag的文字，默认所有tag为同样的字体(tagentry.text)
	 */
	public void setTagEntries(List<TagEntry> taglist) {
		// The list is kept by reference, so changed states show on the next layout or setTagStates
		// call.
		this.entries = taglist;
		items.clear();
		if (taglist != null) for (TagEntry tagentry : taglist) {
			TagItem item = new TagItem(tagentry.text);
			item.setCornerRadius(textSize);
			item.setFillColor(defaultFillColor);
			item.setTextColor(normalTextColor);
			items.add(item);
		}
		layoutTags();
	}

	/**
	 * 设置tag的状态
	 */
	public void setTagStates(List<TagEntry> taglist) {
		this.entries = taglist;
		// Before the first layout the states are applied when the tags are laid out; after it,
		// tagViews must have at least taglist.size() views.
		if (tagViews == null) return;
		for (int i = 0; i < taglist.size(); i++) {
			TagEntry entry = taglist.get(i);
			applyState(tagViews.get(i), entry);
		}
	}

	public List<TagItem> getTags() {
		// Returns the live list; changes to it appear only after the next layout.
		return items;
	}

	public void removeTag(int index) {
		// Index is the position in items; after the rebuild, later tags move down one index.
		items.remove(index);
		layoutTags();
	}

	public void setOnTagClickListener(OnTagClickListener tagClickListener) {
		this.tagClickListener = tagClickListener;
	}

	public void setOnTagDeleteListener(OnTagDeleteListener tagDeleteListener) {
		this.tagDeleteListener = tagDeleteListener;
	}

	public interface OnTagClickListener {
		void onTagClick(int position, TagItem tag);
	}

	public interface OnTagDeleteListener {
		void onTagDelete(int position, TagItem tag);
	}

	/**
	 * 单个tag的显示属性
	 */
	public static class TagItem {
		/**
		 * Display settings for one tag: textSize and deleteTextSize are in sp, cornerRadius in
		 * pixels, strokeWidth in dp.
		 */
		public int id;
		public String text;
		public int textColor;
		public float textSize;
		public int pressedColor;
		public int fillColor;
		public Drawable background;
		public float strokeWidth;
		public float cornerRadius;
		public int strokeColor;
		public boolean deletable;
		public String deleteText;
		public int deleteTextColor;
		public float deleteTextSize;

		public TagItem(String text) {
			// Defaults: 14 sp text, not deletable, corner radius 10, stroke width 0 so no stroke,
			// and × as the delete label.
			init(0, text, -1, 14, TagView.fillColor, 0x22000000, false, TagView.textColor, 14,
					10, "×", 0f, TagView.strokeColor);
		}

		private void init(int id, String text, int textColor, float textSize, int fillColor,
				int pressedColor, boolean deletable, int deleteTextColor, float deleteTextSize,
				float cornerRadius, String deleteText, float strokeWidth, int strokeColor) {
			this.id = id;
			this.text = text;
			this.textColor = textColor;
			this.textSize = textSize;
			this.fillColor = fillColor;
			this.pressedColor = pressedColor;
			this.deletable = deletable;
			this.deleteTextColor = deleteTextColor;
			this.deleteTextSize = deleteTextSize;
			this.cornerRadius = cornerRadius;
			this.deleteText = deleteText;
			this.strokeWidth = strokeWidth;
			this.strokeColor = strokeColor;

		}

		public void setTextColor(int textColor) {
			this.textColor = textColor;
		}

		public void setFillColor(int fillColor) {
			this.fillColor = fillColor;
		}

		public void setCornerRadius(float cornerRadius) {
			this.cornerRadius = cornerRadius;
		}
	}

	/**
	 * 每个tag的文字和状态(0/1/2)
	 */
	public static class TagEntry {
		/**
		 * state picks the style in applyState: 0 normal, 1 selected, 2 alternate text colour.
		 */
		public String text;
		public int state;
	}
}
