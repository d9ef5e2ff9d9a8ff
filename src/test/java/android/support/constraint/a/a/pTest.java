package android.support.constraint.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class pTest {

    private static void set(f widget, int x, int y, int width, int height) {
        widget.h(x);
        widget.i(y);
        widget.j(width);
        widget.k(height);
    }

    private static void assertWidget(f widget, int x, int y, int width, int height) {
        assertEquals(x, widget.o());
        assertEquals(y, widget.p());
        assertEquals(width, widget.q());
        assertEquals(height, widget.s());
    }

    private static void assertAnchor(e anchor, e target, int margin, int creator) {
        assertSame(target, anchor.g());
        assertEquals(margin, anchor.e());
        assertEquals(creator, anchor.h());
    }

    @Test
    public void snapshotRestoresAndRefreshes() {
        e parentLeft = new e("left");
        f widget = new f();
        e left = new e("left");
        e top = new e("top");
        widget.D().add(left);
        widget.D().add(top);
        set(widget, 1, 2, 30, 40);
        left.a(parentLeft, 8, e.b.STRONG, 1);
        top.a(parentLeft, 4, e.b.STRONG, 2);

        p snapshot = new p(widget);
        set(widget, 5, 6, 70, 80);
        left.a(null, 0, e.b.STRONG, 0);
        snapshot.b(widget);
        assertWidget(widget, 1, 2, 30, 40);
        assertAnchor(left, parentLeft, 8, 1);

        set(widget, 9, 10, 11, 12);
        top.a(left, 16, e.b.STRONG, 3);
        snapshot.a(widget);
        set(widget, 0, 0, 0, 0);
        top.a(null, 0, e.b.STRONG, 0);
        snapshot.b(widget);
        assertWidget(widget, 9, 10, 11, 12);
        assertAnchor(top, left, 16, 3);
    }
}
