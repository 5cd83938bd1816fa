/*
 * Button that shows its text as given instead of in all caps, and wraps every background it
 * receives in a one-layer drawable that reacts to state. While the button is enabled and pressed,
 * a light-grey lighting filter darkens the background. When disabled, the background fades to
 * alpha 100 of 255. In any other state the filter is cleared and full opacity is restored.
 */
package com.soldenix.connect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class BgButtonStyle extends AppCompatButton {

    public BgButtonStyle(final Context context) {
        super(context);
        //removes all-caps text displays
        this.setTransformationMethod(null);
    }

    public BgButtonStyle(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        //removes all-caps text displays
        this.setTransformationMethod(null);
    }

    public BgButtonStyle(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        //removes all-caps text displays
        this.setTransformationMethod(null);
    }

    @Override
    public void setBackground(final Drawable background) {
        // Every drawable passed here is wrapped, so the pressed and disabled looks apply to
        // whatever background is set.
        final Drawable drawable = new BgButtonStyleBackgroundDrawable(background);
        super.setBackground(drawable);
    }

    private static class BgButtonStyleBackgroundDrawable extends LayerDrawable {
        /**
         * LightingColorFilter(LTGRAY, 1) multiplies each colour channel by 0xCC/0xFF, about 0.8,
         * and adds 1 to the blue channel, so a pressed white background turns light grey.
         */
        final ColorFilter _pressedFilter = new LightingColorFilter(Color.LTGRAY, 1);
        final int _disabledAlpha = 100;

        private BgButtonStyleBackgroundDrawable(final Drawable d) {
            super(new Drawable[] { d });
        }

        @Override
        protected boolean onStateChange(final int[] states) {
            boolean enabled = false;
            boolean pressed = false;

            // enabled becomes true only when state_enabled is in the array, so a pressed state
            // without it still takes the disabled branch.
            for (final int state : states) {
                if (state == android.R.attr.state_enabled) {
                    enabled = true;
                } else if (state == android.R.attr.state_pressed) {
                    pressed = true;
                }
            }

            // mutate() keeps the filter and alpha changes on this drawable rather than on others
            // that share its constant state.
            mutate();
            if (enabled && pressed) {
                setColorFilter(_pressedFilter);
            } else if (!enabled) {
                setColorFilter(null);
                setAlpha(_disabledAlpha);
            } else {
                setColorFilter(null);
                setAlpha(255);
            }

            // Redraw at once so the new filter or alpha shows without waiting for another
            // invalidation.
            invalidateSelf();

            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            // Returning true tells the framework this drawable depends on state, which is what
            // makes it call onStateChange.
            return true;
        }
    }
}
