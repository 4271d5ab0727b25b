/*
 * Draws a prize wheel on a drawing surface from a background thread. setData loads the image files
 * named by a CircleTurntableInfo, layoutBitmaps scales and centres them to the view, and the loop
 * in run redraws every layer about every 20 ms. Only the arrow and the hit overlay turn, by
 * currentAngle; the body image stays fixed. Each frame adds spinRemaining degrees to currentAngle
 * and, while decelerating, shrinks spinRemaining by decelStep until it reaches zero, when the stop
 * is handled or a two-image hit animation plays before the listener is told. State is shared
 * between the caller of setData and animThread, and layoutPending keeps the loop from drawing
 * until bitmaps fit the current size.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.quanolio.weicai.model.CircleTurntableInfo;

/**
 * Its own run method is the body of animThread, and it gets surface lifecycle calls because the
 * constructor registers it with the holder.
 */
public class CircleTurntableView extends TurntableView implements
                                                       SurfaceHolder.Callback, Runnable {

    //    帧率
    private final int minFrameMs = 20;
    /**
     * drawFrame locks and posts this holder's canvas once per frame.
     */
    private SurfaceHolder surfaceHolder;
    //    总分段数
    private int sections = 8;
    //    指针与中间按钮
    private float arrowPercent = 0.5f, buttonPercent = 0.3f;
    /**
     * Scaled arrow size and top-left corner, set by layoutBitmaps; drawArrow rotates about the
     * centre they define.
     */
    private int arrowWidth, arrowHeight;
    private int arrowX, arrowY;
    private int[] prizeIds;
    // center
    private int buttonX, buttonY;
    /**
     * Screen bounds of the scaled button, used to hit-test touches; null until the first layout.
     */
    private RectF buttonRect;
    //    转盘
    private RectF wheelRect = new RectF();
    private Paint fillPaint;
    private int bodyWidth, bodyHeight;
    private int bodyX, bodyY;
    /**
     * Angle in degrees applied to the arrow and hit image; drawFrame wraps it below 360 before
     * adding each frame's step.
     */
    private float currentAngle;
    //    位图
    private Bitmap backgroundBitmap, bodyBitmap, buttonBitmap, arrowBitmap;
    private Bitmap frameBitmap, frame2Bitmap, idleBitmap, hitBitmap, hit2Bitmap;
    private int frameWidth, frameHeight;
    private int frameX, frameY;
    //    转多少度
    private float spinRemaining;
    //    减速
    private float decelStep;
    /**
     * decelPending asks the next frame to compute decelStep; decelerating then makes every frame
     * subtract decelStep from spinRemaining.
     */
    private boolean decelerating, decelPending;
    //    动画线程
    private Thread animThread;
    /**
     * Volatile so the false written by surfaceDestroyed is seen by animThread, letting the join
     * return.
     */
    private volatile boolean running;
    private StatusListener statusListener;
    //    待机状态
    private int idleMode = 2;
    /**
     * Rotation of the idle overlay, grown by idleStep on each idle frame.
     */
    private int idleAngle;
    /**
     * setData sets this to 7200 / ani_idle_time, so one turn lasts ani_idle_time ms at 20 ms
     * frames, e.g. 3600 gives 2° a frame and 180 frames.
     */
    private int idleStep = 1;// 每帧旋转角度
    //    闲置帧率
    private int framePeriod = 10;      //图片帧数
    /**
     * When true, drawFrameImage shows frame2Bitmap instead of frameBitmap; it flips when frameTick
     * equals 1.
     */
    private boolean frameToggle;
    private int frameTick;//  图片帧时  //surface绘制时 +1
    //    命中帧率
    private int hitPeriod = 10;        //图片帧数
    /**
     * When true, drawHitAnimation shows hit2Bitmap instead of hitBitmap.
     */
    private boolean hitFrameToggle;
    private int hitTick;//  图片帧时  //surface绘制时 +1
    /**
     * While set and the wheel is stopped, frames draw the hit animation and the idle overlay is
     * hidden.
     */
    private boolean hitActive;   //是否动画中
    /**
     * Counts image flips; reaching hitLoops ends the hit animation.
     */
    private int hitLoopCount;//  播放次数
    private int arrowOffsetY;
    private int arrowOffsetX;
    private int bodyOffsetX;
    private int bodyOffsetY;
    private int buttonOffsetX;
    private int buttonOffsetY;
    /**
     * Fractions of the surface width given to body and frame; heights follow each image's aspect
     * ratio.
     */
    private float bodyPercent = 0.8f;
    private float framePercent = 0.96f;
    //    图片路径
    private String backgroundPath, arrowPath, buttonPath;
    /**
     * Built by setData as info.path + "/" + file name and decoded by loadBitmaps.
     */
    private String bodyPath;
    private String frame2Path;
    private String idlePath;
    private String hitPath;
    private String hit2Path;
    private String framePath;
    //    闲置状态图片帧动画播放频率
    private final int frameDelayMsDefault = 20;
    //    命中状态图片帧动画播放频率
    private long defaultDuration = 200L;//ms
    //    命中状态图片帧动画播放次数
    private int hitLoops = 10;
    //                              bk、arrow、body、hit2 缩放比例
    private final float initialScale = 0.5f;
    //    转盘直径
    private int diameter;
    private CircleTurntableInfo info;
    /**
     * Set while bitmaps are being loaded or are not yet sized for the surface; drawFrame and touch
     * hit-testing do nothing meanwhile.
     */
    private boolean layoutPending;
    //    两段命中之间的角度
    private float sectionAngle;
    // 停止指向
    private int targetIndex;  // 停止位
    /**
     * Once set, the first frame whose spinRemaining is at most zero resets motion and reports the
     * stop.
     */
    private boolean stopPending; // 再次点击转盘

    //    持续转速
    private float defaultSpeed = 2f;
    /**
     * Shared by the three rotating draw helpers; each resets it first, and all run only on
     * animThread.
     */
    private Matrix matrix = new Matrix();
    /**
     * When set, the stop branch skips reporting and the hit branch skips drawing.
     */
    private boolean spinLocked;
    private Paint textPaint;
    private float textSize = TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources()
                    .getDisplayMetrics());

    /**
     * Painting waits until the surface exists and layout has run; the screen stays on while the
     * view is shown.
     */
    public CircleTurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        //  屏幕常亮
        setKeepScreenOn(true);
    }

    public CircleTurntableView(Context context) {
        this(context, null);
    }

    /**
     * computeDeceleration aims currentAngle at 360 / sections * targetIndex.
     */
    public int getTargetIndex() {
        return targetIndex;
    }

    @Override
    protected void onMeasure(int w, int h) {
        super.onMeasure(w, h);
        // Smaller side minus horizontal padding, e.g. 1080×1920 with 16 px each side gives 1048.
        diameter = Math.min(getMeasuredWidth(), getMeasuredHeight()) - getPaddingLeft() - getPaddingRight();
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Marks layout pending so the next surfaceChanged sizes bitmaps to this surface, then clears
     * it to light grey.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0x88aaaaaa);
        textPaint.setTextSize(textSize);
        wheelRect = new RectF(getPaddingLeft(), getPaddingLeft(), diameter + getPaddingLeft(), diameter + getPaddingLeft());
        layoutPending = true;
        Canvas c = holder.lockCanvas();
        c.drawColor(0xffeeeeee);
        holder.unlockCanvasAndPost(c);
    }

    //    边框 bk arrow body button
    private void loadBitmaps(CircleTurntableInfo info) {
        // BitmapFactory.decodeFile returns null for a missing or unreadable file. The frame2, idle
        // and hit2 images are optional and keep their old values when their names are empty.
        backgroundBitmap = BitmapFactory.decodeFile(backgroundPath);
        buttonBitmap = BitmapFactory.decodeFile(buttonPath);
        arrowBitmap = BitmapFactory.decodeFile(arrowPath);
        bodyBitmap = BitmapFactory.decodeFile(bodyPath);
        // Mode 1 alternates frame and frame2; other modes draw only frameBitmap.
        if (idleMode == 1) {
            frameBitmap = BitmapFactory.decodeFile(framePath);
            if (!TextUtils.isEmpty(info.fn_frame2)) {
                frame2Bitmap = BitmapFactory.decodeFile(frame2Path);
            }
        } else {
            frameBitmap = BitmapFactory.decodeFile(framePath);
        }
        if (!TextUtils.isEmpty(info.fn_ani_idle)) {
            idleBitmap = BitmapFactory.decodeFile(idlePath);
        }
        hitBitmap = BitmapFactory.decodeFile(hitPath);
        if (!TextUtils.isEmpty(info.fn_ani_hit2)) {
            hit2Bitmap = BitmapFactory.decodeFile(hit2Path);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Lays out once per pending flag; later size changes don't rescale unless surfaceCreated
        // or setData sets the flag again.
        if (layoutPending) {
            layoutBitmaps(width, height);
            layoutPending = false;
        }
    }

    /**
     * With no background bitmap nothing is sized and no thread starts.
     */
    private void layoutBitmaps(int width, int height) {
        if (backgroundBitmap != null) {
            //        居中缩放

            float scale = Math.max(1f * width / backgroundBitmap.getWidth(), 1f * height / backgroundBitmap.getHeight());
            // The background is scaled to cover the area, then centre-cropped: 500×1000 into
            // 1080×1920 gives scale max(2.16, 1.92) = 2.16, a 1080×2160 bitmap, and a crop from
            // 120 px down. Math.max stops rounding from leaving it smaller, keeping crop offsets
            // non-negative.
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, Math.max(width, (int) (backgroundBitmap
                            .getWidth() * scale)),
                    Math.max(height, (int) (backgroundBitmap.getHeight() * scale)), true);
            //        截取屏幕同比例的位图
            backgroundBitmap = Bitmap.createBitmap(backgroundBitmap,
                    (backgroundBitmap.getWidth() - width) / 2,
                    (backgroundBitmap.getHeight() - height) / 2,
                    width,
                    height, null, true);
            // Each layer's width is a fraction of the surface width, its height keeps the source
            // ratio, and it is centred and shifted by the padding.
            frameWidth = (int) (framePercent * width);
            frameHeight = (frameBitmap.getHeight() * frameWidth)
                    / frameBitmap.getWidth();
            frameX = (width - frameWidth) / 2 + getPaddingLeft();
            frameY = (height - frameHeight) / 2 + getPaddingTop();
            frameBitmap = Bitmap
                    .createScaledBitmap(frameBitmap, frameWidth, frameHeight, true);
            if (idleMode == 1 && frame2Bitmap != null)
                frame2Bitmap = Bitmap
                        .createScaledBitmap(frame2Bitmap, frameWidth, frameHeight, true);
            bodyWidth = (int) (bodyPercent * width);
            bodyHeight = (bodyBitmap.getHeight() * bodyWidth)
                    / bodyBitmap.getWidth();
            bodyBitmap = Bitmap
                    .createScaledBitmap(bodyBitmap, bodyWidth, bodyHeight, true);
            bodyX = (width - bodyWidth) / 2 + getPaddingLeft();
            bodyY = (height - bodyHeight) / 2 + getPaddingTop();
            arrowWidth = (int) (arrowPercent * width);
            arrowHeight = (arrowBitmap.getHeight() * arrowWidth)
                    / arrowBitmap.getWidth();
            arrowX = (width - arrowWidth) / 2 + getPaddingLeft();
            arrowY = (height - arrowHeight) / 2 + getPaddingTop();
            arrowBitmap = Bitmap.createScaledBitmap(arrowBitmap, arrowWidth,
                    arrowHeight, true);
            // Overlays take the body's size and position so they line up when turned about the
            // body centre.
            if (idleBitmap != null)
                idleBitmap = Bitmap.createScaledBitmap(idleBitmap, bodyWidth,
                        bodyHeight, true);
            if (hitBitmap != null)
                hitBitmap = Bitmap.createScaledBitmap(hitBitmap, bodyWidth,
                        bodyHeight, true);
            if (hit2Bitmap != null)
                hit2Bitmap = Bitmap.createScaledBitmap(hit2Bitmap, bodyWidth,
                        bodyHeight, true);
            int buttonWidth = (int) (buttonPercent * width);
            int buttonHeight = (buttonBitmap.getHeight() * buttonWidth)
                    / buttonBitmap.getWidth();
            buttonX = (width - buttonWidth) / 2 + getPaddingLeft();
            buttonY = (height - buttonHeight) / 2 + getPaddingTop();
            buttonBitmap = Bitmap.createScaledBitmap(buttonBitmap, buttonWidth,
                    buttonHeight, true);
            buttonRect = new RectF(buttonX, buttonY, buttonWidth + buttonX, buttonHeight
                    + buttonY);

            // Used by indexAt; 8 sections give 45°.
            sectionAngle = 360f / sections;

            // A new thread starts only if none is alive, so a second layout reuses the running
            // loop.
            running = true;
            if (animThread == null || !animThread.isAlive()) {
                animThread = new Thread(this);
                animThread.start();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops motion and the loop, then waits for animThread so no frame is drawn on a destroyed
        // surface; an interrupt during the wait is re-flagged.
        spinRemaining = 0;
        running = false;
        if (animThread != null) {
            try {
                animThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Redraws frame and steps the animation; throttled to 20 ms.
     */
    @Override
    public void run() {
        // Counters advance after drawing, and a frame slower than minFrameMs is followed by no
        // sleep.
        while (running) {
            long frameStart = System.currentTimeMillis();
            drawFrame();
            frameTick++;
            hitTick++;
            int elapsed = (int) (System.currentTimeMillis() - frameStart);
            if (elapsed < minFrameMs)
                SystemClock.sleep(minFrameMs - elapsed);
        }
    }

    private void drawFrame() {
        // Keeps the thread off bitmaps that setData or surfaceChanged is replacing.
        if (layoutPending) return;//转盘设置前先立停

        Canvas canvas = surfaceHolder.lockCanvas();
        // lockCanvas gives null when the surface can't be drawn; the frame is retried on the next
        // pass.
        if (canvas == null) return;
        //        减速计算
        if (decelPending) {
            // Runs before this frame's step so it uses the current angle and speed.
            computeDeceleration();
        }
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);

        //        两张图帧率播放
        if (idleMode == 1) {
            // With no frameBitmap nothing is drawn for the frame.
            if (frameBitmap == null) {
            } else {
                drawFrameImage(canvas);
            }
        } else {
            canvas.drawBitmap(frameBitmap, frameX, frameY, null);
        }

        canvas.drawBitmap(bodyBitmap, bodyX, bodyY, null);

        // The step may push the angle past 360 for this frame; the next frame wraps it again.
        currentAngle %= 360;
        // The turning idle image shows only in mode 2, at rest, outside a hit animation and when
        // loaded.
        if ((idleMode == 2 && !isSpinning() && !hitActive && idleBitmap != null))
            drawIdle(canvas);

        currentAngle += spinRemaining;

        if (decelerating) {//避免减速时突变
            spinRemaining -= decelStep;
            // Clamping the step to what remains makes the next subtraction land on exactly zero.
            if (spinRemaining < decelStep)
                decelStep = spinRemaining;
        }
        //        再次点击转盘时  返回监听方法
        if (spinRemaining <= 0 && stopPending) {
            // Resets motion so the branch runs once per stop.
            stopPending = false;
            spinRemaining = 0;
            decelerating = false;
            // A following hit animation starts a full period.
            hitTick = 0;
            // A running hit animation reports the finish itself after its last loop, so it is not
            // reported here.
            if (!spinLocked) {//转盘锁 已点击转动
                //            回调转动结束
                if (!hitActive)
                    notifyFinished();
                indexAt(currentAngle);
            }
        } else if (spinRemaining <= 0 && hitActive) {
            //        命中状态播放
            if (!spinLocked) {//转盘锁 已点击转动
                // The hit images follow the wheel's angle.
                drawHitAnimation(canvas, currentAngle);
            }

        }
        // Arrow and button go last so they sit above every other layer.
        drawArrow(canvas, currentAngle);
        canvas.drawBitmap(buttonBitmap, buttonX, buttonY, null);

        surfaceHolder.unlockCanvasAndPost(canvas);

    }

    /**
     * drawFrame runs on animThread; post moves the callback to the UI thread, and a listener
     * cleared meanwhile is skipped.
     */
    private void notifyFinished() {//主线程进行跳转
        post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null){
                    statusListener.onFinished();
                }
            }
        });
    }

    private void drawFrameImage(Canvas canvas) {
        // run increments frameTick and the modulo below wraps it, so the image swaps once per
        // framePeriod frames, e.g. 200 ms gives 10 frames. framePeriod 0 makes the modulo throw
        // ArithmeticException.
        if (frameTick == 1)
            frameToggle = !frameToggle;
        if (frameToggle) {
            if (frame2Bitmap != null)
                canvas.drawBitmap(frame2Bitmap, frameX, frameY, null);
        } else {
            canvas.drawBitmap(frameBitmap, frameX, frameY, null);
        }

        frameTick %= framePeriod;
    }

    private void drawHitAnimation(Canvas canvas, float currentAngle) {
        // Moves the body centre to the origin, rotates, then moves it back to the body position.
        matrix.reset();
        int mX = bodyWidth >> 1;
        int mY = bodyHeight >> 1;
        matrix.postTranslate(-mX, -mY);
        matrix.postRotate(currentAngle);
        matrix.postTranslate(mX + bodyX, mY + bodyY);
        if (!hitFrameToggle) {
            canvas.drawBitmap(hitBitmap, matrix, null);
        } else {
            if (hit2Bitmap != null)
                canvas.drawBitmap(hit2Bitmap, matrix, null);
        }
        // At the last tick of a period the image flips and one loop counts; with hitPeriod 10 and
        // 10 loops the animation ends after about 100 frames, 2 s, then reports the finish.
        if (hitTick == hitPeriod - 1) {
            hitFrameToggle = !hitFrameToggle;
            hitLoopCount++;
            if (hitLoopCount >= hitLoops) {
                hitActive = false;
                notifyFinished();
            }
        }
        hitTick %= hitPeriod;

    }

    //    画指针
    private void drawArrow(Canvas canvas, float currentAngle) {
        // Turns about the arrow's own centre; the arrow is the part that shows the wheel's angle.
        matrix.reset();
        int mX = arrowWidth >> 1;
        int mY = arrowHeight >> 1;
        matrix.postTranslate(-mX, -mY);
        matrix.postRotate(currentAngle);
        matrix.postTranslate(mX + arrowX, mY + arrowY);
        canvas.drawBitmap(arrowBitmap, matrix, null);
    }

    //    闲置状态  以body中心旋转绘制闲置图
    private void drawIdle(Canvas canvas) {
        // idleAngle grows after drawing, so speed follows idleStep and the frame rate rather than
        // elapsed time.
        matrix.reset();
        int mX = bodyWidth >> 1;
        int mY = bodyHeight >> 1;
        matrix.postTranslate(-mX, -mY);// .即相当于以中心为远点
        matrix.postRotate(idleAngle);
        matrix.postTranslate(mX + bodyX, mY + bodyY);// 再移动到中心位置
        canvas.drawBitmap(idleBitmap, matrix, null);//以body的中心为轴旋转
        idleAngle += idleStep;
    }

    /**
     * @param info bk.png arrow.png body.png button.png |背景，指针，容器，按钮 ，
     *             ani_frame(frame frame2).png       闲置动画两帧
     *             ani_hit1.png(ani_hit2).png             命中动画两帧
     */
    //    设置转盘信息和动画速率
    public void setData(CircleTurntableInfo info) {
        // Timings in ms become frame counts; bitmaps are reloaded, and laid out now only if the
        // view is already measured, otherwise in surfaceChanged.
        this.info = info;
        // Percents become fractions of the width, e.g. 50 gives 0.5.
        arrowPercent = 1f * info.arrow_percent_width / 100;
        buttonPercent = 1f * info.btn_percent_width / 100;
        arrowOffsetX = info.arrow_offset_x;
        arrowOffsetY = info.arrow_offset_y;
        prizeIds = info.prize_ids;
        bodyOffsetX = info.body_offset_x;
        bodyOffsetY = info.body_offset_y;
        buttonOffsetX = info.btn_offset_x;
        buttonOffsetY = info.btn_offset_y;
        // Must be non-zero: layoutBitmaps divides 360 by it and computeDeceleration uses integer
        // 360 / sections.
        sections = info.sections;
        String path = info.path + "/";
        backgroundPath = path + info.fn_bk;
        arrowPath = path + info.fn_arrow;
        buttonPath = path + info.fn_button;
        bodyPath = path + info.fn_body;
        idlePath = path + info.fn_ani_idle;
        framePath = path + info.fn_frame;
        frame2Path = path + info.fn_frame2;
        hitPath = path + info.fn_ani_hit1;
        hit2Path = path + info.fn_ani_hit2;
        hitLoops = info.ani_hit_loops;
        // Mode 2 turns the idle image, mode 1 swaps two frame images; an ani_idle_time of zero
        // throws ArithmeticException in either, and above 7200 gives idleStep 0.
        idleMode = info.ani_idle_mode;
        //        两张图片选择
        if (idleMode == 2)
            idleStep = 7200 / info.ani_idle_time;//闲置状态 图片帧率
        else if (idleMode == 1)
            framePeriod = info.ani_idle_time / minFrameMs;

        // E.g. 200 / 20 = 10 frames per hit image; below 20 gives 0, which the modulo in
        // drawHitAnimation can't take.
        hitPeriod = info.ani_hit_time / minFrameMs;

        // Set before reloading so animThread skips frames while bitmaps change.
        layoutPending = true;
        loadBitmaps(info);
        //        按比例缩放
        if (getMeasuredWidth() != 0) {
            layoutBitmaps(getMeasuredWidth(), getMeasuredHeight());
            layoutPending = false;
        }
    }

    //    计算当前角度对应的位
    public int indexAt(float angle) {
        // Adding half a section centres each index on its section: 8 sections, angle 100 gives
        // (100 + 22.5) % 360 = 122.5, truncated to 122, / 45 = 2. sectionAngle is truncated too,
        // so 7 sections divide by 51.
        return (int) ((angle + sectionAngle / 2) % 360) / (int) sectionAngle;
    }

    /**
     * Sets decelStep so current angle plus spinRemaining lands on
     * target.
     */
    //    根据减速位置计算
    private void computeDeceleration() {
        //        计算减速分段索引对应 角度 + 当前停止的位置 + 多转的角度
        //        简越 减速角度 * 2 /目标角度  第一次的减速变量
        //        计算所占减速角的百分比 * 减速角度  代表   减速一次的变量
        /**
         * 1-x是从x开始到刹车结束所需的时长占总时长的比例....
         * 设每次的减速度为1个单位，刹车结束总共需要执行N次减速，
         * 则刹车结束总共需要执行N(N+1)/2个单位的减速..................
         */
        float targetAngle = (360 / sections * targetIndex) - currentAngle;
        //        减速动画角度  +   刹车结束总减速  刹车结束总共需要执行N(N+1)/2个单位的减速
        targetAngle = (targetAngle + 360) % 360 + 360;
        // targetAngle is the forward distance to the target section, wrapped into [0, 360) plus
        // one extra turn. With speed v and x = 2T / v, a step of 2T / (x(x - 1)) stops the wheel
        // after x - 1 frames, covering about (x - 1)·v/2 ≈ T degrees. E.g. v = 10, T = 450: x =
        // 90, step ≈ 0.112, 89 frames.
        float x = (2 * targetAngle) / spinRemaining;
        decelStep = (2 * targetAngle) / (x * (x - 1));
        // Clearing the flag makes this run once per stop.
        decelPending = false;
        decelerating = true;
    }

    /**
     * Returns whether the wheel is still turning.
     */
    public boolean isSpinning() {
        // Once speed reaches zero the wheel counts as stopped even while a hit animation plays.
        return spinRemaining != 0;
    }

    /**
     * Registers callback for spin completion.
     */
    public void setStatusListener(StatusListener statusListener) {
        // Called on the UI thread after a stop or after the hit animation's last loop.
        this.statusListener = statusListener;
    }

    /**
     * 转动结束回调
     */
    public interface StatusListener {
        void onFinished();
    }

    private View.OnClickListener startClickListener;

    /**
     * Called on a press inside the button, with this view as the argument.
     */
    public void setOnStartClickListener(View.OnClickListener startClickListener) {
        this.startClickListener = startClickListener;
    }

    /**
     * 判断是否点击到"开始"
     *
     * @param x,y 手指输入坐标
     *
     * @return true点击到 l false 未点击
     */
    private boolean isTouchOnButton(float x, float y) {
        // Until layout finishes, buttonRect may belong to an old size, so touches are ignored.
        if (layoutPending)//设置完毕之前不允许点击
            return false;
        // RectF.contains includes the left and top edges and excludes the right and bottom.
        return buttonRect != null && buttonRect.contains(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the press is checked, so the listener fires when the finger lands, without waiting
        // for release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //获得点击的坐标
            float x = event.getX();
            float y = event.getY();
            if (isTouchOnButton(x, y)) {
                if (startClickListener != null)
                    startClickListener.onClick(this);
            }
        }
        // The superclass's return value decides whether the rest of the gesture arrives.
        return super.onTouchEvent(event);
    }


}
