/*
 * Runs a grid-shaped prize wheel: a highlight moves around the cells of a rows-by-columns board,
 * with a one-cell start button drawn at the centre. It slows onto a target cell, may play a
 * two-image hit flash, then tells a listener the spin ended. setData copies settings, loadBitmaps
 * decodes the image files and scaleBitmaps fits them to the measured size; onMeasure repeats the
 * scaling when data arrived first. onDraw is the frame loop: it advances tick counters, moves the
 * highlight, draws each layer and schedules itself again about frameDelay ms later. canStart arms
 * a spin, and onTick fixes the target so that prepareDeceleration can brake two seconds later.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.quanolio.weicai.R;
import com.quanolio.weicai.model.SquareTurntableInfo;

/**
 * 九宫格大转盘
 * 
 */
public class SquareTurntableView2 extends TurntableView2 {
	public SquareTurntableView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setKeepScreenOn(true);
		// Field initializers, including the SP-to-pixel textSize, have already run after super(),
		// so the text paint gets the converted size.
		initPaints();
	}

	public SquareTurntableView2(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Side of the square the board is fitted to: the smaller measured side minus horizontal
		// padding, e.g. 1080 x 1920 with 20 px padding on each side gives 1040.
		squareSize = Math.min(getMeasuredWidth(), getMeasuredHeight()) - getPaddingLeft()
				- getPaddingRight();
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		// When setData ran before the view had a size, scaleBitmaps returned early and left
		// dataChanged set, so scaling happens here once; the flag then keeps later measures from
		// scaling already-scaled bitmaps again.
		if (bitmapsLoaded && dataChanged) scaleBitmaps();
	}

	// -----------------------------------------------------------------------------
	// region 配置
	private Bitmap bgBitmap;
	private Bitmap bodyBitmap;
	private Bitmap frameBitmap;
	/** 边框帧动画第二帧 */
	private Bitmap frame2Bitmap;
	private Bitmap buttonBitmap;
	private Bitmap hitBitmap1;
	private Bitmap hitBitmap2;
	private Bitmap idleBitmap;
	private Bitmap[] itemBitmaps;
	/** 大图的缩放比例 */
	private float bgScale = 0.2f;
	/** 转盘的缩放比例 */
	private float bodyScale = 0.8f;
	/** 边框的缩放比例 */
	private float frameScale = 0.98f;
	private int rows = 3;
	private int columns = 3;
	/**
	 * Number of prize cells, set in setData; it sizes itemBitmaps and is the modulus for every
	 * highlight position.
	 */
	private int itemCount;
	private int cellWidth;
	private int cellHeight;
	/** (px) */
	private int frameWidth;
	/** (px) */
	private int frameHeight;
	/** (px) */
	private int bodyWidth;
	private int bodyHeight;
	private int btnWidth;
	private int btnHeight;
	private int frameX;
	private int frameY;
	private int bodyX;
	private int bodyY;
	private int btnX;
	private int btnY;
	/** (px) */
	private int squareSize;
	/** 背景的偏移量 */
	private int bgOffsetX, bgOffsetY;
	private String bkPath;
	private String bodyPath;
	private String framePath;
	private String frame2Path;
	private String buttonPath;
	private String hitPath1;
	private String hitPath2;
	private boolean bitmapsLoaded; // 位图已加载，尚需缩放
	/** 按钮的矩形，缓存以提高性能 */
	private RectF buttonRect;
	/** 按钮的偏移量 */
	private int btnOffsetX, btnOffsetY;
	/** 当尺寸已经测量好的时候，但是这时数据被设置了，就要再次缩放 */
	private boolean dataChanged;
	/**
	 * Set when scaleBitmaps finishes and cleared on detach; onDraw checks it together with
	 * bitmapsLoaded.
	 */
	private boolean ready;

	/**
	 * Notified through post() when a spin ends, either at the stop or after the hit animation's
	 * last loop.
	 */
	public interface StatusListener {
		public void onSpinEnd();
	}

	/** 开始按钮点击监听器 */
	private OnClickListener startClickListener;
	/** (px) */
	private float textSize = TypedValue
			.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
	/** 待机动画模式。0： 无动画 1：长闪模式 2：慢速滚轮模式 */
	private int idleMode = 2;
	/** 慢速滚轮模式下用来计算图片 */
	private float idlePosition;
	/** 慢速滚轮的步长 */
	private float idleStep = 0.15f;
	/** 待机状态每个周期的间隔数量 */
	private int idleCycle = 10;
	/** 命中动画每个周期间隔数量 */
	private int hitCycle = 10;
	/** 命中动画播放次数 */
	private int hitLoops = 10;
	/** (ms)  帧延迟 */
	private int frameDelay = 20;
	/** 每秒tick的次数 */
	private int ticksPerSecond = 1000 / frameDelay;
	/** 计数器  用来标记动画的状态 */
	private int frameTick;
	/**
	 * hitTick counts frames within one hit-flash cycle and is reset at the stop; hitCount counts
	 * flash toggles against hitLoops.
	 */
	private int hitTick, hitCount;
	/**
	 * Frames since the countdown text was last drawn; drawCountdown resets it to -1.
	 */
	private int tickCounter;
	/** 边框动画的标记，标志着应该画哪张图片作为动画 */
	private boolean hitFlash;
	/**
	 * Kept so canStart can recompute idle and hit timings from the configured milliseconds after
	 * it changes frameDelay.
	 */
	private SquareTurntableInfo info;
	private Paint borderPaint, fillPaint;
	/** 单位速度，默认1 */
	private final float unitSpeed = 1;
	/** 加速速度，默认2 */
	private final float accelSpeed = 2;
	/** 减速阶段要转过的格数 */
	private int decelDistance;
	/** 当前高亮的位置 */
	private float position;
	/** 目标位置 */
	private int targetIndex;
	/** 转动的速度 */
	private float speed;
	/** 减速状态 */
	private boolean decelerating;
	/** 准备减速 */
	private boolean decelerateReady;
	/** 准备停止 */
	private boolean stopPending;
	/** 执行命中动画 */
	private boolean hitAnimating;
	/** 已经设置了目标 */
	private boolean targetSet, finishRequested;
	/** 减速步长 */
	private float decelStep;
	/** 初始速度，默认为1 */
	private int startSpeed = 1;
	private Paint textPaint;
	private SquareTurntableInfo.ItemInfo[] itemInfos;
	private StatusListener statusListener;

	// endregion

	/**
	 * 计算图片大小
	 */
	public void scaleBitmaps() {
		if (!bitmapsLoaded) return;
		int widthSpecSize = getMeasuredWidth();
		int heightSpecSize = getMeasuredHeight();
		// An unmeasured view leaves dataChanged true, so onMeasure calls this again once a size
		// exists.
		if (widthSpecSize == 0 || heightSpecSize == 0) return;

		// 剪裁大图
		float bgRatio = Math.max(widthSpecSize / (float) bgBitmap.getWidth(),// 宽度的ratio
				heightSpecSize / (float) bgBitmap.getHeight());// 高度的ratio
		// Scales by the larger of the two ratios so the image covers the whole view, e.g. a 540 x
		// 800 image in a 1080 x 1920 view uses ratio 2.4 and becomes 1296 x 1920; Math.max keeps
		// float truncation from going below the view size.
		bgBitmap = Bitmap.createScaledBitmap(bgBitmap, Math.max(widthSpecSize, (int) (bgBitmap.getWidth() * bgRatio)),// 以较大的ratio同时缩放宽高
				Math.max(heightSpecSize, (int) (bgRatio * bgBitmap.getHeight())), true);
		// Crops the centred view-sized region, here dropping 108 px from each side, so bgBitmap is
		// drawn at 0,0 with no further scaling.
		bgBitmap = Bitmap.createBitmap(bgBitmap, (bgBitmap.getWidth() - widthSpecSize) / 2,// 剪裁大图
				(bgBitmap.getHeight() - heightSpecSize) / 2, widthSpecSize, heightSpecSize, null,
				true);

		// Replaces the y offset copied in setData with 20% of the view height, e.g. 384 px for
		// 1920, moving frame, body and button down by the same amount.
		bgOffsetY = (int) (0.2 * heightSpecSize);// 背景y轴坐标的偏移量
		frameWidth = (int) (frameScale * squareSize);// 框架的大小
		// Height follows the source aspect ratio; integer math, so it multiplies before dividing.
		frameHeight = frameBitmap.getHeight() * frameWidth / frameBitmap.getWidth(); // 保持宽高比
		frameX = (widthSpecSize - frameWidth) / 2//
				+ getPaddingLeft() + bgOffsetX;
		frameY = (heightSpecSize - frameHeight) / 2//
				+ getPaddingTop() + bgOffsetY;
		frameBitmap = Bitmap.createScaledBitmap(frameBitmap, frameWidth, frameHeight, true);
		// frame2Bitmap is decoded only in long-flash mode, so it is scaled only then.
		if (idleMode == 1) //idleMode为1即长闪
			frame2Bitmap = Bitmap.createScaledBitmap(frame2Bitmap, frameWidth, frameHeight, true);
		bodyWidth = (int) (bodyScale * squareSize);
		bodyHeight = bodyBitmap.getHeight() * bodyWidth / bodyBitmap.getWidth();
		bodyBitmap = Bitmap.createScaledBitmap(bodyBitmap, bodyWidth, bodyHeight, true);
		bodyX = (widthSpecSize - bodyWidth) / 2// 九宫格居中
				+ getPaddingLeft()
				+ bgOffsetX;// 加bgOffsetX，否则还要绘制Canvas来平移canvas
		bodyY = (heightSpecSize - bodyHeight) / 2// 九宫格居中
				+ getPaddingTop()
				+ bgOffsetY;
		// Cells split the body evenly; an 832 px body with 3 columns gives 277 px cells, the
		// remainder left unused.
		cellWidth = bodyWidth / columns;
		cellHeight = bodyHeight / rows;
		// The button takes exactly one cell's size and is centred on the view, so in an odd grid
		// it covers the middle cell.
		btnWidth = cellWidth;
		btnHeight = cellHeight;
		buttonBitmap = Bitmap.createScaledBitmap(buttonBitmap, btnWidth, btnHeight, true);
		btnX = (widthSpecSize - btnWidth) / 2 + getPaddingLeft() + bgOffsetX;
		btnY = (heightSpecSize - btnHeight) / 2 + getPaddingTop() + bgOffsetY;
		int wX = btnX + btnOffsetX;
		int hY = btnY + btnOffsetY;
		// Touch area placed where onDraw draws the button, btnOffset included; it stays null until
		// the first scaling, which isPointInButton checks.
		buttonRect = new RectF(wX, hY, wX + buttonBitmap.getWidth(), hY + buttonBitmap.getHeight());
		// Each prize image is stretched to one cell; scaling replaces the array entries, so it
		// must run once per load.
		for (int i = 0; i < itemCount; i++) {
			itemBitmaps[i] = Bitmap.createScaledBitmap(itemBitmaps[i], cellWidth, cellHeight, true);
		}
		// One invalidate is enough to start the loop, since every onDraw schedules the next frame.
		postInvalidate();
		ready = true;
		dataChanged = false;
	}

	private void initPaints() {
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setDither(true);
		fillPaint = new Paint();
		fillPaint.setColor(Color.parseColor("#22F3875A"));
		fillPaint.setStyle(Paint.Style.FILL);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(textSize);
	}

	/**
	 * Decodes every image from the paths built in setData; BitmapFactory gives null for a file it
	 * cannot decode, and a null hitBitmap1 turns off the hit animation in canStart.
	 */
	private void loadBitmaps() {
		bgBitmap = BitmapFactory.decodeFile(bkPath);
		buttonBitmap = BitmapFactory.decodeFile(buttonPath);
		frameBitmap = BitmapFactory.decodeFile(framePath);
		bodyBitmap = BitmapFactory.decodeFile(bodyPath);
		if (idleMode == 1) {
			frameBitmap = BitmapFactory.decodeFile(framePath);
			frame2Bitmap = BitmapFactory.decodeFile(frame2Path);
		} else frameBitmap = BitmapFactory.decodeFile(framePath);
		buttonBitmap = BitmapFactory.decodeFile(buttonPath);
		hitBitmap1 = BitmapFactory.decodeFile(hitPath1);
		hitBitmap2 = BitmapFactory.decodeFile(hitPath2);
		// The idle highlight image comes from bundled resources rather than the data directory.
		idleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.square_idle);
		// Sized by itemCount, so itemInfos must hold at least rows * columns - 1 entries; each
		// entry's fn_high_light names its cell image.
		itemBitmaps = new Bitmap[itemCount];
		for (int i = 0; i < itemCount; i++) {
			itemBitmaps[i] = BitmapFactory.decodeFile(itemInfos[i].fn_high_light + "");
		}
		bitmapsLoaded = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ready = false;
	}

	/**
	 * 设置数据，加载并缩放图片
	 */
	public void setData(SquareTurntableInfo info) {
		this.info = info;
		bgOffsetX = info.bg_offset_x;
		bgOffsetY = info.bg_offset_y;
		btnOffsetX = info.btn_offset_x;
		btnOffsetY = info.btn_offset_y;
		String commonPath = info.path + "/";
		bkPath = commonPath + info.fn_bk;
		bodyPath = commonPath + info.fn_body;
		framePath = commonPath + info.fn_frame;
		buttonPath = commonPath + info.fn_button;
		framePath = commonPath + info.fn_frame;
		frame2Path = commonPath + info.fn_frame2;
		hitPath1 = commonPath + info.fn_ani_hit1;
		hitPath2 = commonPath + info.fn_ani_hit2;
		rows = info.rows;
		columns = info.columns;
		itemInfos = info.itemInfoArr;
		// Every cell but one is a prize, e.g. 3 x 3 gives 8, the remaining cell's space going to
		// the centred button.
		itemCount = rows * columns - 1;
		idleMode = info.ani_idle_mode;
		hitLoops = info.ani_hit_loops;
		idleMode = info.ani_idle_mode;

		if (idleMode == 2) {
			// Slow-roll mode moves the idle highlight this many cells per frame, e.g. 20 ms / 400
			// ms = 0.05, one cell every 20 frames.
			idleStep = (float) frameDelay / info.ani_idle_time;
		} else if (idleMode == 1) {
			// Long-flash mode toggles the frame image every idleCycle frames, e.g. 400 / 20 = 20.
			idleCycle = info.ani_idle_time / frameDelay;
		}
		// Frames per hit-flash toggle; canStart recomputes it with a floor of 1 for its new frame
		// delay.
		hitCycle = info.ani_hit_time / frameDelay;
		dataChanged = true;
		// Loading precedes scaling; on an unmeasured view scaleBitmaps waits for onMeasure.
		loadBitmaps();
		scaleBitmaps();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The start listener fires on the press itself when it lands in buttonRect; the event
		// still goes on to the base class.
		if (event.getAction() == MotionEvent.ACTION_DOWN) //down事件
			if (isPointInButton(event.getX(), event.getY()) && startClickListener != null)
				startClickListener.onClick(this);
		return super.onTouchEvent(event);
	}

	public void setOnStartClickListener(OnClickListener listener) {
		this.startClickListener = listener;
	}

	private boolean isPointInButton(float x, float y) {
		return buttonRect != null && buttonRect.contains(x, y);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until bitmaps are loaded or scaling has finished.
		if (!bitmapsLoaded && !ready) return;
		long startTime = System.currentTimeMillis();
		// All three counters advance once per frame; the animations measure time in frames, not
		// milliseconds.
		frameTick++;
		hitTick++;
		tickCounter++;
		// Deceleration requested by the delayed onTick runnable is set up here, between frames, so
		// position is snapped before drawHighlight moves it.
		if (decelerateReady) prepareDeceleration();
		// Layers in order: background, frame, board, moving highlight, idle highlight, hit flash,
		// button, then countdown text over the button.
		canvas.drawColor(Color.WHITE); //canvas清屏
		canvas.drawBitmap(bgBitmap, 0, 0, null); //绘制背景
		if (idleMode == 1) drawFrame(canvas);
		else canvas.drawBitmap(frameBitmap, frameX, frameY, null);// 绘制边框一次，一直都显示
		canvas.drawBitmap(bodyBitmap, bodyX, bodyY, null); //绘制九宫格
		drawHighlight(canvas); //高亮的那一个
		if (idleMode == 2 && !isSpinning() && !hitAnimating) drawIdleHighlight(canvas); 
		// The hit flash waits for the stop branch in drawHighlight to set speed to exactly 0.
		if (hitAnimating && speed == 0) drawHitAnimation(canvas, (int) position);
		canvas.drawBitmap(buttonBitmap, btnX + btnOffsetX, btnY + btnOffsetY, null);
		if (isCounting()) drawCountdown(canvas);
		// calculate delay
		int ms = (int) (System.currentTimeMillis() - startTime);
		// Keeps a steady frame rate: a draw that took 5 ms with a 20 ms delay schedules the next
		// in 15 ms; a slow draw invalidates at once.
		if (ms < frameDelay) postInvalidateDelayed(frameDelay - ms);
		else postInvalidate();
	}

	private void drawCountdown(Canvas canvas) {
		// Draws once every ticksPerSecond frames, about once a second: after the reset to -1
		// onDraw counts 0 up to ticksPerSecond - 1, e.g. 50 frames at 20 ms.
		if (tickCounter >= ticksPerSecond - 1) { //ticksPerSecond 每秒tick个数，tickCounter计数
			if (countdownTime <= 0) {
				setCounting(false);
				return;
			}
			// Splits seconds into minutes and seconds without zero padding, e.g. 125 shows 2:5.
			int min = countdownTime / 60;
			int sec = countdownTime - (min * 60);
			canvas.drawText(String.format("%d:%d", min, sec), buttonRect.centerX(),
					buttonRect.centerY(), textPaint);
			tickCounter = -1;
			countdownTime--;
		}
	}

	public int getTargetIndex() {
		return targetIndex;
	}

	private void drawHighlight(Canvas canvas) {

		// position is a fractional cell index that grows by speed cells per frame; while
		// decelerating, speed drops by decelStep after each move.
		position += speed; //计算滚动
		if (decelerating) //如果是减速状态
			speed -= decelStep;
		position %= itemCount;
		int pos = (int) position; //当前位置
		// Once speed reaches zero one cell short of the target, decelStep is added back so the
		// highlight creeps forward onto the target instead of stopping early.
		if (speed <= 0 && targetIndex == (pos + 1) % itemCount) //如果需要小回去点  则降低减速步长（速度为0后会变为正数，向前转）
			speed += decelStep * 1;
		// if 准备停止  && it's time to stop, stop it
		else if (speed <= 0 && stopPending) {
			// Runs once per spin because stopPending is cleared; hitTick restarts so the flash
			// begins a full cycle, and without a hit animation the spin ends right here.
			speed = 0;
			decelerating = false;
			hitTick = 0;
			if (!hitAnimating) finishSpin();
			stopPending = false;
		}

		// itemInfos maps the cell index to its column x and row y, e.g. x 2 with 277 px cells and
		// bodyX 144 gives left 698 and right 975.
		int x = itemInfos[pos].x;
		int y = itemInfos[pos].y;
		Rect rect = new Rect(cellWidth * x + bodyX, cellHeight * y + bodyY, cellWidth * (x + 1)
				+ bodyX, cellHeight * (y + 1) + bodyY);
		canvas.drawBitmap(itemBitmaps[pos], null, rect, null);
	}

	private void finishSpin() {
		// A positive countdownTime starts the cool-down shown on the button; canStart refuses
		// while it counts.
		if (countdownTime > 0) setCounting(true);
		// The listener runs later on the UI thread, outside the current draw; targetSet is cleared
		// there only when a listener is set.
		post(new Runnable() {
			@Override
			public void run() {


				if (statusListener != null) {
					statusListener.onSpinEnd();
					targetSet = false;
				}
			}
		});
	}

	private void drawHitAnimation(Canvas canvas, int pos) {
		int x = itemInfos[pos].x;
		int y = itemInfos[pos].y;

		Rect rect = new Rect(cellWidth * x + bodyX, cellHeight * y + bodyY, cellWidth * (x + 1)
				+ bodyX, cellHeight * (y + 1) + bodyY);
		if (!hitFlash) {
			canvas.drawBitmap(hitBitmap1, null, rect, null);
		} else {
			if (hitBitmap2 != null) canvas.drawBitmap(hitBitmap2, null, rect, null);
		}
		// hitTick stays in 0..hitCycle-1 and the flash toggles on the last tick of each cycle;
		// with hitCycle 10 and hitLoops 10 the animation lasts about 100 frames.
		hitTick %= hitCycle;
		if (hitTick == hitCycle - 1) { //切换命中动画的帧，次数够了就结束
			hitFlash = !hitFlash;
			hitCount++;
			// The end of the hit animation is the other place finishSpin is called from, besides
			// the stop branch when no animation runs.
			if (hitCount >= hitLoops) {
				finishSpin();
				hitAnimating = false;
			}
		}
	}

	private void drawFrame(Canvas canvas) {
		// Toggles once per idleCycle frames: frameTick is wrapped at the end of the previous call
		// and onDraw's increment brings it back to 1. hitFlash is the same flag drawHitAnimation
		// toggles.
		if (frameTick == 1) hitFlash = !hitFlash;
		if (hitFlash)
			//如果标记为true
			canvas.drawBitmap(frame2Bitmap, frameX, frameY, null);
		else canvas.drawBitmap(frameBitmap, frameX, frameY, null);
		frameTick %= idleCycle;
	}

	/** 绘制待机状态下的高亮的那一个 */
	private void drawIdleHighlight(Canvas canvas) {
		// idlePosition is truncated to pick the cell and wraps at itemCount, so it steps one cell
		// every 1 / idleStep frames.
		int x = itemInfos[(int) idlePosition].x;
		int y = itemInfos[(int) idlePosition].y;
		Rect rect = new Rect(cellWidth * x + bodyX, cellHeight * y + bodyY, cellWidth * (x + 1)
				+ bodyX, cellHeight * (y + 1) + bodyY);
		canvas.drawBitmap(idleBitmap, null, rect, null);
		idlePosition += idleStep;
		idlePosition %= itemCount;
	}

	@Override
	public boolean canStart() {
		// A spin can start only when the highlight is stopped, no countdown runs and the base
		// class allows clicks.
		if (!isSpinning() && !isCounting() && isClickEnabled()) {
			stopPending = true;
			// The hit animation is used only when its first image decoded.
			hitAnimating = hitBitmap1 != null;
			hitCount = 0;
			// Speed is one cell per frame, so the frame delay sets the pace: 8 cells give 16
			// frames and a 62 ms delay, two rounds a second; 60 cells give 16 ms, about one round
			// a second.
			int framesPerRound = itemCount > 50 ? itemCount : 2 * itemCount;
			frameDelay = 1000 / (int) (framesPerRound / unitSpeed); //物品多于50个时用物品个数，否则用2倍，然后计算出帧延迟
			decelerating = false;
			// Setting speed makes isSpinning true at once; position is not reset, so the highlight
			// starts from where it last stopped.
			speed = startSpeed;
			ticksPerSecond = 1000 / frameDelay; //计算每秒tick个数
			// Idle and hit timings are counted in frames, so they follow the new frame delay.
			if (idleMode == 2) idleStep = (float) frameDelay / info.ani_idle_time;
			else if (idleMode == 1) idleCycle = Math.max(1, info.ani_idle_time / frameDelay);
			hitCycle = Math.max(1, info.ani_hit_time / frameDelay);

			return true;
		}
		return false;
	}

	@Override
	public void onTick(int index) {
		// Only the first tick after a reset records a target; later ticks are ignored until the
		// delayed runnable clears targetSet.
		if (!targetSet) {
			targetIndex = index;
			postDelayed(new Runnable() { // 2秒后开始减速
				@Override
				public void run() {
					// Consumed by onDraw on its next frame, which calls prepareDeceleration.
					SquareTurntableView2.this.decelerateReady = true;
					targetSet = false;
				}
			}, 2000);


			targetSet = true;
		}
	}

	@Override
	public void onFinish() {
		// If the hit flash is already playing after the stop, the spin ends now; the animation is
		// then switched off and index 0 becomes the target.
		finishRequested = true;
		if (hitAnimating && !stopPending) finishSpin();
		hitAnimating = false;
		onTick(0); // set target to 0
	}

	private void prepareDeceleration() {
		// Snaps to a whole cell so the distance below is exact.
		position = (int) position;
		// Cells to travel: forward gap to the target plus one full round, e.g. 8 cells, position
		// 5, target 2 gives 5 + 8 = 13.
		decelDistance = (targetIndex - (int) position + itemCount) % itemCount + itemCount;
		int T = decelDistance * 2 / startSpeed;
		// Braking over T frames from startSpeed v covers T*v - step*T(T-1)/2 cells, which with T =
		// 2D/v equals D. For D 13: T 26, step 26 / 650 = 0.04, and speeds 1, 0.96 down to 0 add up
		// to 13.
		decelStep = 2.0f * decelDistance / (T * (T - 1));
		decelerateReady = false;
		decelerating = true;
	}

	/**
	 * 速度大于0即正在转动
	 */
	public boolean isSpinning() {
		return speed > 0;
	}

	public void setStatusListener(StatusListener listener) {
		this.statusListener = listener;
	}
}
