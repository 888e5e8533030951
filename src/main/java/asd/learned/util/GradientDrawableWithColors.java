package asd.learned.util;

import android.graphics.drawable.GradientDrawable;

/**
 * A gradient drawable that has provisions to return a gradient parameter.
 * 
 */
class GradientDrawableWithColors extends GradientDrawable {

    private int color;

    /**
     * Get the current gradient color.
     * 
     * @return Gradient color
     */
    int getGradientColor() {
        return this.color;
    }

    @Override
    public void setColor(int color) {
        // A single color is drawn as a two-stop gradient of that color, so getGradientColor
        // reports it.
        super.setColors(new int[] { color, color });

        this.color = color;
    }

    @Override
    public void setColors(int[] colors) {
        super.setColors(colors);

        // Only the first stop is recorded. An empty array throws here.
        this.color = colors[0];
    }
}
