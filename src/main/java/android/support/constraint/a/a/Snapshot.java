package android.support.constraint.a.a;

import android.support.constraint.solver.widgets.ConstraintAnchor;
import android.support.constraint.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

/**
 * Snapshot of a widget's position and size plus one Connection per anchor. applyTo writes them
 * back.
 */
public class Snapshot {

    static class Connection {
        private ConstraintAnchor anchor;

        private ConstraintAnchor target;

        private int creator;

        private int margin;

        private ConstraintAnchor.Strength strength;

        public Connection(ConstraintAnchor anchor) {
            this.anchor = anchor;
            this.target = anchor.getTarget();
            this.margin = anchor.getMargin();
            this.strength = anchor.getStrength();
            this.creator = anchor.getConnectionCreator();
        }

        /**
         * Looks up the same anchor type in the given widget. If there is no match, it falls back to
         * a null target, 0, STRONG and 0.
         */
        public void updateFrom(ConstraintWidget widget) {
            this.anchor = widget.getAnchor(this.anchor.getType());
            if (this.anchor != null) {
                this.target = this.anchor.getTarget();
                this.margin = this.anchor.getMargin();
                this.strength = this.anchor.getStrength();
                this.creator = this.anchor.getConnectionCreator();

            } else {
                this.target = null;
                this.margin = 0;
                this.strength = ConstraintAnchor.Strength.STRONG;
                this.creator = 0;
            }
        }

        /**
         * The anchor type must resolve in the widget, because the result is used without a null
         * check.
         */
        public void applyTo(ConstraintWidget widget) {
            widget.getAnchor(this.anchor.getType()).connect(this.target, this.margin, this.strength, this.creator);
        }
    }

    private int x;

    private int y;

    private int width;

    private int height;

    private ArrayList<Connection> connections = new ArrayList<>();

    public Snapshot(ConstraintWidget widget) {
        this.x = widget.getX();
        this.y = widget.getY();
        this.width = widget.getWidth();
        this.height = widget.getHeight();
        ArrayList<ConstraintAnchor> anchors = widget.getAnchors();
        int j = anchors.size();
        for (int i = 0; i < j; i++) {
            this.connections.add(new Connection(anchors.get(i)));
        }
    }

    /**
     * Refreshes the values but keeps the existing list, so anchors added to the widget after
     * construction are not captured.
     */
    public void updateFrom(ConstraintWidget widget) {
        this.x = widget.getX();
        this.y = widget.getY();
        this.width = widget.getWidth();
        this.height = widget.getHeight();
        int j = this.connections.size();
        for (int i = 0; i < j; i++) {
            this.connections.get(i).updateFrom(widget);
        }
    }

    /**
     * Position and size are written through the setters, then each Connection restores its anchor.
     */
    public void applyTo(ConstraintWidget widget) {
        widget.setX(this.x);
        widget.setY(this.y);
        widget.setWidth(this.width);
        widget.setHeight(this.height);
        int j = this.connections.size();
        for (int i = 0; i < j; i++) {
            this.connections.get(i).applyTo(widget);
        }
    }
}
