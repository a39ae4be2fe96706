/*
 * Animates the sieve of Eratosthenes in a Processing window whose grid always shows the same count
 * of numbers. A Drawer state object takes one step per frame: Deleting marks multiples of the
 * current prime, then Packing removes marked entries one at a time, refills the end with the next
 * unsieved number and finally moves on to the next prime. candidates and deleteMarks are parallel
 * lists shared by every step and kept the same length. Each phase change pauses the animation
 * until the mouse is pressed.
 */
import java.awt.geom.Point2D;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;

public class Eratosthenes extends PApplet {
    private static final int HEIGHT = 750;
    private static final int WIDTH = 1000;
    public static int cellWidth = 50;
    public static int cellHeight = 25;
    /**
     * With the sizes above this gives 20 columns and 30 rows, so 600 cells.
     */
    public static int columns = WIDTH/cellWidth; // Dependant var
    public static int rows = HEIGHT/cellHeight; // Dependant var

    private Drawer currentDrawer;
    ArrayList<Integer> candidates = new ArrayList<Integer>();
    ArrayList<Boolean> deleteMarks = new ArrayList<Boolean>();
    private int currentPrime = 2;
    private boolean stopped = true;
    private PFont font;

    public void setup() {
        size(WIDTH, HEIGHT);
        frameRate(120);
        background(255);
        // checked starts at the prime itself, so the first step jumps to its double and the prime
        // stays unmarked.
        this.currentDrawer = new Deleting(2, 2);
        this.candidates = new ArrayList<Integer>();

        // loading initial candidates and delete mark
        for(int i = 2; i < (2 + (columns * rows)); i++) {
            // Fills the 600 cells with 2 through 601, each unmarked, one entry per cell as draw
            // indexes them.
            this.candidates.add(i);
            this.deleteMarks.add(false);
        }

        // load font
        font = createFont("Georgia", cellHeight);
        textFont(font, cellHeight);
    }

    abstract class Drawer {
        abstract Drawer drawThenNext();
    }

    class Deleting extends Drawer {
        int prime;
        int checked;

        Deleting(int prime, int checked) {
            this.prime = prime;
            this.checked = checked;
        }

        Drawer drawThenNext() {
            // Mark the next multiple of the prime that is still a candidate
            checked += prime;
            // Skips multiples already packed out of the list, e.g. for prime 3 the value 6 is
            // gone, so 9 is marked next.
            while(checked <= candidates.get(candidates.size() - 1) && candidates.indexOf(checked) < 0) {
                checked += prime;
            }
            if( checked <= candidates.get(candidates.size() - 1)) {
                deleteMarks.set(candidates.indexOf(checked), true);
                return this;
            } else {
                // The deleting part for this prime is done!
                return new Packing();
            }
        }
    }

    class Packing extends Drawer {
        int index = 0;
        Drawer drawThenNext() {
            while(index < candidates.size() && !deleteMarks.get(index)) index++;
            // Remove the marked number at 'index' and append
            // the next number that is not yet sieved out
            if(index < candidates.size()) {
                // Starting past the current last entry keeps the list ascending.
                int nextNumber = candidates.get(candidates.size() - 1) + 1;
                while(sieved(nextNumber)) nextNumber++;

                // Removing shifts later entries left, so index is not advanced and the next call
                // rechecks this position.
                candidates.remove(index);
                deleteMarks.remove(index);
                candidates.add(nextNumber);
                // sieved only tests primes below currentPrime, so a new multiple of the current
                // prime is marked here instead.
                deleteMarks.add(nextNumber % currentPrime == 0);
                return this;
            } else {
                int i = candidates.indexOf(currentPrime);
                // The last number in the grid has no entry after it, so the sieve stays on it.
                if(i + 1 == candidates.size()) return this;
                // With every smaller prime's multiples gone, the entry after the current prime is
                // the next prime.
                int nextPrime = candidates.get(i + 1);
                currentPrime = nextPrime;
                return new Deleting(nextPrime, nextPrime);
            }

        }
    }    

    public void draw() {
        // Shading the background
        fill(255, 255, 255, 128);
        noStroke();
        rect(0,0,WIDTH,HEIGHT);

        if(!stopped) {
            Drawer newDrawer = currentDrawer.drawThenNext();
            // A different drawer means a phase ended, so drawing stops until the next click.
            stopped = newDrawer != currentDrawer;
            currentDrawer = newDrawer;
        }

        for(int r = 0; r < rows; r++) {
            for(int c = 0; c < columns; c++) {
                int p = candidates.get(r*columns + c);
                int x = c*cellWidth;
                int y = r*cellHeight;

                // Entries below the current prime are finished primes and get a gray cell.
                if(p < currentPrime) {
                    fill(color(200,200,200));
                    noStroke();
                    rect(x, y, cellWidth, cellHeight);
                } else if(p == currentPrime) {
                    fill(color(0, 255, 0, 128));
                    noStroke();
                    ellipseMode(PApplet.CENTER);
                    ellipse(x + cellWidth/2, y + cellHeight/2, cellWidth, cellHeight);
                }

                // Draw a possible red cross for delete mark
                if(deleteMarks.get(r*columns + c)) {
                    stroke(255,0,0,128);
                    strokeWeight(6);
                    line(x, y, x + cellWidth, y + cellHeight);
                    line(x + cellWidth, y, x, y + cellHeight);
                }
                // Draw the actual text in black
                fill(0);
                textAlign(PApplet.CENTER);
                // Four-digit numbers use a smaller font to fit the 50-pixel cell.
                if(p >= 1000) {
                    textFont(font, 3*cellHeight/4);
                } else
                    textFont(font, cellHeight);
                text(p + "", x, y, cellWidth, cellHeight * 2);
            }
        }
    }

    // Start the automatic drawing
    public void mousePressed() {
        stopped = false; 
    }

    // UTILITIES
    public boolean sieved(int nextNumber) {
        // Relies on the finished primes sitting first in ascending order; with currentPrime 2
        // nothing is tested and false is returned.
        for(int i = 0; candidates.get(i) < currentPrime; i++) {
            if(nextNumber % candidates.get(i) == 0) {
                return true;
            }
        }
        return false;
    } 
    public Point2D findLocation(int nextToDelete) {
        int index = candidates.indexOf(nextToDelete);
        // Turns a list index into its cell's top-left pixel, e.g. index 21 gives column 1, row 1,
        // so (50, 25).
        return new Point2D.Float((index % columns) * cellWidth, (index / columns) * cellHeight);
    }



    static public void main(String[] args) {
        PApplet.main(new String[] { "Eratosthenes" });
    }    
}
