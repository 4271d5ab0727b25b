/*
 * Draws an animated grid prize board on a SurfaceView. A highlight travels around the outer cells
 * of a rows-by-columns grid, and the centre cell holds a start button. setData reads a skin
 * description and decodes its images from files. surfaceChanged then scales those images, lays out
 * the frame, body, cells and button, and starts a render thread that calls drawFrame about every
 * 20 ms. Tick counters drive the idle blink or sweep, the decelerating spin and the hit flash, and
 * finish callbacks are posted back to the UI thread.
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
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.quanolio.weicai.R;
import com.quanolio.weicai.model.SquareTurntableInfo;

/**
 * The view is its own surface callback and the render thread's Runnable, so layout, thread start
 * and thread stop all follow the surface lifecycle.
 */
public class SquareTurntableView  extends TurntableView implements SurfaceHolder.Callback, Runnable{

    private SurfaceHolder holder;

    private  float offsetRatio = 0.2f;
    private  float bodyScale = 0.8f;
    private  float frameScale = 0.98f;


    private int columns = 3;
    private int rows = 3;
    /**
     * Converts 20 sp to pixels at construction, so the size follows the display's font scale.
     */
    private float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources()
            .getDisplayMetrics());
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint textPaint;
    private boolean hitting;
    private int hitLoops;
    private boolean blinkOn = false;
    private int blinkTicks;
    private int blinkPeriod = 10;// idlemode =1

    private int hitTicks;
    /**
     * Number of blink toggles the hit flash makes before it ends and reports completion.
     */
    private int hitLoopTotal = 10;
    /**
     * Frames between hit toggles; 10 frames at 20 ms is 200 ms.
     */
    private int hitPeriod = 10;

    /**
     * The UI thread writes this in surfaceChanged and surfaceDestroyed, and the render loop reads
     * it every pass. It is volatile so the loop sees the stop.
     */
    private volatile boolean running;
    private Thread thread;
    /**
     * Target frame time in ms, and also the divisor that turns skin timings in ms into frame
     * counts.
     */
    private int frameDelay=20;
    private final float unitScale;
    private final float doubleScale;
    private boolean eventPending;

    /**
     * Side of a square that fits the view, minus horizontal padding; the frame and body widths are
     * fractions of it.
     */
    private int size;
    private int bodyWidth;
    private int bodyHeight;
    private int frameWidth;
    private int frameHeight;
    private int buttonWidth;
    private int buttonHeight;
    /**
     * Pixel size of one grid cell; item coordinates are multiplied by these to place highlights.
     */
    private int cellWidth;
    private int cellHeight;
    // x and y of the top left corner of the turntable body
    private int bodyX;
    private int bodyY;
    // x and y of the top left corner of the turntable frame
    private int frameX;
    private int frameY;
    private int buttonX;
    private int buttonY;
    private Bitmap background;
    /**
     * Shifts the frame, body and button together; setData sets both values, but surfaceChanged
     * overwrites Y.
     */
    private int bgOffsetX;
    private int bgOffsetY;
    private Bitmap bodyBitmap;
    private Bitmap frameBitmap;
    private Bitmap frameBitmap2;
    private Bitmap buttonBitmap;
    private Bitmap hitBitmap1;
    private Bitmap hitBitmap2;
    private Bitmap idleBitmap;

    private int idleMode=2;// 0：无动画，1：闪动。2：扫光
    /**
     * Cells the idle sweep advances per frame; 0.15 moves one cell roughly every 7 frames.
     */
    private float idleStep=0.15f;
    private float idlePosition;

    private SquareTurntableInfo turntableInfo;
    /**
     * One image per outer cell, indexed like itemInfos, drawn over the cell the spin points at.
     */
    private Bitmap[] highLightBitmaps;
    /**
     * Shift of the button from the grid centre, applied both when drawing and to the touch
     * rectangle.
     */
    private int btnOffsetX;
    private int btnOffsetY;
    private String backgroundPath;
    private String bodyPath;
    private String buttonPath;
    private String framePath;
    private String framePath2;
    private String hitPath1;
    private String hitPath2;

    public SquareTurntableView(Context context) {
        this(context, null);
    }

    public SquareTurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        unitScale = 1F;
        doubleScale = 2F;
        eventPending = false;
        // A divisor of 1 makes prepareSpin plan twice as many frames as cells to travel.
        stepDivisor = 1;

        // The holder gives the render thread lockCanvas and unlockCanvasAndPost access to the
        // surface.
        holder = getHolder();
        // register callback instance
        holder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 1080x1920 view with no padding gives size 1080.
        size = Math.min(getMeasuredWidth(), getMeasuredHeight()) - getPaddingLeft() - getPaddingRight();
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f);
        strokePaint.setDither(true);

        fillPaint = new Paint();
        fillPaint.setColor(0x22F3875A);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);

        // Default resource images are decoded only when no skin is set; with a skin, setData has
        // already decoded everything.
        if (turntableInfo == null) {
        bodyBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        if(idleMode==1){
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.square_frame1);
            frameBitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.square_frame2);
        }else{
            frameBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.square_frame);
        }

        buttonBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.square_start);
        hitBitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        hitBitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        idleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.square_idle);

        highLightBitmaps = new Bitmap[itemCount];
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        // Scales to cover, since the larger ratio makes the image at least surface-sized on both
        // axes. A 1000x1000 image on a 1080x1920 surface uses 1.92 and becomes 1920x1920.
        float bgRatio = Math.max(w / (float) background.getWidth(), h / (float) background
                .getHeight());
        // Math.max stops float-to-int truncation from leaving the image a pixel short, which would
        // make the crop below throw.
        int bgX = Math.max(w, (int) (background.getWidth() * bgRatio));
        int bgY = Math.max(h, (int) (background.getHeight() * bgRatio));
        background = Bitmap.createScaledBitmap(background, bgX, bgY, true);
        // Centre crop to exactly w by h; in the example, the x offset is (1920-1080)/2 = 420 and y
        // is 0.
        background = Bitmap.createBitmap(background, (background.getWidth() - w) / 2,
                (background.getHeight() - h) / 2, w, h, null, true);

        // Replaces any bg_offset_y from setData with 20% of the height, e.g. 384 px for h=1920.
        bgOffsetY = (int)(0.2 * h);
        frameWidth = (int)(size*frameScale);
        // Keeps the image's aspect ratio; multiplying before dividing avoids losing the fraction
        // in integer math.
        frameHeight = frameWidth*frameBitmap.getHeight()/frameBitmap.getWidth();
        // Centred in the surface plus padding and offset; the body and button use the same
        // formula, so all three share one centre.
        frameX = getPaddingLeft() + (w - frameWidth) / 2 + bgOffsetX;
        frameY = getPaddingTop() + (h - frameHeight) / 2 + bgOffsetY;
        frameBitmap = Bitmap.createScaledBitmap(frameBitmap, frameWidth, frameHeight,
                true);
        if(idleMode==1) {
            frameBitmap2 = Bitmap.createScaledBitmap(frameBitmap2, frameWidth, frameHeight,
                    true);
        }

        // With size 1080 and scale 0.8, the body is 864 px wide, which gives 288 px cells in a 3x3
        // grid.
        bodyWidth = (int)(size * bodyScale);
        bodyHeight = bodyWidth*bodyBitmap.getHeight()/bodyBitmap.getWidth();
        bodyBitmap = Bitmap.createScaledBitmap(bodyBitmap, bodyWidth, bodyHeight, true);
        bodyX = getPaddingLeft() + (w - bodyWidth) / 2 + bgOffsetX;
        bodyY = getPaddingTop() + (h - bodyHeight) / 2 + bgOffsetY;

        cellWidth = bodyWidth / columns;
        cellHeight = bodyHeight / rows;

        // The button fills one cell, so centring it lands it on the middle cell when rows and
        // columns are odd.
        buttonWidth = cellWidth;
        buttonHeight = cellHeight;
        buttonBitmap = Bitmap.createScaledBitmap(buttonBitmap, buttonWidth, buttonHeight, true);
        buttonX = getPaddingLeft() + (w - buttonWidth) / 2 + bgOffsetX;
        buttonY = getPaddingTop() + (h - buttonHeight) / 2 + bgOffsetY;
        int bx = buttonX+btnOffsetX;
        int by = buttonY+btnOffsetY;
        // Includes the button offset so the hit area matches where drawFrame paints the button.
        buttonRect = new RectF(bx, by, buttonBitmap.getWidth()+bx, buttonBitmap.getHeight()+by);

        if (itemInfos == null) {
            initItemInfos();
        }
        // Scales highlights to the cell size once, so per-frame drawing needs only the cell
        // rectangle.
        for (int i = 0; i < itemCount; i++) {
            highLightBitmaps[i] = Bitmap.createScaledBitmap(highLightBitmaps[i], cellWidth,
                    cellHeight, true);
        }
        
        // Set before starting so the new loop doesn't exit at once. A thread that is still alive
        // is reused, not duplicated.
        running = true;
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            thread.start();
        }
    }


    /**
     * Decodes skin images from the paths built in setData, though the sweep image still comes from
     * resources. itemInfos must hold at least itemCount entries.
     */
    private void  loadBitmapsFromFiles(){
        background = BitmapFactory.decodeFile(backgroundPath);
        buttonBitmap = BitmapFactory.decodeFile(buttonPath);
        frameBitmap = BitmapFactory.decodeFile(framePath);
        bodyBitmap = BitmapFactory.decodeFile(bodyPath);

        if(idleMode==1) {
            frameBitmap = BitmapFactory.decodeFile(framePath);
            frameBitmap2 = BitmapFactory.decodeFile(framePath2);
        }else{
            frameBitmap = BitmapFactory.decodeFile(framePath);
        }

        buttonBitmap = BitmapFactory.decodeFile(buttonPath);
        hitBitmap1 = BitmapFactory.decodeFile(hitPath1);
        hitBitmap2 = BitmapFactory.decodeFile(hitPath2);
        idleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.square_idle);

        highLightBitmaps = new Bitmap[itemCount];
        for (int i = 0; i < itemCount; i++) {
            highLightBitmaps[i] = BitmapFactory.decodeFile("" + itemInfos[i].fn_high_light);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Stops the loop after its current pass. join blocks until the last frame is posted, so
        // nothing draws on a destroyed surface.
        running = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so code up the stack can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Call before the surface is laid out, because surfaceChanged scales the images decoded here.
     */
    public  void setData(SquareTurntableInfo turntableInfo){
        this.turntableInfo = turntableInfo;
        this.bgOffsetX = turntableInfo.bg_offset_x;
        this.bgOffsetY = turntableInfo.bg_offset_y;
        this.btnOffsetX = turntableInfo.btn_offset_x;
        this.btnOffsetY = turntableInfo.btn_offset_y;

        String skinPath = turntableInfo.path+"/";
        backgroundPath = skinPath + turntableInfo.fn_bk;
        bodyPath = skinPath + turntableInfo.fn_body;
        framePath = skinPath + turntableInfo.fn_frame;
        buttonPath = skinPath + turntableInfo.fn_button;
        framePath = skinPath + turntableInfo.fn_frame;
        framePath2 = skinPath + turntableInfo.fn_frame2;
        hitPath1 = skinPath + turntableInfo.fn_ani_hit1;
        hitPath2 = skinPath + turntableInfo.fn_ani_hit2;



        rows = turntableInfo.rows;
        columns = turntableInfo.columns;
        itemInfos =turntableInfo.itemInfoArr;
        // The centre cell is the button, so a 3x3 grid has 8 prize cells.
        itemCount = rows* columns -1;

        idleMode = turntableInfo.ani_idle_mode;
        hitLoopTotal = turntableInfo.ani_hit_loops;
        idleMode = turntableInfo.ani_idle_mode;
        if(idleMode==2){
            // Cells per frame: 200 ms gives 20/200 = 0.1, or one cell every 200 ms. The cast
            // forces float division.
            this.idleStep = (float)this.frameDelay/turntableInfo.ani_idle_time;
        }else if(idleMode==1){
            // Integer division: 500 ms gives 25 frames.
            blinkPeriod = turntableInfo.ani_idle_time /this.frameDelay; // idlemode =1
        }
        hitPeriod = turntableInfo.ani_hit_time /this.frameDelay;

        loadBitmapsFromFiles();
    }

    /**
     * Fires the start listener on the press itself, not on release, then passes the event to the
     * superclass.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isInsideButton(event.getX(), event.getY()) && startClickListener != null) {
            startClickListener.onClick(this);
        }
        return super.onTouchEvent(event);
    }

    public void setOnStartClickListener(OnClickListener listener) {
        this.startClickListener = listener;
    }

    private OnClickListener startClickListener;
    private RectF buttonRect;

    private boolean isInsideButton(float x, float y) {
        return buttonRect != null && buttonRect.contains(x, y);
    }

    /**
     * Each pass draws, advances the tick counters, then sleeps away the rest of frameDelay. A
     * frame taking 20 ms or more starts the next at once, so animations stretch under load.
     */
    @Override
    public void run() {
        while (running) {
            long current = System.currentTimeMillis();
            drawFrame();
            // Counters advance after drawing, and the draw methods wrap them themselves.
            blinkTicks += 1;
            hitTicks+=1;

            int delay = (int) (System.currentTimeMillis() - current);
            if (delay < frameDelay) {
                SystemClock.sleep(frameDelay - delay);
            }
        }
    }
    

    private int itemCount ;// all cells except the centre button
    private SquareTurntableInfo.ItemInfo[] itemInfos;

    /**
     * Builds a clockwise ring for a 3x3 grid starting top-left, where array index is the order of
     * visits. It writes indices 0 to 7 directly, so it needs rows*columns to be 9.
     */
    public void initItemInfos(){
        itemCount =  rows * columns -1;

        highLightBitmaps = new Bitmap[itemCount];
        itemInfos = new SquareTurntableInfo.ItemInfo[itemCount];
        for (int i = 0; i < itemCount; i++) {
            itemInfos[i] = new SquareTurntableInfo.ItemInfo();
        }

        // x is the column and y the row, in cell units.
        itemInfos[0].x = 0;
        itemInfos[0].y = 0;

        itemInfos[1].x = 1;
        itemInfos[1].y = 0;

        itemInfos[2].x = 2;
        itemInfos[2].y = 0;

        itemInfos[3].x = 2;
        itemInfos[3].y = 1;

        itemInfos[4].x = 2;
        itemInfos[4].y = 2;

        itemInfos[5].x = 1;
        itemInfos[5].y = 2;

        itemInfos[6].x = 0;
        itemInfos[6].y = 2;

        itemInfos[7].x = 0;
        itemInfos[7].y = 1;

    }

    private void drawFrame(){
        // lockCanvas returns null while the surface is unavailable, and the frame is then skipped.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            // Spin planning runs on the render thread before drawing, so position is reset in the
            // same thread that advances it.
            if (needsSetup) {
                prepareSpin();
            }
            // Layers are painted back to front, ending with the button on top.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(background, 0, 0, null);
            if(idleMode == 1) {
                drawBlinkFrame(canvas);// idlemode =1
            }else{
                canvas.drawBitmap(frameBitmap, frameX, frameY, null);
            }
            canvas.drawBitmap(bodyBitmap, bodyX, bodyY, null);

            drawSpinItem(canvas);

            // The sweep shows only while nothing spins or flashes.
            if(idleMode ==2 && !isSpinning() && !hitting){
                drawIdleHighlight(canvas);// idlemode =2
            }

            // The hit flash waits for speed to be exactly 0, which drawSpinItem sets when it stops
            // a spin.
            if (hitting && speed == 0) {
                drawHitFrame(canvas, (int)position);
            }
            canvas.drawBitmap(buttonBitmap, buttonX+btnOffsetX, buttonY+btnOffsetY, null);

            holder.unlockCanvasAndPost(canvas);
        }
    }



    private boolean decelerating;// 是否在减速
    private boolean stopRequested;
    private StatusListener statusListener;
    private float position;
    private float speed;
    private int targetIndex;// 旋转最后目标位置
    private int totalSteps;
    private int stepDivisor;
    private boolean needsSetup;
    private float deceleration;

    public int getTargetIndex(){
        return targetIndex;
    }


    /**
     * Moves the highlight by speed cells per frame and draws it on the cell at the integer part of
     * position. With 288 px cells and bodyX 108, item 3 (column 2) starts at x = 684.
     */
    private void drawSpinItem(Canvas canvas) {
        position = position + speed;
        if (decelerating) {
            speed -= deceleration;
        }
        // Wrapping keeps position in [0, itemCount) so it can index itemInfos.
        position %= itemCount;
        int left = (int) position;
        // If speed runs out one cell short of the target, it is pushed back up one step so the
        // highlight creeps into the target.
        if (speed <= 0 && targetIndex == (left + 1) % itemCount) {
            speed += deceleration;
        } else if (speed <= 0 && stopRequested) {
            speed = 0;
            decelerating = false;
            hitTicks = 0;// hit使用时间片
            // Without a hit flash, completion is reported now; otherwise drawHitFrame reports it
            // after its loops.
            if (!hitting) {// stop
                notifyFinished();
            }
            stopRequested = false;
        }


        int x = itemInfos[left].x;
        int y = itemInfos[left].y;

        Rect rect = new Rect(x*cellWidth + bodyX, y*cellHeight + bodyY, (x+1)*cellWidth + bodyX, (y+1)*cellHeight + bodyY);
        canvas.drawBitmap(highLightBitmaps[left], null, rect, null);
    }

    public interface StatusListener {
        void onFinished();
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }



    /**
     * Runs the listener on the UI thread; eventPending is cleared only when a listener is set.
     */
    private void notifyFinished() {
        post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onFinished();
                    eventPending = false;
                }
            }
        });
    }


    private void drawHitFrame(Canvas canvas, int position) {
        int x = itemInfos[position].x;
        int y = itemInfos[position].y;

        Rect rect = new Rect(x*cellWidth + bodyX, y*cellHeight + bodyY, (x+1)*cellWidth + bodyX, (y+1)*cellHeight + bodyY);
        if (!blinkOn) {
            canvas.drawBitmap(hitBitmap1, null, rect, null);
        } else if (hitBitmap2 != null) {
            canvas.drawBitmap(hitBitmap2, null, rect, null);
        }

        // With hitPeriod 10 and hitLoopTotal 10, blinkOn flips every 10 frames. After the tenth
        // flip, about 2 s, hitting ends and completion is reported.
        hitTicks =hitTicks % hitPeriod;
        if (hitTicks == hitPeriod-1) {
            blinkOn = !blinkOn;
            hitLoops++;
            if (hitLoops >= hitLoopTotal) {
                hitting = false;
                notifyFinished();
            }
        }
    }


    /**
     * Flips blinkOn when the counter reads 1, then wraps it, so the frame alternates once per
     * blinkPeriod frames: every 500 ms for 25.
     */
    private void drawBlinkFrame(Canvas canvas) {// idlemode =1
        if (blinkTicks==1){
            blinkOn = !blinkOn;
        }
        if ( blinkOn) {
            canvas.drawBitmap(frameBitmap2, frameX, frameY, null);
        } else {
            canvas.drawBitmap(frameBitmap, frameX, frameY, null);
        }
        blinkTicks = blinkTicks % blinkPeriod;
    }


    /**
     * With 8 cells and a step of 0.1, a full lap of the sweep takes 80 frames, or 1.6 s.
     */
    private void drawIdleHighlight(Canvas canvas) {// idlemode =2
        int position = (int) idlePosition;

        int x = itemInfos[position].x;
        int y = itemInfos[position].y;

        Rect rect = new Rect(x*cellWidth + bodyX, y*cellHeight + bodyY, (x+1)*cellWidth + bodyX, (y+1)*cellHeight + bodyY);
        canvas.drawBitmap(idleBitmap, null, rect, null);

        idlePosition = idlePosition + idleStep;
        idlePosition %= itemCount;
    }

    /**
     * Example with 8 cells, start 6 and target 2: (2-6+8)%8 = 4, plus one lap gives 12 cells. That
     * means 24 frames and a deceleration of 24/(24*23) ≈ 0.0435.
     */
    private void prepareSpin() {
        int start = (int) position;
        // Snaps position to the start of its cell so the distance counts whole cells.
        position = start;
        // one extra lap plus the distance to the target
        totalSteps = (targetIndex - start + itemCount) % itemCount + itemCount;
        int steps = totalSteps * 2 / stepDivisor;
        // deceleration*(1+2+…+(steps-1)) equals totalSteps, so a speed starting at
        // (steps-1)*deceleration and dropping by deceleration each frame covers exactly totalSteps
        // cells.
        deceleration = 2F * totalSteps / (steps * (steps - 1));
        needsSetup = false;
        decelerating = true;
    }



    /**
     * Zero or negative speed counts as not spinning.
     */
    public boolean isSpinning() {
        return speed > 0;
    }

}
