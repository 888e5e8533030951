// Stand-in for the Toasty library, which is not served: it really shows the message as a Toast,
// on a coloured background, with the icon where one is given.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Builds a Toast showing white text, and optionally an icon, on a coloured background.
 */
public class Toasty {

    private static boolean tintIcon = true;

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        // Passes no icon, so withIcon shows none here, unlike the real Toasty, which draws its own
        // success icon.
        return custom(context, message, null, Color.parseColor("#388E3C"), duration, withIcon, true);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, null, Color.parseColor("#D32F2F"), duration, withIcon, true);
    }

    public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColor, int duration, boolean withIcon, boolean shouldTint) {
        Toast toast = Toast.makeText(context, message, duration);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(32, 24, 32, 24);
        layout.setBackgroundColor(shouldTint ? tintColor : Color.DKGRAY);
        if (withIcon && icon != null) {
            ImageView iconView = new ImageView(context);
            if (tintIcon) {
                icon.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
            iconView.setImageDrawable(icon);
            layout.addView(iconView, new LinearLayout.LayoutParams(64, 64));
        }
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setPadding(16, 0, 0, 0);
        layout.addView(text);
        toast.setView(layout);
        return toast;
    }

    public static class Config {

        private boolean tintIcon = true;

        public static Config getInstance() {
            return new Config();
        }

        public Config tintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        public void apply() {
            Toasty.tintIcon = tintIcon;
        }
    }
}
