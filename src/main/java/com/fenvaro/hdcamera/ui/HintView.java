/*
 * Builder fills an overlay's private fields directly, and show adds that overlay on top of the
 * activity's decor view. The overlay darkens everything with translucent black, clears a hole over
 * the anchor and places the content next to it. build attaches the content only when both content
 * and anchor are set. Any tap on the overlay calls dismiss, which detaches it and calls the
 * listener.
 */
package com.fenvaro.hdcamera.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A one-time hint laid over the whole window: it dims the screen, leaves the anchor view lit in
 * the given shape, shows the content view beside it and goes away on a tap.
 */
public class HintView extends FrameLayout {
    public enum Position { LEFT, RIGHT, TOP, BOTTOM }

    public enum Shape { RECTANGULAR, CIRCULAR }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Activity activity;
    private View anchor;
    private Shape highlightShape = Shape.RECTANGULAR;
    private int radius;
    private OnDismissListener dismissListener;
    private View content;
    private Position position;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private HintView(Activity activity) {
        super(activity);
        this.activity = activity;
        // FrameLayout skips onDraw by default; without this call the dimming and the hole would
        // never be painted.
        setWillNotDraw(false);
        // A software layer gives the view its own buffer, so the CLEAR paint erases the dimming
        // inside that buffer and the screen beneath shows through the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        // The parent check makes a second dismiss, such as Builder.dismiss after a tap, do
        // nothing, so the listener is called once for each show.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    /**
     * Gives the anchor's rectangle in this view's coordinates by subtracting the two window
     * positions. An anchor at window (300, 500) with the overlay at (0, 60) gives left 300 and top
     * 440.
     */
    private RectF anchorBounds() {
        int[] mine = new int[2];
        int[] target = new int[2];
        getLocationInWindow(mine);
        anchor.getLocationInWindow(target);
        float left = target[0] - mine[0];
        float top = target[1] - mine[1];
        return new RectF(left, top, left + anchor.getWidth(), top + anchor.getHeight());
    }

    /** The content goes beside the anchor where the anchor is laid out now, not where it was at build time. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Content is null when build left it out for lack of content or anchor, so there is
        // nothing to place.
        if (content == null) {
            return;
        }
        RectF at = anchorBounds();
        int x = (int) at.left;
        int y = (int) at.top;
        // RIGHT and LEFT keep the anchor's top, and BOTTOM and TOP keep its left; the last branch
        // handles TOP. For LEFT, an anchor at left 300 with content 120 wide puts the content at x
        // 180.
        if (position == Position.RIGHT) {
            x = (int) at.right;
        } else if (position == Position.LEFT) {
            x = (int) at.left - content.getMeasuredWidth();
        } else if (position == Position.BOTTOM) {
            y = (int) at.bottom;
        } else {
            y = (int) at.top - content.getMeasuredHeight();
        }
        content.layout(x, y, x + content.getMeasuredWidth(), y + content.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole view is dimmed first, and the anchor's area is then cleared from it.
        canvas.drawColor(0x99000000);
        if (anchor != null) {
            RectF bounds = anchorBounds();
            if (highlightShape == Shape.CIRCULAR) {
                // The circle reaches past the anchor's longer side by radius, so a 100 by 60
                // anchor with radius 10 gets a circle of radius 60. In the rectangle branch,
                // radius rounds the corners.
                canvas.drawCircle(bounds.centerX(), bounds.centerY(),
                        Math.max(bounds.width(), bounds.height()) / 2 + radius, clearPaint);
            } else {
                canvas.drawRoundRect(bounds, radius, radius, clearPaint);
            }
        }
    }

    public static class Builder {
        private final HintView hint;
        private View content;
        /**
         * Position is RIGHT when setPosition is never called.
         */
        private Position position = Position.RIGHT;

        private Builder(Activity activity) {
            hint = new HintView(activity);
        }

        public static Builder of(Activity activity) {
            return new Builder(activity);
        }

        public Builder setAnchor(View anchor) {
            // The anchor goes straight onto the hint, while content and position wait here until
            // build.
            hint.anchor = anchor;
            return this;
        }

        public Builder setContentView(View content) {
            this.content = content;
            return this;
        }

        public Builder setPosition(Position position) {
            this.position = position;
            return this;
        }

        /** The hint has only its lit area, so both shapes set it. */
        public Builder setShape(Shape shape) {
            hint.highlightShape = shape;
            return this;
        }

        public Builder setHighlightShape(Shape shape) {
            hint.highlightShape = shape;
            return this;
        }

        public Builder setRadius(int radius) {
            hint.radius = radius;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            hint.dismissListener = listener;
            return this;
        }

        public HintView build() {
            // With no anchor, the content is never added and onDraw dims the whole screen with no
            // hole.
            if (content != null && hint.anchor != null) {
                hint.content = content;
                hint.position = position;
                hint.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            return hint;
        }

        /** Takes away every hint shown on this builder's activity. */
        public void dismiss() {
            // The loop scans the decor view's children from the end, because each dismiss removes
            // a child and shifts the indexes after it.
            ViewGroup decor = (ViewGroup) hint.activity.getWindow().getDecorView();
            for (int i = decor.getChildCount() - 1; i >= 0; i--) {
                if (decor.getChildAt(i) instanceof HintView) {
                    ((HintView) decor.getChildAt(i)).dismiss();
                }
            }
        }
    }
}
