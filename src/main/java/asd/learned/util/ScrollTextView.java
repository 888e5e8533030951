package asd.learned.util;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Custom {@link TextView} that extends {@link TextView} in order to provide
 * marquee for long text.
 */
class ScrollTextView extends TextView {

	/**
	 * Constructor for creating a {@link ScrollTextView} in Java code.
	 * 
	 * @param context
	 *            The current context
	 */
	public ScrollTextView(final Context context) {
		super(context);
		init();
	}

	/**
	 * Constructor for creating a {@link ScrollTextView} with attributes.
	 * 
	 * @param context
	 *            The current context
	 * @param attrs
	 *            The attributes from {@link AttributeSet}
	 */
	public ScrollTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Constructor for creating a {@link ScrollTextView} with attributes and
	 * a default style.
	 * 
	 * @param context
	 *            The current context
	 * @param attrs
	 *            The attributes from {@link AttributeSet}
	 * @param defStyleAttr
	 *            The style from {@link AttributeSet}
	 */
	public ScrollTextView(final Context context, final AttributeSet attrs,
			final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Initialize text.
	 */
	private void init() {
		// A marquee only runs on a single line, and only while the view is selected.
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// The text scrolls three times and then stops.
		setMarqueeRepeatLimit(3);
		setHorizontalFadingEdgeEnabled(true);
	}

	@Override
	public void setText(final CharSequence text, final BufferType type) {
		super.setText(text, type);
	}

	@Override
	public void setVisibility(final int visibility) {
		super.setVisibility(visibility);
		// Selection follows visibility, so the marquee runs only while the view is visible.
		if (visibility != View.VISIBLE) {
			setSelected(false);
		} else {
			setSelected(true);
		}
	}

	/**
	 * Get properly scaled duration.
	 * 
	 * @return Properly scaled duration
	 */
	public int getDuration() {
		final Layout layout = getLayout();
		if (layout == null) {
			// Force text view to pre-calculate a layout
			measure(0, 0);
		}

		// The speed is 30 dp per second, converted to pixels.
		final float pixelsPerSecond = 30 * getContext().getResources()
				.getDisplayMetrics().density;

		final float lineWidth = getLayout().getLineWidth(0);
		// Only two thirds of the line width is timed. For example, 900 px at density 3 is 90 px/s,
		// and 600 / 90 rounds to 7, giving 7000 ms.
		final int duration = Math.round((lineWidth - (lineWidth / 3))
				/ pixelsPerSecond);

		// A width that rounds to zero seconds falls back to 2000 ms.
		return duration > 0 ? duration * 1000 : 2000;
	}

	@Override
	public void setAlpha(final float alpha) {
		super.setAlpha(alpha);
		// At alpha 0.1 or below the text is treated as hidden and the marquee is stopped.
		if (alpha <= 0.1f) {
			stopScrolling();
		}
	}

	/**
	 * Stop the scrolling of the marquee.
	 */
	public void stopScrolling() {
		((View) getParent()).requestFocus();
		// Focus is first handed to the parent. The parent must be a View, or the cast fails.
		setSelected(false);
	}

	/**
	 * Start the scrolling of the marquee.
	 */
	public void startScrolling() {
		// Both focus and selection are set so the marquee starts.
		requestFocus();
		setSelected(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Scrolling is stopped when the view leaves the window.
		stopScrolling();
	}

}
