/*
 * Launches one Processing sketch on its own animation thread, drives it by calling mousePressed
 * from the test thread, and checks its candidates and deleteMarks lists after each phase. Tests
 * run in name order and share the static sketch, so each one starts from the state the previous
 * test left. settle polls a condition every 20 ms, up to 120 s, and then waits five more frames.
 * clickUntil pairs one click with a settle on the mark count and the last candidate.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import processing.core.PApplet;

// One sketch, started as main starts it, is clicked through its phases in method order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EratosthenesTest {
    /**
     * Set once in start and never replaced, so every test reads the same running sketch.
     */
    static Eratosthenes sketch;

    @BeforeClass
    public static void start() throws Exception {
        sketch = new Eratosthenes();
        PApplet.runSketch(new String[] { "Eratosthenes" }, sketch);
        // Waits until the sketch has drawn past its first frame before any test reads its lists.
        settle(new Callable<Boolean>() {
            public Boolean call() { return sketch.frameCount > 1; }
        });
    }

    // Waits, on the sketch's frames, until 'reached' holds, then a few frames more for the pause.
    // The lists change on the animation thread, so a read that fails midway counts as not yet.
    static void settle(Callable<Boolean> reached) throws Exception {
        long limit = System.currentTimeMillis() + 120000;
        while (!reachedSafely(reached)) {
            // Fails the test instead of hanging when a phase never arrives.
            assertTrue("timed out waiting for the phase", System.currentTimeMillis() < limit);
            Thread.sleep(20);
        }
        waitFrames(5);
    }

    static boolean reachedSafely(Callable<Boolean> reached) {
        try {
            return reached.call();
        } catch (Exception e) {
            // Any exception, such as an index running out of range while the lists are rebuilt, is
            // read as not yet reached.
            return false;
        }
    }

    static void waitFrames(int frames) throws InterruptedException {
        // The target is relative to the current frame count, and a 10 s cap fails the test if
        // frames stop advancing.
        int target = sketch.frameCount + frames;
        long limit = System.currentTimeMillis() + 10000;
        while (sketch.frameCount < target) {
            assertTrue("timed out waiting for frames", System.currentTimeMillis() < limit);
            Thread.sleep(10);
        }
    }

    /**
     * Example: clickUntil(299, 601) returns once the even numbers 4 to 600 are marked and the grid
     * still ends at 601.
     */
    static void clickUntil(final int marks, final int last) throws Exception {
        sketch.mousePressed();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return markedNumbers().size() == marks
                        && sketch.candidates.get(sketch.candidates.size() - 1) == last;
            }
        });
    }

    static List<Integer> markedNumbers() {
        List<Integer> marked = new ArrayList<Integer>();
        // Pairs the two lists by index, so deleteMarks must not be longer than candidates.
        for (int i = 0; i < sketch.deleteMarks.size(); i++) {
            if (sketch.deleteMarks.get(i)) marked.add(sketch.candidates.get(i));
        }
        return marked;
    }

    @Test
    public void a_startShowsTwoTo601Unmarked() {
        assertEquals(600, sketch.candidates.size());
        for (int i = 0; i < 600; i++) assertEquals(i + 2, (int) sketch.candidates.get(i));
        assertTrue(markedNumbers().isEmpty());
        assertEquals(new Point2D.Float(150, 25), sketch.findLocation(25));
    }

    @Test
    public void b_deletingMarksEvenNumbersThenPauses() throws Exception {
        clickUntil(299, 601);
        List<Integer> marked = markedNumbers();
        // The marked list runs 4, 6, up to 600, which is 299 numbers.
        for (int i = 0; i < 299; i++) assertEquals(4 + 2 * i, (int) marked.get(i));
        List<Integer> grid = new ArrayList<Integer>(sketch.candidates);
        for (int i = 0; i < 600; i++) assertEquals(i + 2, (int) grid.get(i));
        // Ten frames without any change in the grid or the marks show that the sketch is paused.
        waitFrames(10);
        assertEquals(grid, sketch.candidates);
        assertEquals(marked, markedNumbers());
    }

    @Test
    public void c_packingLeavesTwoAndOddNumbers() throws Exception {
        clickUntil(0, 1199);
        assertEquals(600, sketch.candidates.size());
        assertEquals(2, (int) sketch.candidates.get(0));
        // Index i holds 2i+1, so the last entry is 1199.
        for (int i = 1; i < 600; i++) assertEquals(2 * i + 1, (int) sketch.candidates.get(i));
        assertTrue(sketch.sieved(10));
        assertFalse(sketch.sieved(9));
    }

    @Test
    public void d_nextPrimeThreeIsSievedAndRefillsSkipSieved() throws Exception {
        clickUntil(199, 1199);
        List<Integer> marked = markedNumbers();
        // The odd multiples of 3 from 9 to 1197 step by 6, which gives 199 marks.
        for (int i = 0; i < 199; i++) assertEquals(9 + 6 * i, (int) marked.get(i));

        clickUntil(0, 1795);
        List<Integer> grid = sketch.candidates;
        assertEquals(600, grid.size());
        int[] start = { 2, 3, 5, 7, 11, 13, 17, 19, 23, 25 };
        for (int i = 0; i < start.length; i++) assertEquals(start[i], (int) grid.get(i));
        // Apart from 2 and 3, no entry is divisible by 2 or 3.
        for (int n : grid.subList(2, 600)) assertTrue(n + " left", n % 2 != 0 && n % 3 != 0);
    }

    @Test
    public void e_clicksPastTheLastPrimeKeepTheSketchDrawing() throws Exception {
        // The grid ends as the first 600 primes; 4397 * 4397 counts as sieved only once the
        // last of them, 4409, is the current prime.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // Clicks again on every poll, so the phases advance every 20 ms until the
                // condition holds.
                sketch.mousePressed();
                return sketch.sieved(4397 * 4397);
            }
        });
        List<Integer> grid = new ArrayList<Integer>(sketch.candidates);
        assertEquals(4409, (int) grid.get(599));
        // Three more clicks, five frames apart, must leave the grid unchanged.
        for (int i = 0; i < 3; i++) {
            sketch.mousePressed();
            waitFrames(5);
        }
        assertEquals(grid, sketch.candidates);
    }
}
