package android.support.constraint.a.a;

import java.util.ArrayList;

/**
 * A widget: x and y (o, p; set by h, i), width and height (q, s; set by j, k) and its anchors D().
 */
public class f {

    private int a;

    private int b_2;

    private int c;

    private int d;

    private final ArrayList<e> e_2 = new ArrayList<>();

    public int o() {
        return this.a;
    }

    public int p() {
        return this.b_2;
    }

    public int q() {
        return this.c;
    }

    public int s() {
        return this.d;
    }

    public void h(int x) {
        this.a = x;
    }

    public void i(int y) {
        this.b_2 = y;
    }

    public void j(int width) {
        this.c = width;
    }

    public void k(int height) {
        this.d = height;
    }

    public ArrayList<e> D() {
        return this.e_2;
    }

    /**
     * The anchor with the given key, or null.
     */
    public e a(String key) {
        for (e anchor : this.e_2) {
            if (anchor.d().equals(key)) {
                return anchor;
            }
        }
        return null;
    }
}
