package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

/**
 * Stand-in for MaterialIntroView: a mask over the activity with a hole around the target view and
 * the info text beside it. A tap dismisses it (clicking the target too if asked) and tells the
 * listener; a usage id, once dismissed, is not shown again.
 */
public class MaterialIntroView extends FrameLayout {
    private final TextView info;
    private final Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect hole = new Rect();
    private View target;
    private ShapeType shape = ShapeType.CIRCLE;
    private Focus focus = Focus.NORMAL;
    private long delayMillis;
    private boolean fade, performClick;
    private String usageId;
    private MaterialIntroListener listener;

    MaterialIntroView(Context context) {
        super(context);
        setWillNotDraw(false);
        mask.setColor(0x70000000);
        info = new TextView(context);
        int pad = dp(12);
        info.setPadding(pad, pad, pad, pad);
        info.setBackgroundColor(Color.WHITE);
        info.setTextColor(0xDE000000);
        addView(info, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences("material_intro_preferences", Context.MODE_PRIVATE);
    }

    private void show(Activity activity) {
        if (usageId != null && prefs().getBoolean(usageId, false)) return;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new ViewGroup.LayoutParams(-1, -1));
            if (fade) {
                setAlpha(0);
                animate().alpha(1).setDuration(700);
            }
        }, delayMillis);
    }

    private void dismiss() {
        if (usageId != null) prefs().edit().putBoolean(usageId, true).apply();
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (listener != null) listener.onUserClicked(usageId);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        hole.setEmpty();
        if (target != null) {
            int[] at = new int[2], self = new int[2];
            target.getLocationInWindow(at);
            getLocationInWindow(self);
            hole.set(at[0] - self[0], at[1] - self[1], at[0] - self[0] + target.getWidth(), at[1] - self[1] + target.getHeight());
        }
        // the text goes under the target, or over it when the target is in the lower half
        int w = info.getMeasuredWidth(), h = info.getMeasuredHeight();
        int x = Math.max(0, Math.min(hole.centerX() - w / 2, getWidth() - w));
        int y = hole.centerY() < getHeight() / 2 ? hole.bottom + dp(24) : hole.top - dp(24) - h;
        info.layout(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!hole.isEmpty()) {
            int pad = focus == Focus.MINIMUM ? dp(4) : dp(12);
            if (shape == ShapeType.CIRCLE) {
                int size = focus == Focus.MINIMUM ? Math.min(hole.width(), hole.height()) : Math.max(hole.width(), hole.height());
                path.addCircle(hole.exactCenterX(), hole.exactCenterY(), size / 2f + pad, Path.Direction.CCW);
            } else {
                path.addRect(hole.left - pad, hole.top - pad, hole.right + pad, hole.bottom + pad, Path.Direction.CCW);
            }
        }
        canvas.drawPath(path, mask);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Any tap dismisses the mask, wherever it lands; MaterialIntroView by default dismisses
        // only on a tap inside the focus area, unless dismiss-on-touch is turned on.
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean onTarget = hole.contains((int) e.getX(), (int) e.getY());
            if (performClick && onTarget) target.performClick();
            dismiss();
        }
        return true;
    }

    /** Sets up and shows a MaterialIntroView over an activity. */
    public static class Builder {
        private final Activity activity;
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialIntroView(activity);
        }

        /** The pulsing dot is not drawn here. */
        public Builder enableDotAnimation(boolean enable) {
            return this;
        }

        /** The info icon is not drawn here. */
        public Builder enableIcon(boolean enable) {
            return this;
        }

        /** The focus is always centred on the target here. */
        public Builder setFocusGravity(FocusGravity gravity) {
            return this;
        }

        public Builder setFocusType(Focus focus) {
            view.focus = focus;
            return this;
        }

        public Builder setDelayMillis(int millis) {
            view.delayMillis = millis;
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            view.fade = enable;
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder setInfoText(CharSequence text) {
            view.info.setText(text);
            return this;
        }

        public Builder setShape(ShapeType shape) {
            view.shape = shape;
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setMaskColor(int color) {
            view.mask.setColor(color);
            return this;
        }

        public Builder setUsageId(String id) {
            view.usageId = id;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        public MaterialIntroView show() {
            view.show(activity);
            return view;
        }
    }
}
