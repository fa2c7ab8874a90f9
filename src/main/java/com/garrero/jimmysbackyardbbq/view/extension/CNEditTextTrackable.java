/*
 * An edit text that hides its real text and paints a spaced-out copy of it instead. After every
 * edit, afterTextChanged builds a spannable with a separator between each pair of characters,
 * scales each separator by the tracking value and makes the real text transparent. onDraw then
 * paints that copy with a Paint captured once in init. The hint follows a separate route: a second
 * tracking module writes through an anonymous extension that maps text calls onto setHint and
 * getHint. The cursor is hidden, and clicks move the selection to the end.
 */
package com.garrero.jimmysbackyardbbq.view.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;

/**
 * Edit text that draws its content and hint with custom letter tracking.
 */
public class CNEditTextTrackable extends CNEditText {

	/**
	 * Spacing in pixels from cnett_letterSpacing; while it is zero, edits leave tracked null and
	 * the text draws normally.
	 */
	private float tracking;
	private String originalText;
	private Paint paint;
	private Rect bounds;
	private TrackingExtensionBase hintTrackingExtension;
	private TrackingModule hintTrackingModule;
	private SpannableString tracked;
	
	private boolean ignoreOnTextChanged = false;

	public CNEditTextTrackable(Context context) {
		super(context);
		init();
	}

	public CNEditTextTrackable(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CNEditTextTrackable, 0, 0);
		try {
			// tracking is assigned before the hint is set, because createHintTrackingHandler
			// copies it into the hint module.
			float letterSpacing = attributeArray.getDimension(R.styleable.CNEditTextTrackable_cnett_letterSpacing, 0);
			if (letterSpacing != 0) {
				tracking = letterSpacing;
			}
			String hint = attributeArray.getString(R.styleable.CNEditTextTrackable_cnett_trackedHint);
			if (hint != null) {
				setHintWithCurrentTracking(hint);
			}
		} finally {
			attributeArray.recycle();
		}
		// init runs after the attributes are read, so the Paint snapshot reflects the typeface,
		// size and color the view holds at that moment.
		init();
	}

	private void init() {
		setCursorVisible(false);

		// The Paint copies flags, color, typeface and size once; later setTextSize, setTypeface or
		// setTextColor calls do not reach it.
		paint = new Paint();
		paint.setFlags(getPaintFlags());
		paint.setColor(getCurrentTextColor());
		paint.setTypeface(getTypeface());
		paint.setTextSize(getTextSize());

		bounds = new Rect();

		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// With tracking at zero this does nothing, so the real text stays visible and no
				// overlay is drawn.
				if (!ignoreOnTextChanged && tracking != 0) {
					setTracking(s);
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelection(getText().length());
			}
		});
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	private void setTracking(Editable s) {
		// The real text becomes invisible; the overlay keeps the color copied into paint during
		// init.
		setTextColor(Color.TRANSPARENT);
		originalText = s.toString();
		// For "abc" the builder produces a, separator, b, separator, c: five characters with
		// separators at the odd indices 1 and 3. Empty text gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (int x = 0; x < originalText.length(); x++) {
			sb.append(originalText.charAt(x));
			if (x + 1 < originalText.length()) {
				sb.append(TrackingModule.SPACE_CHAR);
			}
		}
		SpannableString spanString = new SpannableString(sb.toString());
		if (sb.toString().length() > 1) {
			for (int x = 1; x < sb.toString().length(); x += 2) {
				// Scale is (tracking + 1) / 10: a tracking of 4 gives 0.5 and 9 gives 1.0, so a
				// separator keeps its natural width only at 9.
				float valueToScale = (tracking + 1) / 10;
				spanString.setSpan(new ScaleXSpan(valueToScale), x, x + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tracked = spanString;
		// bounds is measured on the plain string without spans; onDraw uses its height as the
		// baseline offset.
		paint.getTextBounds(tracked.toString(), 0, tracked.length(), bounds);
	}

	private void setHintWithCurrentTracking(String hint) {
		setHint(hint);
		createHintTrackingHandler();
		// Just put the hint as the text and TrackingModule will set the hint back after
		hintTrackingModule.setText(hint, null);
	}

	private void createHintTrackingHandler() {
		// Both objects are built lazily and reused on later calls.
		if (hintTrackingExtension == null) {
			hintTrackingExtension = new TrackingExtensionBase() {
				@Override
				public void explicitSetText(CharSequence text, BufferType type) {
					setHint(text);
				}

				@Override
				public CharSequence explicitGetText() {
					return getHint();
				}

				@Override
				public float getTextSize() {
					return CNEditTextTrackable.this.getTextSize();
				}

				@Override
				public Typeface getTypeface() {
					return CNEditTextTrackable.this.getTypeface();
				}
			};
		}
		if (hintTrackingModule == null) {
			hintTrackingModule = new TrackingModule(hintTrackingExtension);
			// Spacing is copied only when the module is created, so a later change to tracking
			// does not reach the hint.
			hintTrackingModule.setLetterSpacing(tracking);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tracked != null) {
			float textWidth = paint.measureText(tracked, 0, tracked.length());
			int width = getWidth();
			int startX = 0;
			// When the copy is wider than the view, startX goes negative so the end of the text
			// stays visible: width 300 and textWidth 450 give startX -150.
			if (textWidth > width) {
				startX = (int) (width - textWidth);
			}
			canvas.drawText(tracked, 0, tracked.length(), 
					startX + getPaddingLeft(), 
					bounds.height() + getPaddingTop(), 
					paint);
		}
	}

}
