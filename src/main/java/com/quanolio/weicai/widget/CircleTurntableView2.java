/*
 * Draws an image-based prize wheel whose arrow spins over a fixed body and stops on a chosen
 * section, with a start button that can show a mm:ss countdown. setData reads sizes and file paths
 * from a CircleTurntableInfo, decodes the images and has layoutViews scale and place them;
 * onMeasure repeats the layout when the view grows taller. onDraw drives everything: each pass
 * draws, advances the shared angle by speed and reposts itself about every 20 ms. canStart sets
 * the spin going, onTick or startSpinDelayed later raise pendingSpin, the next frame computes a
 * deceleration that lands on the target, and once speed reaches zero an optional hit animation
 * plays before the StatusListener hears onFinished.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.model.CircleTurntableInfo;

public class CircleTurntableView2 extends TurntableView2 {

    public interface StatusListener {
        /**
         * Posted to the UI thread after the arrow stops and any hit animation ends, or when
         * onFinish cuts a pending hit animation short.
         */
        void onFinished();
    }


    private Paint strokePaint;

    private Paint textPaint;
    /**
     * Despite the name this holds pixels: 20 sp converted with the display metrics in the
     * constructor.
     */
    private float textSizeDp;

    private int prizeIds[];

    /**
     * Shared by the hit, arrow and idle drawing; each resets it before building its rotation.
     */
    private Matrix matrix = new Matrix();
    private Bitmap bkBitmap;
    private Bitmap buttonBitmap;
    private Bitmap arrowBitmap;
    private Bitmap bodyBitmap;
    private Bitmap frameBitmap;
    private Bitmap frame2Bitmap;
    private Bitmap idleBitmap;
    private Bitmap hit1Bitmap;
    private Bitmap hit2Bitmap;
    private String bkPath;
    private String buttonPath;
    private String arrowPath;
    private String bodyPath;
    private String idlePath;
    private String framePath;
    private String frame2Path;
    private String hit1Path;
    private String hit2Path;

    private int idleStep = 1;
    private int idleAngle;
    private int frameX;
    private int frameY;

    private int bodyX;
    private int bodyY;
    private int bodyWidth;
    private int bodyHeight;
    private int arrowX;
    private int arrowY;
    private int arrowWidth;
    private int arrowHeight;
    private int buttonX;
    private int buttonY;
    private RectF buttonRect;

    private int frameWidth;
    private int frameHeight;
    /**
     * Frame width as a fraction of the view width; the height follows the image's aspect ratio.
     */
    private float frameScale = 0.96f;
    private int sections = 8;
    /**
     * Degrees per section, 360 / sections; set only in layoutViews, so sectionForAngle needs a
     * layout first.
     */
    private float sectionAngle;
    /**
     * Degrees the arrow moves per frame; isSpinning treats any non-zero value as spinning.
     */
    private float speed = 0;

    private float angle = 0;
    private int targetSection;

    /**
     * Degrees per frame taken off speed while decelerating; computeDeceleration sets it and onDraw
     * shrinks it for the last step.
     */
    private float deceleration;
    private boolean spinning;
    private boolean decelerating;
    private boolean hitAnimating;

    private float arrowPercentWidth = 0.5f;
    private float btnPercentWidth = 0.3f;
    private float bodyPercentWidth = 0.8f;
    private int hitFrameCounter;
    /**
     * Set by onFinish so the hit animation is not drawn after a forced stop; canStart clears it.
     */
    private boolean stopping;
    /**
     * Frames since the countdown last dropped a second; 50 frames of 20 ms make one second.
     */
    private int countdownTick;
    private boolean spinRequested;
    /**
     * Raised after the spin delay; the next onDraw turns it into a deceleration and clears it.
     */
    private boolean pendingSpin;
    private boolean resourcesLoaded;

    //=========frame间隔毫秒===========
    private final int frameIntervalMs = 20;
    /**
     * Frames each frame image stays up in idle mode 1; setData derives it from ani_idle_time.
     */
    private int idleLoopFrames = 10;
    /**
     * Frames each hit image stays up; the default 10 frames last 200 ms.
     */
    private int hitFrames = 10;
    private int countdownFrames = 50;
    private long tickMs = 200;
    private final int hitIntervalFrames =  20;
    private int hitLoopCount;
    /**
     * Number of hit image swaps before the hit animation ends and the listener is told.
     */
    private int hitLoops = 10;
    private final float hitDelaySeconds = 0.5f;
    private float spinDelaySeconds = 2.0f;
    private StatusListener statusListener;
    /**
     * needsLayout marks that layoutViews must run again; ready becomes true after the first full
     * layout.
     */
    private boolean needsLayout, ready;
    public int lastMeasuredHeight;
    private int frameCounter;
    private boolean frameToggle;
    private boolean hitToggle;
    /**
     * Mode 1 swaps two frame images, mode 2 rotates the idle image over the body; setData takes it
     * from ani_idle_mode.
     */
    private int idleMode = 2;
    private CircleTurntableInfo info;

    public CircleTurntableView2(Context context) {
        this(context, null);
    }

    public CircleTurntableView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        needsLayout = true;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
        textSizeDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a taller measure forces a new layout; a shorter one keeps the current bitmaps and
        // positions.
        if (getMeasuredHeight() > lastMeasuredHeight) {
            needsLayout = true;
        }
        // Before setData has loaded the images there is nothing to scale, so the layout waits for
        // setData.
        if (resourcesLoaded && needsLayout){
            layoutViews();
        }
        lastMeasuredHeight = getMeasuredHeight();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xffffffff);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(textSizeDp);
    }

    /**
     * BitmapFactory.decodeFile gives null for a file it cannot read. The frame image is decoded in
     * both modes, the second frame only in mode 1 when its name is set, and the idle and second
     * hit images only when their names are set.
     */
    private void loadBitmaps(CircleTurntableInfo info) {
        bkBitmap = BitmapFactory.decodeFile(bkPath);
        buttonBitmap = BitmapFactory.decodeFile(buttonPath);
        arrowBitmap = BitmapFactory.decodeFile(arrowPath);
        bodyBitmap = BitmapFactory.decodeFile(bodyPath);

        if (idleMode == 1) {
            frameBitmap = BitmapFactory.decodeFile(framePath);
            if (!TextUtils.isEmpty(info.fn_frame2))
                frame2Bitmap = BitmapFactory.decodeFile(frame2Path);
        } else
            frameBitmap = BitmapFactory.decodeFile(framePath);

        if (!TextUtils.isEmpty(info.fn_ani_idle))
            idleBitmap = BitmapFactory.decodeFile(idlePath);

        hit1Bitmap = BitmapFactory.decodeFile(hit1Path);
        if (!TextUtils.isEmpty(info.fn_ani_hit2))
            hit2Bitmap = BitmapFactory.decodeFile(hit2Path);
        resourcesLoaded = true;
    }

    @Override
    public void setButtonText(String text) {
        super.setButtonText(text);
    }

    /**
     * Scales every image to the measured size and places it. The fields are overwritten with the
     * scaled copies, so a later call scales from the current sizes. Returns early before setData
     * or before a non-zero measure; needsLayout then stays true so onMeasure retries.
     */
    private void layoutViews() {
        if (!resourcesLoaded) {
            return;
        }

        int wd = getMeasuredWidth();
        int ht = getMeasuredHeight();
        if (wd == 0 || ht == 0){
            return;
        }


        // Offsets are percentages of the width on both axes, so body_offset_y 10 on a
        // 1080-pixel-wide view moves the body 108 pixels down.
        int body_x = info.body_offset_x * wd / 100;
        int body_y = info.body_offset_y * wd / 100;
        int btn_x = info.btn_offset_x * wd / 100;
        int btn_y = info.btn_offset_y * wd / 100;

        int frame_x = info.frame_offset_x * wd / 100;
        int frame_y = info.frame_offset_y * wd / 100;

        //============background================================

        float rx = wd / (float) bkBitmap.getWidth();
        float ry = ht / (float) bkBitmap.getHeight();
        // The larger ratio makes the image cover the whole view. For a 1080x1920 view and a
        // 720x1080 image, rx is 1.5 and ry about 1.78, so it scales to 1280x1920 and the next step
        // crops 100 pixels off each side.
        float r = Math.max(rx, ry);

        bkBitmap = Bitmap.createScaledBitmap(bkBitmap,
                Math.max(wd, (int) (bkBitmap.getWidth() * r)),
                Math.max(ht, (int) (bkBitmap.getHeight() * r)), true);

        // Keeps the centred wd x ht part, so the background is drawn at 0,0 with no further
        // scaling.
        bkBitmap = Bitmap.createBitmap(bkBitmap,
                (bkBitmap.getWidth() - wd) / 2,
                (bkBitmap.getHeight() - ht) / 2, wd, ht, null, true);

        if (frameBitmap != null) {
            frameWidth = (int) (wd * frameScale);
            // A 1080-pixel view gives a frame width of 1036; a 1000x800 image then gets a height
            // of 828.
            frameHeight = frameWidth * frameBitmap.getHeight() / frameBitmap.getWidth();
            frameX = (wd - frameWidth) / 2 + getPaddingLeft() + frame_x;
            frameY = (ht - frameHeight) / 2 + getPaddingTop() + frame_y;

            frameBitmap = Bitmap.createScaledBitmap(frameBitmap, frameWidth, frameHeight, true);

            if (idleMode == 1 && frame2Bitmap != null)
                frame2Bitmap = Bitmap.createScaledBitmap(frame2Bitmap, frameWidth, frameHeight, true);
        }

        bodyWidth = (int) (bodyPercentWidth * wd);
        bodyHeight = bodyWidth * bodyBitmap.getHeight() / bodyBitmap.getWidth();
        bodyBitmap = Bitmap.createScaledBitmap(bodyBitmap, bodyWidth, bodyHeight, true);

        bodyX = (wd - bodyWidth) / 2 + getPaddingLeft() + body_x;
        bodyY = (ht - bodyHeight) / 2 + getPaddingTop() + body_y;

        // The arrow is sized from the body width, not the view width, and shares the body's centre
        // so it turns about that point.
        arrowWidth = (int) (arrowPercentWidth * bodyWidth);
        arrowHeight = arrowWidth * arrowBitmap.getHeight() / arrowBitmap.getWidth();
        arrowX = (wd - arrowWidth) / 2 + getPaddingLeft() + body_x;
        arrowY = (ht - arrowHeight) / 2 + getPaddingTop() + body_y;

        arrowBitmap = Bitmap.createScaledBitmap(arrowBitmap, arrowWidth, arrowHeight, true);

        // The idle and hit images take the body size because they are drawn over the body with the
        // same rotation centre.
        if (idleBitmap != null)
            idleBitmap = Bitmap.createScaledBitmap(idleBitmap, bodyWidth, bodyHeight, true);
        if (hit1Bitmap != null)
            hit1Bitmap = Bitmap.createScaledBitmap(hit1Bitmap, bodyWidth, bodyHeight, true);
        if (hit2Bitmap != null)
            hit2Bitmap = Bitmap.createScaledBitmap(hit2Bitmap, bodyWidth, bodyHeight, true);

        int btnWidth = (int) (btnPercentWidth * wd);
        int btnHeight = btnWidth * buttonBitmap.getHeight() / buttonBitmap.getWidth();
        buttonX = (wd - btnWidth) / 2 + getPaddingLeft() + btn_x;
        buttonY = (ht - btnHeight) / 2 + getPaddingTop() + btn_y;


        buttonBitmap = Bitmap.createScaledBitmap(buttonBitmap, btnWidth, btnHeight, true);

        // Used both for touch hits and to centre the button text and countdown.
        buttonRect = new RectF(buttonX,
                buttonY,
                buttonX + btnWidth, buttonY + btnHeight);

        sectionAngle = 360.0f / sections;

        // Starts the self-reposting draw loop once layout is done.
        postInvalidate();
        ready = true;
        needsLayout = false;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Zero speed makes isSpinning false.
        speed = 0;
        ready = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {

            // Only a press inside the button counts; the event still goes to the base class.
            if(isInButton(event.getX(),event.getY())&&startClickListener!=null){
                startClickListener.onClick(this);
            }
        }
        return super.onTouchEvent(event);
    }
    public void setOnStartClickListener(View.OnClickListener listener){
        startClickListener=listener;
    }
    private View.OnClickListener startClickListener;
    private boolean isInButton(float x,float y){
        // buttonRect is built by layoutViews, so touches are ignored until the first layout.
        if(needsLayout){
            return false;
        }
        return buttonRect.contains(x,y);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);

    }

    @Override
    public void onDraw(Canvas canvas) {

        // Before the first complete layout nothing is drawn and no frame is scheduled; the
        // postInvalidate in layoutViews restarts the loop.
        if (needsLayout && !ready) {
            return;
        }

        long startTime = System.currentTimeMillis();

        // All three counters advance once per drawn frame; the animation and countdown code reset
        // them to -1 or 0 so the next increment starts a new count.
        frameCounter++;
        hitFrameCounter++;
        countdownTick++;

        if (pendingSpin) {
            // Runs before angle moves, so the deceleration is planned from this frame's angle and
            // current speed.
            computeDeceleration();
        }

        canvas.drawColor(0xFFFFFFFF);
        canvas.drawBitmap(bkBitmap, 0, 0, null);

        if (frameBitmap != null) {
            if (idleMode == 1)
                drawFrameAnimation(canvas);
            else
                canvas.drawBitmap(frameBitmap, frameX, frameY, null);
        }

        canvas.drawBitmap(bodyBitmap, bodyX, bodyY, null);
        // Keeps angle in 0..360 so it does not grow across spins.
        angle %= 360;

        if (idleMode == 2 && idleBitmap != null && !isSpinning() && !hitAnimating)
            drawIdleAnimation(canvas);

        angle += speed;


        if (decelerating) {
            speed -= deceleration;
            // When the remainder is below one step, the step shrinks to it so the next frame
            // brings speed to exactly 0: speed 0.8 with step 0.5 leaves 0.3, the step becomes 0.3
            // and the following frame reaches 0.
            if (speed < deceleration) {
                deceleration = speed;
            }
        }


        // Runs once per spin, since spinning is cleared here. With a hit image the listener waits
        // for drawHitAnimation; otherwise it is told now.
        if (speed <= 0 && spinning) {
            spinning = false;
            speed = 0;
            decelerating = false;
            hitFrameCounter = 0;
            if (!hitAnimating) {
                notifyStatusListener();
            }
            sectionForAngle(angle);
        } else if (speed <= 0 && hitAnimating && !stopping)
            drawHitAnimation(canvas, angle);

        // Drawn after the body and hit images so the arrow stays on top.
        drawArrow(canvas, angle);

        canvas.drawBitmap(buttonBitmap, buttonX, buttonY, null);
        if(isCounting()) {
            drawCountdown(canvas);
        }else {
            // The baseline sits a quarter of the text size below the button's centre, which
            // roughly centres the glyphs vertically.
            canvas.drawText(getButtonText(), (buttonRect.left + buttonRect.right) / 2, (buttonRect.top + buttonRect.bottom + textPaint.getTextSize() / 2) / 2, textPaint);
        }
        int elapsed = (int) (System.currentTimeMillis() - startTime);
        // Paces frames at about 20 ms: a draw that took 5 ms waits 15 ms; a slower one redraws at
        // once.
        if (elapsed < frameIntervalMs) {
            postInvalidateDelayed(frameIntervalMs - elapsed);
        } else {
            postInvalidate();
        }
    }

    @Override
    public void setCountingTime(int countingTime) {
        super.setCountingTime(countingTime);
        // Minus one so the increment in onDraw brings it to 0 and the first second lasts a full 50
        // frames.
        countdownTick = -1;
    }

    private void drawCountdown(Canvas canvas) {
        // Every 50 frames one second is taken off; at zero counting stops and nothing is drawn on
        // that frame, so the button text returns from the next frame.
        if (countdownTick >= countdownFrames - 1) {
            if (countdownTime <= 0) {
                setCounting(false);
                return;
            }
            countdownTick = -1;
            countdownTime--;
        }
        // Splits seconds into minutes and seconds: 125 gives m 2 and s 5.
        int m = countdownTime / 60;
        int s = countdownTime - m * 60;

        canvas.drawText(StringUtils.padTwoDigits(m) + ":" + StringUtils.padTwoDigits(s), (buttonRect.left + buttonRect.right) / 2, (buttonRect.top + buttonRect.bottom + textPaint.getTextSize() / 2) / 2, textPaint);
    }

    /**
     * Starts the countdown if time is left, then posts the callback so it runs after the current
     * draw pass instead of inside onDraw.
     */
    private void notifyStatusListener() {
        if(countdownTime>0){
            setCounting(true);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null)
                    statusListener.onFinished();
            }
        });
    }

    private void drawFrameAnimation(Canvas canvas) {
        // frameCounter wraps to 0 below and onDraw raises it to 1, so the images swap once every
        // idleLoopFrames frames: an idle time of 200 ms gives 10 frames.
        if (frameCounter == 1) {
            frameToggle = !frameToggle;
        }
        if (frameToggle) {
            // Without a second frame image nothing is drawn on the alternate phase, so the frame
            // blinks.
            if (frame2Bitmap != null)
                canvas.drawBitmap(frame2Bitmap, frameX, frameY, null);
        } else
            canvas.drawBitmap(frameBitmap, frameX, frameY, null);
        frameCounter %= idleLoopFrames;
    }

    private void drawHitAnimation(Canvas canvas, float angle) {
        matrix.reset();
        int cx = bodyWidth >> 1;
        int cy = bodyHeight >> 1;

        // Moves the body centre to the origin, rotates by the arrow angle and moves it back, so
        // the hit image turns to where the arrow stopped.
        matrix.postTranslate(-cx, -cy);
        matrix.postRotate(angle);
        matrix.postTranslate(cx + bodyX, cy + bodyY);

        if (!hitToggle)
            canvas.drawBitmap(hit1Bitmap, matrix, null);
        else {
            if (hit2Bitmap != null)
                canvas.drawBitmap(hit2Bitmap, matrix, null);
        }

        // Every hitFrames frames the images swap and a loop is counted; -1 lets the next increment
        // start at 0. With hitFrames 10 and hitLoops 10 the animation takes 100 frames, about 2
        // seconds.
        if (hitFrameCounter >= hitFrames - 1) {
            hitToggle = !hitToggle;
            hitLoopCount++;
            hitFrameCounter = -1;
            if (hitLoopCount >= hitLoops) {
                notifyStatusListener();
                hitAnimating = false;
            }
        }
    }

    private void drawArrow(Canvas canvas, float angle) {
        matrix.reset();
        int cx = arrowWidth >> 1;
        int cy = arrowHeight >> 1;

        matrix.postTranslate(-cx, -cy);
        matrix.postRotate(angle);
        // The arrow turns about its own centre, then that centre is placed at arrowX plus half its
        // width.
        matrix.postTranslate(cx + arrowX, cy + arrowY);

        canvas.drawBitmap(arrowBitmap, matrix, null);
    }

    private void drawIdleAnimation(Canvas canvas) {
        matrix.reset();
        int cx = bodyWidth >> 1;
        int cy = bodyHeight >> 1;

        matrix.postTranslate(-cx, -cy);
        matrix.postRotate(idleAngle);
        matrix.postTranslate(cx + bodyX, cy + bodyY);

        canvas.drawBitmap(idleBitmap, matrix, null);

        // idleAngle only grows; any multiple of 360 draws the same.
        idleAngle += idleStep;
    }

    /**
     * Must be called before the view can draw; decoding and scaling run on the calling thread. If
     * the view is not measured yet, layoutViews returns early and onMeasure lays out later because
     * needsLayout stays true.
     */
    public void setData(CircleTurntableInfo info) {
        this.info = info;
        // Size settings are whole percentages; 50 becomes 0.5.
        arrowPercentWidth = info.arrow_percent_width / 100.0f;
        btnPercentWidth = info.btn_percent_width / 100.0f;
        bodyPercentWidth = info.body_percent_width / 100.0f;
        prizeIds = info.prize_ids;
        sections = info.sections;


        String path = info.path + "/";
        bkPath = path + info.fn_bk;
        arrowPath = path + info.fn_arrow;
        buttonPath = path + info.fn_button;
        bodyPath = path + info.fn_body;
        idlePath = path + info.fn_ani_idle;
        framePath = path + info.fn_frame;
        frame2Path = path + info.fn_frame2;
        hit1Path = path + info.fn_ani_hit1;
        hit2Path = path + info.fn_ani_hit2;
        hitLoops = info.ani_hit_loops;

        idleMode = info.ani_idle_mode;

        if (idleMode == 2)
            idleStep = 7200 / info.ani_idle_time;
        else if (idleMode == 1)
            idleLoopFrames = info.ani_idle_time / frameIntervalMs;

        // The hit frame count is also based on 20 ms frames. A time of 0 or under 20 gives 0, and
        // then the counter is already past hitFrames-1 on every frame.
        hitFrames = info.ani_hit_time / frameIntervalMs;
        needsLayout = true;

        loadBitmaps(info);
        layoutViews();
    }

    /**
     * Returns the section the angle points at, with section 0 centred on 0 degrees. With 8
     * sections of 45 degrees, 30 becomes 52.5 and gives 1; 350 wraps to 12.5 and gives 0.
     */
    public int sectionForAngle(float angle) {
        float a = angle + sectionAngle / 2;
        a %= 360;
        return ((int) a) / ((int) sectionAngle);
    }

    @Override
    public boolean canStart() {

        if (isSpinning() || isCounting())
            return false;
        if(!isClickEnabled()){
            return false;
        }
        stopping = false;
        decelerating = false;
        spinning = true;
        hitAnimating = hit1Bitmap != null;
        hitLoopCount = 0;
        speed = 20;
        return true;
    }

    @Override
    public void onTick(int targetSection) {
        if (spinRequested || decelerating) {
            return;
        }

        spinRequested = true;
        this.targetSection = targetSection;

        if (spinDelaySeconds == 0) {
            pendingSpin = true;
            spinRequested = false;
        } else {
            postDelayed(() -> {
                pendingSpin = true;
                spinRequested = false;
            }, (long) (spinDelaySeconds * 1000F));
        }
    }

    /**
     * Same as onTick but with the delay in whole seconds; 0 raises pendingSpin at once.
     */
    public void startSpinDelayed(int targetSection, int delaySec) {
        if (spinRequested || decelerating) {
            return;
        }

        spinRequested = true;
        this.targetSection = targetSection;

        if (delaySec == 0) {
            pendingSpin = true;
            spinRequested = false;
        } else {
            postDelayed(() -> {
                pendingSpin = true;
                spinRequested = false;
            }, delaySec * 1000);
        }
    }

    @Override
    public void onFinish() {
        stopping = true;
        if (hitAnimating && !spinning) {
            notifyStatusListener();
        }
        hitAnimating = false;
        startSpinDelayed(0, 0);
    }

    private void computeDeceleration() {
        // Start angle of the target section; 360 / sections is integer division here.
        float t = (float) (360 / sections) * targetSection;
        // Forward distance from the current angle to the target, kept below 360 by the modulo.
        float aa = t - angle + 360;
        aa %= 360;

        aa += 360; //至少多转一圈
        float n = (aa * 2) / speed; //目标在n帧后
        // Chosen so speed falls to zero after about n frames over distance aa. With 8 sections,
        // target 3, angle 100 and speed 20: t is 135, aa is 35 + 360 = 395, n is 39.5 and the
        // deceleration is about 0.52 degrees per frame.
        deceleration = (aa * 2) / (n * (n - 1));

        pendingSpin = false;
        decelerating = true;
    }

    public boolean isSpinning() {
        // Uses speed, not the spinning flag, so it is false as soon as speed hits 0, including
        // during the hit animation.
        return speed != 0;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }
}
