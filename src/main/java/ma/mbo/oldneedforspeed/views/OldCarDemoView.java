/*
 * Runs a self-playing car track: a player car held in lane 2 at three quarters of the height while
 * rows of cars in lanes 1 and 3 scroll down past it. onSizeChanged derives all geometry from the
 * view size and calls start, which seeds one row and posts two Handler loops. The scroll loop adds
 * stepY to scrollY and laneOffset. The draw loop drops old rows, spawns a row each time scrollY
 * passes rowHeight, rebuilds the rectangles of every car and invalidates. onDraw only paints what
 * that loop built, plus side panels and dashed lane separators; there is no collision check, and
 * stop or detaching ends both loops.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a looping demo of the car game with a fixed pattern of cars.
 */
@SuppressWarnings({"unchecked", "synthetic_accessor"})
public final class OldCarDemoView extends View
{
    private int laneCount = 2;
    private int laneWidth;
    private int laneHeight;
    private float carWidth;
    private int rowCount;
    private float carPitch;
    private float carHalfWidth;
    private float carHalfPitch;
    // edgePadding and carPadding start as dp values that the constructor converts to px;
    // sideMargin is overwritten there with half the converted edgePadding.
    private int edgePadding = 7;
    private int sideMargin = 3;
    private int carPadding = 3;
    private final int initialLane;
    private int currentLane;
    private int startX;
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    // Rows oldest first; each rowIndex is the value of rowCount when that row was spawned, so
    // indexes rise along the list.
    private final ArrayList<CarRow> carRows = new ArrayList<>();
    // Rebuilt from scratch on every draw tick, player car first and then one group per car in
    // carRows; onDraw only reads it.
    private final ArrayList<RectGroup> rectGroups;
    private Handler handler;
    private Runnable drawRunnable;
    private Runnable updateXYRunnable;
    private int rowHeight;
    private int baseStepY;
    // Pixels added per scroll tick to both scrollY and laneOffset; start resets it to baseStepY.
    private int stepY;
    private int minStep;
    // Scroll since the newest row spawned; updateFrame takes rowHeight off it at each spawn, so it
    // stays near the range 0 to rowHeight.
    private int scrollY;
    // Vertical phase of the lane dashes, kept near the range 0 to laneHeight by updateFrame.
    private int laneOffset;
    private int carCounter;
    private long spawnDelay;
    private long updateDelay;
    private long totalDuration;

    public OldCarDemoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The player starts in lane 2, the lane spawnRow always leaves empty.
        this.initialLane = 2;
        this.spawnDelay = 10L;
        this.updateDelay = 10L;
        this.totalDuration = 10000L;
        this.currentLane = this.initialLane;
        this.rectGroups = new ArrayList<>();

        // Reads the laneCount attribute from the OldCarView styleable; the finally block recycles
        // the array even if reading throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OldCarView, 0, 0);

        try
        {
            // The laneCount attribute gives the lane count, 3 when absent. It must be at least 1
            // because onSizeChanged divides the width by it.
            this.laneCount = typedArray.getInt(R.styleable.OldCarView_laneCount, 3);
        }
        finally
        {
            typedArray.recycle();
        }

        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.BLACK);

        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(Color.BLACK);

        this.edgePadding = (int) DensityUtils.instance.dpToPx(this.edgePadding, this.getContext());
        // Integer halving of the converted edgePadding, so 21 px gives 10; side panels and
        // separators use this width.
        this.sideMargin = this.edgePadding / 2;
        this.carPadding = (int) DensityUtils.instance.dpToPx(this.carPadding, this.getContext());
        // A Handler made here posts to the Looper of the constructing thread, normally the UI
        // thread, so both loops and the drawing code run on one thread and share fields without
        // locking.
        this.handler = new Handler();
        // Draw loop: each tick tidies rows, rebuilds the rectangles from the current scroll,
        // requests a redraw and reposts itself every spawnDelay ms until stop removes it.
        this.drawRunnable = new Runnable()
        {
            @Override
            public final void run()
            {
                updateFrame();
                buildRectGroups();
                invalidate();
                handler.postDelayed(drawRunnable, spawnDelay);
            }
        };

        // Scroll loop on its own timer; cars and lane dashes advance by the same stepY so they
        // move together, for example 10 px every 10 ms at a height of 1620.
        this.updateXYRunnable = new Runnable()
        {
            @Override
            public final void run()
            {
                scrollY += stepY;
                laneOffset += stepY;
                handler.postDelayed(updateXYRunnable, updateDelay);
            }
        };
    }

    public OldCarDemoView(Context context)
    {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        super.onSizeChanged(w, h, oldW, oldH);
        // Integer division: a 1080 px wide view with 3 lanes gives laneWidth 360.
        this.laneWidth = this.getWidth() / this.laneCount;
        // The car fills its lane minus edgePadding and carPadding on both sides; laneWidth 360,
        // edgePadding 21 and carPadding 9 give 360 - 21 - 18 = 321.
        this.carWidth = this.laneWidth - this.edgePadding - this.carPadding * 2;
        this.carPitch = this.carWidth + this.carWidth / 3;
        this.carHalfWidth = this.carWidth / 2.0F;
        this.carHalfPitch = this.carPitch / 2.0F;
        this.strokePaint.setStrokeWidth(this.carWidth / 32);
        // Hard-coded lane 2, the lane spawnRow leaves free.
        this.currentLane = 2;
        this.startX = this.laneToX(this.currentLane);
        this.laneHeight = h / 4;
        this.rowHeight = h / 2;
        // Integer division: h 1620 gives 10 px per tick, and heights under 162 give 0, so nothing
        // scrolls.
        this.baseStepY = this.stepY = h / 162;
        this.minStep = h / 500;
        // Every resize restarts the demo from a single row; start stops any running loops first so
        // they are not doubled.
        this.start();
    }

    private final void buildRectGroups()
    {
        rectGroups.clear();
        // Player car at startX and three quarters of the height; added first so scrolling cars are
        // painted over it.
        rectGroups.add(createCar(this.startX, this.getHeight() * 3 / 4));

        for (CarRow carRow : carRows)
        {
            // The newest row (rowIndex equal to rowCount) sits at scrollY, each older one
            // rowHeight lower: rowCount 3, rowHeight 800 and scrollY 100 put row 1 at y 1700.
            float posY = (rowCount - carRow.getRowIndex()) * rowHeight + scrollY;
            // Lanes are counted from 1, matching laneToX.
            int lane = 1;
            for (Boolean hasCar : carRow.getCars())
            {
                if (hasCar)
                {
                    // Lane centre by the laneToX formula: laneWidth 360 and lane 3 give 1080 - 180
                    // = 900.
                    float posX = laneWidth * lane - laneWidth / 2;
                    rectGroups.add(createCar((int) posX, (int) posY));
                }
                lane++;
            }
        }
    }

    // Builds a car from seven grid cells, each a filled square inside an outlined one.
    private final RectGroup createCar(int x, int y)
    {
        // Example with carWidth 60: cell 20, boxSize 20 - 20/6 ≈ 16.67, fullHalf ≈ 6.25 and
        // emptyHalf ≈ 8.33, so each filled square is about 12.5 px wide inside a 16.7 px outline,
        // with cell centres 20 px apart; the int casts truncate.
        float cell = this.carWidth / 3;
        float boxSize = this.carWidth / 3 - cell / 6;
        float centerY = y;
        float topY = centerY - cell;
        float centerX = x;
        float leftX = centerX - cell;
        ArrayList<Rect> fullRects = new ArrayList<>();
        ArrayList<Rect> emptyRects = new ArrayList<>();
        float bottomY = cell * 2 + centerY;
        float fullHalf = (boxSize - boxSize / 4) / 2;
        float belowY = centerY + cell;
        float emptyHalf = boxSize / 2;
        float rightX = centerX + cell;

        // Cell order is centre, top, left, right, below, bottom left, bottom right; using the same
        // order in both lists pairs each filled square with its outline, and the car spans from y
        // - cell to y + 2 * cell.
        fullRects.add(new Rect((int) (centerX - fullHalf), (int) (centerY - fullHalf), (int) (centerX + fullHalf), (int) (centerY + fullHalf)));
        emptyRects.add(new Rect((int) (centerX - emptyHalf), (int) (centerY - emptyHalf), (int) (centerX + emptyHalf), (int) (centerY + emptyHalf)));
        fullRects.add(new Rect((int) (centerX - fullHalf), (int) (topY - fullHalf), (int) (centerX + fullHalf), (int) (topY + fullHalf)));
        emptyRects.add(new Rect((int) (centerX - emptyHalf), (int) (topY - emptyHalf), (int) (centerX + emptyHalf), (int) (topY + emptyHalf)));
        fullRects.add(new Rect((int) (leftX - fullHalf), (int) (centerY - fullHalf), (int) (leftX + fullHalf), (int) (centerY + fullHalf)));
        emptyRects.add(new Rect((int) (leftX - emptyHalf), (int) (centerY - emptyHalf), (int) (leftX + emptyHalf), (int) (centerY + emptyHalf)));
        fullRects.add(new Rect((int) (rightX - fullHalf), (int) (centerY - fullHalf), (int) (rightX + fullHalf), (int) (centerY + fullHalf)));
        emptyRects.add(new Rect((int) (rightX - emptyHalf), (int) (centerY - emptyHalf), (int) (rightX + emptyHalf), (int) (centerY + emptyHalf)));
        fullRects.add(new Rect((int) (centerX - fullHalf), (int) (belowY - fullHalf), (int) (centerX + fullHalf), (int) (belowY + fullHalf)));
        emptyRects.add(new Rect((int) (centerX - emptyHalf), (int) (belowY - emptyHalf), (int) (centerX + emptyHalf), (int) (belowY + emptyHalf)));
        fullRects.add(new Rect((int) (leftX - fullHalf), (int) (bottomY - fullHalf), (int) (leftX + fullHalf), (int) (bottomY + fullHalf)));
        emptyRects.add(new Rect((int) (leftX - emptyHalf), (int) (bottomY - emptyHalf), (int) (leftX + emptyHalf), (int) (bottomY + emptyHalf)));
        fullRects.add(new Rect((int) (rightX - fullHalf), (int) (bottomY - fullHalf), (int) (rightX + fullHalf), (int) (bottomY + fullHalf)));
        emptyRects.add(new Rect((int) (rightX - emptyHalf), (int) (bottomY - emptyHalf), (int) (rightX + emptyHalf), (int) (bottomY + emptyHalf)));
        return new RectGroup(fullRects, emptyRects);
    }

    private final void updateFrame()
    {
        // Removes at most one row per tick.
        removeOldRows();

        // Spawning makes rowCount one larger, so taking rowHeight off scrollY keeps every row at
        // the same y: (k+1)*rowHeight + (scrollY - rowHeight) == k*rowHeight + scrollY.
        if (scrollY >= rowHeight)
        {
            spawnRow();
            scrollY -= rowHeight;
        }

        // Subtracting instead of zeroing keeps the dash phase when laneOffset overshoots
        // laneHeight by part of a step.
        if (laneOffset >= laneHeight)
        {
            laneOffset -= laneHeight;
        }
    }

    // Ends any running loops, clears the rows and spawns the first one so the track is not empty,
    // resets the step, then posts both loops.
    public final void start()
    {
        this.stop();
        this.carRows.clear();
        this.carCounter = 0;
        this.rowCount = 0;
        this.stepY = this.baseStepY;
        this.spawnRow();
        this.handler.postDelayed(drawRunnable, spawnDelay);
        this.handler.postDelayed(updateXYRunnable, updateDelay);
        this.currentLane = this.initialLane;
        this.startX = this.laneToX(this.currentLane);
    }

    public final void stop()
    {
        // removeCallbacks drops every pending post of each runnable; calling stop when nothing is
        // posted has no effect.
        handler.removeCallbacks(drawRunnable);
        handler.removeCallbacks(updateXYRunnable);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Ends both loops so the Handler stops posting for a view no longer in a window.
        this.stop();
    }

    private final int laneToX(int lane)
    {
        // Centre x of a 1-based lane: lane 2 with laneWidth 360 gives 720 - 180 = 540.
        return lane * laneWidth - laneWidth / 2;
    }

    private final void spawnRow()
    {
        // rowCount is raised first, so the first row gets index 1.
        ++rowCount;
        ArrayList<Boolean> cars = new ArrayList<>();
        // Fixed pattern: cars in lanes 1 and 3, lane 2 free; with only 2 lanes the third entry's
        // car is centred past the right edge.
        cars.add(true);
        cars.add(false);
        cars.add(true);
        carRows.add(new CarRow(rowCount, cars));
    }

    private final void removeOldRows()
    {
        // Drops the oldest row once the other rows alone span more than the height: with h 1600
        // and rowHeight 800, four rows give 3 * 800 = 2400 > 1600 and row 0 goes, while three rows
        // give exactly 1600 and stay.
        if ((carRows.size() - 1) * rowHeight > getHeight())
        {
            carRows.remove(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Each car paints its filled squares, then their outlines on top.
        for (RectGroup rectGroup : rectGroups)
        {
            for (Rect fullRect : rectGroup.getFullRects())
            {
                canvas.drawRect(fullRect, fillPaint);
            }

            for (Rect emptyRect : rectGroup.getEmptyRects())
            {
                canvas.drawRect(emptyRect, strokePaint);
            }
        }
        // Draw side panels
        canvas.drawRect(this.getWidth() - this.sideMargin, 0.0F, this.getWidth(), this.getHeight(), this.fillPaint);
        canvas.drawRect(0.0F, 0.0F, this.sideMargin, this.getHeight(), this.fillPaint);

        // Draw dashed lane separators
        for (int lane = 1; lane < this.laneCount; lane++)
        {
            // Each separator is five dashes laneHeight/2 tall and 2 * sideMargin wide, centred on
            // the lane boundary and laneHeight apart, the first starting half a dash above
            // laneOffset. With laneHeight 400 and laneOffset 100 they cover y -100..100, 300..500
            // and so on up to 1500..1700, which fills a 1600 px height at any offset up to
            // laneHeight.
            canvas.drawRect(laneWidth * lane - sideMargin, laneOffset - laneHeight / 2, laneWidth * lane + sideMargin, laneOffset, fillPaint);
            canvas.drawRect(laneWidth * lane - sideMargin, (float) (laneOffset - laneHeight / 2) + laneHeight, laneWidth * lane + sideMargin, (float) laneOffset + laneHeight, fillPaint);
            canvas.drawRect(laneWidth * lane - sideMargin, (float) (laneOffset - laneHeight / 2) + laneHeight * 2, laneWidth * lane + sideMargin, (float) laneOffset + laneHeight * 2, fillPaint);
            canvas.drawRect(laneWidth * lane - sideMargin, (float) (laneOffset - laneHeight / 2) + laneHeight * 3, laneWidth * lane + sideMargin, (float) laneOffset + laneHeight * 3, fillPaint);
            canvas.drawRect(laneWidth * lane - sideMargin, (float) (laneOffset - laneHeight / 2) + laneHeight * 4, laneWidth * lane + sideMargin, (float) laneOffset + laneHeight * 4, fillPaint);
        }
    }

    // One spawned row: rowIndex is its spawn number and cars holds one flag per lane, first entry
    // for lane 1; the list passed in is stored as given.
    public static final class CarRow
    {
        private final int rowIndex;
        private final List<Boolean> cars;

        public CarRow(int rowIndex, List<Boolean> cars)
        {
            this.rowIndex = rowIndex;
            this.cars = cars;
        }

        public final int getRowIndex()
        {
            return this.rowIndex;
        }

        public final List<Boolean> getCars()
        {
            return this.cars;
        }
    }

    // The rectangles of one car: fullRects are painted filled and emptyRects outlined, and
    // createCar adds to both in the same cell order.
    public static final class RectGroup
    {
        private final List<Rect> fullRects;
        private final List<Rect> emptyRects;

        public RectGroup(List<Rect> fullRects, List<Rect> emptyRects)
        {
            this.fullRects = fullRects;
            this.emptyRects = emptyRects;
        }

        public final List<Rect> getFullRects()
        {
            return this.fullRects;
        }

        public final List<Rect> getEmptyRects()
        {
            return this.emptyRects;
        }
    }
}
