package android.support.constraint.a.a;

/**
 * An anchor of a widget f, found by its key d(). It connects to a target anchor with a margin,
 * a strength and a creator.
 */
public class e {

    public enum b { STRONG }

    private final String a;

    private e b_2;

    private int c;

    private b d = b.STRONG;

    private int e_2;

    public e(String key) {
        this.a = key;
    }

    public String d() {
        return this.a;
    }

    public e g() {
        return this.b_2;
    }

    public int e() {
        return this.c;
    }

    public b f() {
        return this.d;
    }

    public int h() {
        return this.e_2;
    }

    public void a(e target, int margin, b strength, int creator) {
        this.b_2 = target;
        this.c = margin;
        this.d = strength;
        this.e_2 = creator;
    }
}
