/*
 * Checks that a Snapshot puts back a widget's position, size and anchor connections, and that
 * updateFrom replaces what it captured. The single test captures state, disturbs the widget,
 * applies the snapshot and asserts the old values return, then refreshes the snapshot from new
 * values and repeats the round trip.
 */
package android.support.constraint.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.constraint.solver.widgets.ConstraintAnchor;
import android.support.constraint.solver.widgets.ConstraintAnchor.Strength;
import android.support.constraint.solver.widgets.ConstraintAnchor.Type;
import android.support.constraint.solver.widgets.ConstraintWidget;
import org.junit.Test;

public class SnapshotTest {

    private static void set(ConstraintWidget widget, int x, int y, int width, int height) {
        widget.setX(x);
        widget.setY(y);
        widget.setWidth(width);
        widget.setHeight(height);
    }

    private static void assertWidget(ConstraintWidget widget, int x, int y, int width, int height) {
        assertEquals(x, widget.getX());
        assertEquals(y, widget.getY());
        assertEquals(width, widget.getWidth());
        assertEquals(height, widget.getHeight());
    }

    /**
     * The target is compared by identity, since applyTo must reconnect to the same anchor object
     * of the parent; strength is not checked because every connect here uses STRONG.
     */
    private static void assertAnchor(ConstraintAnchor anchor, ConstraintAnchor target, int margin, int creator) {
        assertSame(target, anchor.getTarget());
        assertEquals(margin, anchor.getMargin());
        assertEquals(creator, anchor.getConnectionCreator());
    }

    @Test
    public void snapshotRestoresAndRefreshes() {
        ConstraintWidget parent = new ConstraintWidget();
        ConstraintWidget widget = new ConstraintWidget();
        ConstraintAnchor left = widget.getAnchor(Type.LEFT);
        ConstraintAnchor top = widget.getAnchor(Type.TOP);
        set(widget, 1, 2, 30, 40);
        left.connect(parent.getAnchor(Type.LEFT), 8, Strength.STRONG, 1);
        top.connect(parent.getAnchor(Type.TOP), 4, Strength.STRONG, 2);

        Snapshot snapshot = new Snapshot(widget);
        set(widget, 5, 6, 70, 80);
        // Clearing LEFT's target shows that applyTo restores connections, not only geometry.
        left.connect(null, 0, Strength.STRONG, 0);
        snapshot.applyTo(widget);
        assertWidget(widget, 1, 2, 30, 40);
        assertAnchor(left, parent.getAnchor(Type.LEFT), 8, 1);

        set(widget, 9, 10, 11, 12);
        // The new target, margin and creator differ from both the first capture and the cleared
        // state below, so the final asserts pass only if updateFrom took them.
        top.connect(parent.getAnchor(Type.BOTTOM), 16, Strength.STRONG, 3);
        snapshot.updateFrom(widget);
        set(widget, 0, 0, 0, 0);
        top.connect(null, 0, Strength.STRONG, 0);
        snapshot.applyTo(widget);
        assertWidget(widget, 9, 10, 11, 12);
        assertAnchor(top, parent.getAnchor(Type.BOTTOM), 16, 3);
    }
}
