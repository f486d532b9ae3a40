/*
 * Supplies the race's geometry and randomness through one shared instance. It builds car
 * rectangles on a three-cell grid and rows of lane flags drawn from a single Random.
 */
package ma.mbo.oldneedforspeed.utils;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Random;

import ma.mbo.oldneedforspeed.views.OldCarView;

/**
 * Builds the cars and the random rows of the race.
 */
public final class TrackGenerator {
    public static final TrackGenerator instance = new TrackGenerator();

    // The seven cells of a car, in cells from (x, y): the same grid as OldCarDemoView.createCar.
    private static final int[][] CELLS = {{0, 0}, {0, -1}, {-1, 0}, {1, 0}, {0, 1}, {-1, 2}, {1, 2}};

    private final Random random = new Random();

    private TrackGenerator() {
    }

    // Each cell is a filled square inside an outlined one.
    public final OldCarView.RectGroup createCar(int x, int y, float carWidth) {
        // For a carWidth of 60: cell is 20, boxSize is about 16.67, fullHalf is 6.25 and emptyHalf
        // is about 8.33. Each filled square therefore sits inside its outline, with a gap between
        // neighbouring cells.
        float cell = carWidth / 3;
        float boxSize = carWidth / 3 - cell / 6;
        float fullHalf = (boxSize - boxSize / 4) / 2;
        float emptyHalf = boxSize / 2;
        ArrayList<Rect> fullRects = new ArrayList<>();
        ArrayList<Rect> emptyRects = new ArrayList<>();
        for (int[] offset : CELLS) {
            float cellX = x + offset[0] * cell;
            float cellY = y + offset[1] * cell;
            // Both lists grow in the order of CELLS, so index i in each list describes the same
            // cell; the edges are truncated to int.
            fullRects.add(new Rect((int) (cellX - fullHalf), (int) (cellY - fullHalf), (int) (cellX + fullHalf), (int) (cellY + fullHalf)));
            emptyRects.add(new Rect((int) (cellX - emptyHalf), (int) (cellY - emptyHalf), (int) (cellX + emptyHalf), (int) (cellY + emptyHalf)));
        }
        return new OldCarView.RectGroup(fullRects, emptyRects);
    }

    // One flag per lane, drawn at random; a row holds at least one car and leaves at least one
    // lane free.
    public final ArrayList<Boolean> generateRow(int laneCount) {
        // laneCount must be at least 2, because nextInt(0) throws IllegalArgumentException.
        int car = random.nextInt(laneCount);
        // The offset of 1 to laneCount - 1 keeps free away from car: with 3 lanes and car 2, free
        // is 0 or 1.
        int free = (car + 1 + random.nextInt(laneCount - 1)) % laneCount;
        ArrayList<Boolean> cars = new ArrayList<>();
        for (int lane = 0; lane < laneCount; lane++) {
            // Each remaining lane holds a car with probability one half.
            cars.add(lane == car || (lane != free && random.nextBoolean()));
        }
        return cars;
    }
}
