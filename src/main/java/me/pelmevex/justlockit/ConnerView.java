/*
 * Covers the whole view in black as a ValueAnimator runs from 1 to 0, in one of two ways. Types
 * 1–3 cut a shrinking circle, rectangle or diamond hole out of a black fill. Types 4–7 draw
 * growing black pie wedges. startAnimation picks the type, each frame rebuilds the shared path or
 * arc angles and calls invalidate, and onDraw renders from that state. An optional end listener,
 * which must be set before startAnimation, is called when the animation finishes.
 */
package me.pelmevex.justlockit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

public class ConnerView extends View {
    public ConnerView(Context context) {
        super(context);
        init();
    }

    public ConnerView(Context context, AttributeSet as) {
        super(context, as);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
        // DST_OUT makes the drawn path erase the black beneath it, so the path becomes a
        // transparent hole that reveals what lies behind the view.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    private void buildCirclePath(float r) {
        path.reset();
        // k is 1.3 times the longer side, so at r = 1 the circle covers the whole view: for
        // 1080×1920, k = 2496 and the radius is 1248, more than the half-diagonal of about 1101.
        float k = Math.max(getWidth(), getHeight()) * 1.3f;
        path.addCircle(getWidth()/2, getHeight()/2, k/2.0f * r, Path.Direction.CCW);
    }

    private void buildDiamondPath(float r) {
        path.reset();
        float k = Math.max(getWidth(), getHeight()) * 1.3f;
        // A square turned 45° about the centre, with half-diagonal k/2·r and its four corners on
        // the centre lines.
        float x0 = getWidth()/2 - k/2.0f * r;
        float x1 = getWidth()/2 + k/2.0f * r;
        float y0 = getHeight()/2 - k/2.0f * r;
        float y1 = getHeight()/2 + k/2.0f * r;
        path.moveTo(x0, getHeight()/2);
        path.lineTo(getWidth()/2, y0);
        path.lineTo(x1, getHeight()/2);
        path.lineTo(getWidth()/2, y1);
        path.close();
    }

    private void buildRectPath(float r) {
        path.reset();
        // Rectangle scaled about the centre by r: for 1080×1920 at r = 0.5 it spans x 270..810 and
        // y 480..1440, and at r = 0 it is empty, leaving the view all black.
        path.addRect(
                getWidth()/2 * (1-r), getHeight()/2 * (1-r),
                getWidth()/2 * (1+r), getHeight()/2 * (1+r), Path.Direction.CCW);
    }

    /**
     * Chosen in startAnimation and read by updateArc and onDraw, so it stays fixed for one
     * animation.
     */
    private int animType;

    private void updateArc(float r) {
        // Arc state is built once per animation: a centred square 1.25 times the longer side, with
        // the paint drawing plain black and no erase mode.
        if (rect == null) {
            float k = Math.max(getWidth(), getHeight()) * 1.25f;
            rect = new RectF(
                    (getWidth() - k) / 2, (getHeight() - k) / 2, (getWidth() + k) / 2, (getHeight() + k) / 2
            );
            paint.setColor(Color.BLACK);
            paint.setXfermode(null);
            // set initial value
            startAngle = 90f;
        }
        // As r falls from 1 to 0 the sweep grows. Type 5 falls through into type 4 after moving
        // the start, giving start (r−1)·180−90 and end (1−r)·180−90, so the wedge opens both ways
        // from −90°; at r = 0 it spans −270..90, the full circle. Types 4, 6 and 7 keep the start
        // at 90°.
        switch (animType) {
            case 7:
                sweepAngle = (1 - r) * 90f;
                break;
            case 6:
                sweepAngle = (1 - r) * 180f;
                break;
            case 5:
                startAngle = (r - 1) * 180f - 90f;
            case 4:
                sweepAngle = (1 - r) * 360f;
                break;
        }
    }

    public void startAnimation(int duration, final int type) {
        this.animType = type;
        // Runs from 1 to 0, so r is the share of the view still uncovered.
        ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float r = (float) va.getAnimatedValue();
                // Any other type only triggers a redraw of the existing path.
                if (type == 1) {
                    buildCirclePath(r);
                } else if (type == 2) {
                    buildRectPath(r);
                } else if (type == 3) {
                    buildDiamondPath(r);
                } else if (type >= 4 && type <= 7) {
                    updateArc(r);
                }
                invalidate();
            }
        });
        va.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_decelerate));
        // The end hook is attached only if a listener is already set; clearing rect makes the next
        // arc animation rebuild its bounds and paint.
        if (listener != null) {
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimEnd();
                    rect = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        }
        va.start();
        setAlpha(1f);
    }

    private RectF rect;
    private float startAngle, sweepAngle;

    @Override
    protected void onDraw(Canvas canvas) {
        // Types 6 and 7 repeat the wedge rotated by a half turn or by each quarter turn, so two
        // halves or four quadrants close together. Every other case fills black and erases the
        // path from it.
        if (rect != null && animType >= 4 &&  animType <= 7) {
            canvas.drawArc(rect, startAngle, sweepAngle, true, paint);
            switch (animType) {
                case 7:
                    canvas.drawArc(rect, startAngle - 90f, sweepAngle, true, paint);
                    canvas.drawArc(rect, startAngle - 180f, sweepAngle, true, paint);
                    canvas.drawArc(rect, startAngle - 270f, sweepAngle, true, paint);
                    break;
                case 6:
                    canvas.drawArc(rect, startAngle - 180f, sweepAngle, true, paint);
                    break;
            }
        } else {
            canvas.drawColor(Color.BLACK);
            paint.setXfermode(xfermode);
            canvas.drawPath(path, paint);
        }
    }

    public interface AnimEndListener {
        void onAnimEnd();
    }

    private AnimEndListener listener;

    public void setAnimEndListener(AnimEndListener listener) {
        this.listener = listener;
    }

    private Path path;
    private Paint paint;
    private PorterDuffXfermode xfermode;
}
