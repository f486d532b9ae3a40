/*
 * Runs the playable race: rows of cars from TrackGenerator scroll down toward the player car at
 * three quarters of the height, and setLaneIndex moves that car between lanes. onSizeChanged
 * derives the geometry and base step and calls reset, which draws one still frame; start then
 * posts three Handler loops and reports onRaceStarted. The draw loop drops and spawns rows,
 * reports onLevelChanged when a new row reaches the player line, and rebuilds the car rectangles.
 * The scroll loop advances by scrollStep unless hasCollision finds a hit, when it cancels all
 * loops and reports onCollision, and the speed loop raises scrollStep and speed every 30 s.
 * setListener must be called before start, since the listener is called without a null check.
 */
package ma.mbo.oldneedforspeed.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import ma.mbo.oldneedforspeed.R;
import ma.mbo.oldneedforspeed.utils.DensityUtils;
import ma.mbo.oldneedforspeed.utils.PreferenceStore;
import ma.mbo.oldneedforspeed.utils.TrackGenerator;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "synthetic_accessor"})
public final class OldCarView extends View {
    private CarEventListener eventListener;
    private int currentX;
    // Player lane, 1-based as in laneToX.
    private int laneIndex;
    // Row index last reported through onLevelChanged.
    private int lastLevel;
    private float carWidth;
    private float carPitch;
    private float carHalfWidth;
    private float carHalfPitch;
    // Grows with scrollY and is set back to 0 once it reaches laneHeight.
    private float scrollX;
    private float scrollY;
    // Pixels moved per scroll tick; starts at speedScale and grows by speedStep on each speed
    // tick.
    private float scrollStep;
    private float speedScale;
    private int laneCount;
    private int laneWidth;
    private Paint shadowPaint;
    private Paint fillPaint;
    private Paint strokePaint;
    private final ArrayList<CarRow> carRows = new ArrayList<>();
    private final ArrayList<RectGroup> rectGroups;
    private int edgePadding = 7;
    private int sideMargin = 3;
    private int carPadding = 3;
    private int laneHeight;
    private int rowHeight;
    // Used as the starting lane, 2.
    private final int initialLaneCount;
    private int rowCount;
    private float speedStep;
    // Speed level: starts at preferredSpeed and rises by one per speed tick.
    private int speed;
    private int preferredSpeed;
    private Handler handler;
    private Runnable drawRunnable;
    private Runnable updateXYRunnable;
    private Runnable updateSpeedRunnable;
    private long startDelay;
    private long xyDelay;
    private long speedDelay;

    public final void setListener(CarEventListener ic) {
        this.eventListener = ic;
    }

    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Integer division: width 1080 with 2 lanes gives laneWidth 540.
        this.laneWidth = this.getWidth() / this.laneCount;
        this.carWidth = (float)this.laneWidth - (float)this.edgePadding - (float)(this.carPadding * 2);

        this.carPitch = this.carWidth + this.carWidth / 3.0F;
        this.carHalfWidth = this.carWidth / 2.0F;
        this.carHalfPitch = this.carPitch / 2.0F;
        this.strokePaint.setStrokeWidth(this.carWidth / 32.0F);
        this.laneHeight = h / 4;
        this.rowHeight = h / 2;
        // Float division: h 1600 gives a speedStep of 2 px.
        this.speedStep = (float) h / 800;
        // Base step: preferredSpeed 1 gives (1 + 5) * 2 = 12 px per 10 ms tick at h 1600.
        this.speedScale = (float)(this.preferredSpeed + 5) * this.speedStep;
        // reset reads speedScale and laneWidth, so it has to follow these assignments.
        this.reset();
    }

    private final void buildRectGroups() {
        rectGroups.clear();
        // Player car first, so the scrolling cars are drawn over it.
        rectGroups.add(TrackGenerator.instance.createCar(this.currentX, this.getHeight() * 3 / 4, this.carWidth));

        for (CarRow carRow : carRows)
        {
            // Same row layout as getLevel and hasCollision: newest row at scrollY, each older row
            // rowHeight lower.
            float posY = (float) (rowCount - carRow.getRowIndex()) * rowHeight + scrollY;

            int lane = 1;
            for (boolean hasCar : carRow.getCars())
            {
                if (hasCar)
                {
                    // Lane centre by the laneToX formula; hasCollision compares currentX with
                    // exactly this value.
                    float posX = (float) (lane * laneWidth - laneWidth / 2);
                    rectGroups.add(TrackGenerator.instance.createCar((int) posX, (int) posY, carWidth));
                }
                ++lane;
            }
        }
    }

    // Back to one fresh row, drawn once without posting any loop; scrollY and scrollX keep their
    // values.
    public final void reset() {
        this.carRows.clear();
        this.laneIndex = 2;
        this.currentX = laneToX(laneIndex);
        // 0 is below every rowIndex, so the first row reaching the player line always counts as a
        // new level.
        this.lastLevel = 0;
        this.rowCount = 0;
        // Step and speed go back to their starting values, dropping any speed-ups.
        this.scrollStep = this.speedScale;
        this.speed = this.preferredSpeed;
        this.spawnRow();
        this.buildRectGroups();
        this.invalidate();
    }

    public final void start() {
        // Each call posts another set of the three loops, so call stop first if they may already
        // be running.
        this.handler.postDelayed(drawRunnable, startDelay);
        this.handler.postDelayed(updateSpeedRunnable, speedDelay);
        this.handler.postDelayed(updateXYRunnable, xyDelay);

        // The lane is set after posting; the loops run later on this thread, so their first tick
        // already sees it.
        this.laneIndex = initialLaneCount;
        this.currentX = laneToX(laneIndex);

        this.eventListener.onRaceStarted();
    }

    public final void stop() {
        handler.removeCallbacks(drawRunnable);
        handler.removeCallbacks(updateSpeedRunnable);
        handler.removeCallbacks(updateXYRunnable);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.stop();
    }

    // Takes a 1-based lane and uses it as given; currentX only equals a car's x for lanes 1 to
    // laneCount.
    public final void setLaneIndex(int l) {
        this.laneIndex = l;
        this.currentX = this.laneToX(this.laneIndex);
    }

    private final int laneToX(int lane) {
        return lane * laneWidth - laneWidth / 2;
    }

    private final void spawnRow() {
        ++rowCount;

        // TrackGenerator decides which of the laneCount lanes hold a car.
        ArrayList<Boolean> cars = TrackGenerator.instance.generateRow(this.laneCount);

        carRows.add(new CarRow(rowCount, cars));
    }

    private final void removeOldRows() {
        // Drops the oldest row once the others alone span more than the height, at most one row
        // per tick.
        if ((carRows.size() - 1) * rowHeight > getHeight()) {
            carRows.remove(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (RectGroup rectGroup : rectGroups) {
            for (Rect fullRect : rectGroup.getFullRects()) {
                canvas.drawRect(fullRect, fillPaint);
            }

            for (Rect emptyRect : rectGroup.getEmptyRects()) {
                canvas.drawRect(emptyRect, strokePaint);
            }
        }
        // Draw side panels
        canvas.drawRect((float)(this.getWidth() - this.sideMargin), 0.0F, (float)this.getWidth(), (float)this.getHeight(), this.fillPaint);
        canvas.drawRect(0.0F, 0.0F, (float)this.sideMargin, (float)this.getHeight(), this.fillPaint);

        // Draw separators
        for (int lane = 1; lane < this.laneCount; lane++) {
            // Separators are full-height strips 2 * sideMargin wide; shadowPaint's alpha of 20 out
            // of 255 makes them faint.
            canvas.drawRect(laneWidth * lane - sideMargin, 0.0F, laneWidth * lane + sideMargin, getHeight(), this.shadowPaint);
        }
    }

    // Returns the rowIndex of the first row, oldest first, with a car within edgePadding px of the
    // player line, or within one step once the step is wider, or -1. Lanes are not checked.
    private final int getLevel() {
        for (CarRow carRow : carRows)
        {
            for (final boolean hasCar : carRow.getCars())
            {
                if (hasCar)
                {
                    // Example: rowCount 4, rowIndex 3, rowHeight 800 and scrollY 390 give y 1190;
                    // with h 1600 the player line is 1200, 10 px away, which counts when
                    // edgePadding is 21.
                    float posY = (float) (rowCount - carRow.getRowIndex()) * rowHeight + scrollY;
                    if (Math.abs(posY - (float) (getHeight() * 3 / 4)) < Math.max((float) edgePadding, scrollStep))
                    {
                        return carRow.getRowIndex();
                    }
                }
            }
        }

        return -1;
    }

    private final boolean hasCollision() {
        for (CarRow carRow : carRows) {
            // Lanes are counted from 1 for the lane centre below.
            int index = 1;

            for (boolean hasCar : carRow.getCars()) {
                if (hasCar) {
                    float rowY = (float)(rowCount - carRow.getRowIndex()) * rowHeight + scrollY;
                    float laneX = (float)(index * laneWidth - laneWidth / 2);
                    // Car centres closer to the player line than laneWidth - edgePadding count as
                    // overlapping; laneWidth 540 and edgePadding 21 give 519 px.
                    if (Math.abs(rowY - (float) (getHeight() * 3 / 4)) < (float) (laneWidth - edgePadding)) {
                        // Exact comparison works because both sides come from lane * laneWidth -
                        // laneWidth / 2 in integers.
                        if (currentX == laneX)
                        {
                            return true;
                        }
                    }
                }
                ++index;
            }
        }

        return false;
    }

    private final void updateFrame() {
        removeOldRows();

        int levelNow = this.getLevel();
        if (levelNow != -1 && levelNow != this.lastLevel) {
            this.lastLevel = levelNow;
            // Passes the current speed, not the row index.
            this.eventListener.onLevelChanged(this.speed);
        }

        // Taking rowHeight off keeps rows in place, because spawning raises rowCount by one.
        if (scrollY >= (float) rowHeight) {
            spawnRow();
            this.scrollY -= (float) rowHeight;
        }

        if (scrollX >= (float) laneHeight) {
            // Set to 0 rather than reduced, so any overshoot is dropped.
            this.scrollX = 0.0F;
        }
    }

    public OldCarView(Context context) {
        this(context, null);
    }

    public OldCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialLaneCount = 2;
        this.startDelay = 5L;
        this.xyDelay = 10L;
        // Speed loop every 30 000 ms; draw every 5 ms and scroll every 10 ms.
        this.speedDelay = 30000L;
        this.laneCount = 2;
        this.laneIndex = this.initialLaneCount;
        this.rectGroups = new ArrayList<>();
        this.preferredSpeed = 1;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OldCarView, 0, 0);

        try {
            // Lane count comes from the laneCount attribute, default 2. It must be at least 1
            // because onSizeChanged divides by it.
            this.laneCount = typedArray.getInt(R.styleable.OldCarView_laneCount, 2);
        } finally {
            typedArray.recycle();
        }

        // Key "preferred_speed", default 1; it feeds speedScale and the starting speed.
        this.preferredSpeed = PreferenceStore.INSTANCE.getInt(this.getContext(), "preferred_speed", 1);

        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.BLACK);

        this.shadowPaint = new Paint();
        this.shadowPaint.setStyle(Paint.Style.FILL);
        this.shadowPaint.setColor(Color.BLACK);
        this.shadowPaint.setAlpha(20);

        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(Color.BLACK);

        this.edgePadding = (int) DensityUtils.instance.dpToPx(this.edgePadding, this.getContext());
        this.sideMargin = this.edgePadding / 2;
        this.carPadding = (int) DensityUtils.instance.dpToPx(this.carPadding, this.getContext());
        this.handler = new Handler();
        this.drawRunnable = new Runnable() {
            public final void run() {
                updateFrame();
                buildRectGroups();
                invalidate();
                handler.postDelayed(drawRunnable, startDelay);
            }
        };

        this.updateXYRunnable = new Runnable() {
            public final void run() {
                // The hit test runs before moving, so on a collision the cars stay where they are.
                if (!hasCollision()) {
                    scrollY += scrollStep;
                    scrollX += scrollStep;
                    handler.postDelayed(updateXYRunnable, xyDelay);
                } else {
                    // The same removals as stop, then the listener hears onCollision; with the
                    // draw loop cancelled the last drawn frame stays on screen.
                    handler.removeCallbacks(drawRunnable);
                    handler.removeCallbacks(updateSpeedRunnable);
                    handler.removeCallbacks(updateXYRunnable);
                    eventListener.onCollision();
                }
            }
        };

        this.updateSpeedRunnable = new Runnable() {
            public final void run() {
                // Example: scrollStep 12 with speedStep 2 becomes 14.
                scrollStep += speedStep;
                speed++;
                // Reposting before the callback lets a listener that calls stop also cancel this
                // next tick.
                handler.postDelayed(updateSpeedRunnable, speedDelay);
                eventListener.onSpeedChanged(speed);
            }
        };
    }

    // One spawned row: rowIndex is its spawn number, cars one flag per lane starting at lane 1.
    public static final class CarRow {
        private final int rowIndex;
        private final List<Boolean> cars;

        public final int getRowIndex() {
            return rowIndex;
        }

        public final List<Boolean> getCars() {
            return cars;
        }

        public CarRow(int rowIndex, List<Boolean> cars) {
            this.rowIndex = rowIndex;
            this.cars = cars;
        }
    }

    // One car's rectangles: fullRects are painted filled and emptyRects outlined.
    public static final class RectGroup {
        private final List<Rect> fullRects;
        private final List<Rect> emptyRects;

        public final List<Rect> getFullRects() {
            return fullRects;
        }

        public final List<Rect> getEmptyRects() {
            return emptyRects;
        }

        public RectGroup(List<Rect> fullRects, List<Rect> emptyRects) {
            this.fullRects = fullRects;
            this.emptyRects = emptyRects;
        }
    }
}
