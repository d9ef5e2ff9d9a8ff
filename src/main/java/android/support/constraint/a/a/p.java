package android.support.constraint.a.a;

import java.util.ArrayList;

/**
 * Snapshot of four ints from an f plus one a per entry of D(). b(f) writes them back.
 */
public class p {

    static class a {
        private e a;

        private e b_2;

        private int e_2;

        private int c;

        private e.b d;

        public a(e anchor) {
            this.a = anchor;
            this.b_2 = anchor.g();
            this.c = anchor.e();
            this.d = anchor.f();
            this.e_2 = anchor.h();
        }

        /**
         * Looks up the same key d() in the given container. If there is no match, it falls back to
         * a null target, 0, STRONG and 0.
         */
        public void a(f container) {
            this.a = container.a(this.a.d());
            if (this.a != null) {
                this.b_2 = this.a.g();
                this.c = this.a.e();
                this.d = this.a.f();
                this.e_2 = this.a.h();

            } else {
                this.b_2 = null;
                this.c = 0;
                this.d = e.b.STRONG;
                this.e_2 = 0;
            }
        }

        /**
         * The key must resolve in the container, because the result is used without a null check.
         */
        public void b(f container) {
            container.a(this.a.d()).a(this.b_2, this.c, this.d, this.e_2);
        }
    }

    private int a;

    private int b_2;

    private int c;

    private int d;

    private ArrayList<a> e_2 = new ArrayList<>();

    public p(f widget) {
        this.a = widget.o();
        this.b_2 = widget.p();
        this.c = widget.q();
        this.d = widget.s();
        ArrayList<e> anchors = widget.D();
        int j = anchors.size();
        for (int i = 0; i < j; i++) {
            e anchor = anchors.get(i);
            this.e_2.add(new a(anchor));
        }
    }

    /**
     * Refreshes the values but keeps the existing list, so entries added to D() after construction
     * are not captured.
     */
    public void a(f widget) {
        this.a = widget.o();
        this.b_2 = widget.p();
        this.c = widget.q();
        this.d = widget.s();
        int j = this.e_2.size();
        for (int i = 0; i < j; i++) {
            this.e_2.get(i).a(widget);
        }
    }

    /**
     * The four ints are written through h, i, j and k, then each a restores its entry.
     */
    public void b(f widget) {
        widget.h(this.a);
        widget.i(this.b_2);
        widget.j(this.c);
        widget.k(this.d);
        int j = this.e_2.size();
        for (int i = 0; i < j; i++) {
            this.e_2.get(i).b(widget);
        }
    }
}
