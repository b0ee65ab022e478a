package com.sytalor.sosbutton.ui.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.sytalor.sosbutton.R;

/**
 * Frame that draws a rounded outline around its EditText child. Once the field has text, the hint
 * is drawn as a small label sitting in a gap cut into the top edge. Without text, the gap is
 * closed and the EditText shows its own hint.
 */
public final class AwesomeInputLayout extends FrameLayout {

    private final Path path;
    private final Paint paint;
    private final PointF textOrigin;
    private float hintTextSize;
    private float cornerRadius;
    private Animator currentAnimator;
    private float labelY;
    private EditText editText;
    private String hint;
    private float hintOffset;
    private float hintHeight;
    private float hintWidth;
    private boolean hintVisible;
    private int animationDuration;

    public AwesomeInputLayout (Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    // bit 2 of defaultsMask drops attrs, bit 4 drops defStyleAttr
    public AwesomeInputLayout (Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask) {
        this (context, (defaultsMask & 2) != 0 ? null : attrs, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Defaults are set before applyAttributes, so every attribute lookup falls back to them.
     * Stroke width 4 and corner radius 16 are raw pixels, not dp.
     */
    public AwesomeInputLayout (Context context, AttributeSet attrs, int defStyleAttr) {
        super (context, attrs, defStyleAttr);
        path             = new Path ();
        cornerRadius     = 16;
        hintTextSize     = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_SP, 10, context.getResources ().getDisplayMetrics ());
        animationDuration = 300;
        hint             = "";
        textOrigin       = new PointF ();
        hintOffset       = dpToPx (2, context);
        hintVisible      = true;
        paint            = new Paint (Paint.ANTI_ALIAS_FLAG);
        paint.setColor (Color.RED);
        paint.setStyle (Paint.Style.STROKE);
        paint.setStrokeWidth (4);
        paint.setTextSize (hintTextSize);
        int padding = (int) dpToPx (8, context);
        setPadding (padding, padding, padding, padding);
        setWillNotDraw (false);
        if (attrs != null) {
            applyAttributes (attrs, defStyleAttr);
        }
    }

    private float dpToPx (float dp, Context context) {
        return TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources ().getDisplayMetrics ());
    }

    /**
     * The three animators share one duration and a linear interpolator, so label position, text
     * size and gap width move in step. start and end are the gap's right edge relative to
     * textOrigin.x, as given to buildPath.
     */
    private Animator createLabelAnimator (final float startSize, final float endSize,
                                          final float startLabelY, final float endLabelY,
                                          final float start, final float end) {
        ValueAnimator labelAnimator = ValueAnimator.ofFloat (startLabelY, endLabelY);
        labelAnimator.setDuration (animationDuration);
        labelAnimator.setInterpolator (new LinearInterpolator ());
        labelAnimator.addUpdateListener (valueAnimator -> updateLabelY (valueAnimator));
        ValueAnimator textAnimator = ValueAnimator.ofFloat (startSize, endSize);
        textAnimator.setDuration (animationDuration);
        textAnimator.setInterpolator (new LinearInterpolator ());
        textAnimator.addUpdateListener (valueAnimator -> updateTextSize (valueAnimator));
        ValueAnimator progressAnimator = ValueAnimator.ofFloat (start, end);
        progressAnimator.setDuration (animationDuration);
        progressAnimator.setInterpolator (new LinearInterpolator ());
        progressAnimator.addUpdateListener (valueAnimator -> updateStrokeProgress (valueAnimator));
        AnimatorSet animatorSet = new AnimatorSet ();
        animatorSet.playTogether (textAnimator, labelAnimator,  progressAnimator);
        return animatorSet;
    }

    /**
     * Expanding clears the EditText hint at once, so the drawn label and the native hint never
     * show together. Collapsing restores the hint only when the animation ends. Until then
     * hintVisible stays false, so dispatchDraw keeps drawing the shrinking label.
     */
    private void animateLabel (final boolean active) {
        if (active) {
            editText.setHint ("");
            hintVisible     = false;
            currentAnimator = createLabelAnimator (editText.getTextSize (), hintTextSize,
                    textOrigin.y, hintHeight, -hintOffset, hintWidth);
        } else {
            currentAnimator = createLabelAnimator (hintTextSize, editText.getTextSize (),
                    hintHeight, textOrigin.y, hintWidth, -hintOffset);
            currentAnimator.addListener (new Animator.AnimatorListener () {
                @Override public void onAnimationStart (Animator animation) {}
                @Override public void onAnimationEnd (Animator animation) {
                    editText.setHint (hint);
                    hintVisible = true;
                }
                @Override public void onAnimationCancel (Animator animation) {}
                @Override public void onAnimationRepeat (Animator animation) {}
            });
        }

        if (currentAnimator != null) {
            currentAnimator.start ();
        }
    }

    private void applyAttributes (final AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext ().obtainStyledAttributes (attrs, R.styleable.AwesomeInputLayout, defStyleAttr, 0);
        paint.setColor (a.getColor (R.styleable.AwesomeInputLayout_strokeColor, paint.getColor ()));
        paint.setStrokeWidth (a.getDimension (R.styleable.AwesomeInputLayout_strokeWidth, paint.getStrokeWidth ()));
        paint.setTextSize (a.getDimension (R.styleable.AwesomeInputLayout_hintTextSize, paint.getTextSize ()));
        // Reads the same index 0 as the line above, so hintTextSize and the paint's text size
        // start out equal.
        hintTextSize = a.getDimension (R.styleable.AwesomeInputLayout_hintTextSize, paint.getTextSize ());
        cornerRadius = a.getDimension (R.styleable.AwesomeInputLayout_cornerRadius, cornerRadius);
        animationDuration = a.getInteger (R.styleable.AwesomeInputLayout_animationDuration, animationDuration);
        a.recycle ();
    }

    private void updateLabelY (final ValueAnimator animator) {
        labelY   = (float) animator.getAnimatedValue ();
        invalidate ();
    }

    private void updateTextSize (final ValueAnimator animator) {
        paint.setTextSize ((float) animator.getAnimatedValue ());
        invalidate ();
    }

    private void updateStrokeProgress (final ValueAnimator animator) {
        buildPath ((float) animator.getAnimatedValue ());
        invalidate ();
    }

    /**
     * Traces the outline clockwise from the left end of the label gap and ends at textOrigin.x +
     * labelOffset. With -hintOffset the end meets the start and the top is closed. The top edge
     * sits at o + hintHeight / 2 so the line runs through the label's middle. For example, stroke
     * 4 and hint height 20 put it at y = 12.
     */
    private void buildPath (final float labelOffset) {
        path.reset ();
        // Half the stroke width keeps the stroke inside the view bounds.
        final float o = paint.getStrokeWidth () / 2;   /* outset */
        final float bottom = getHeight ();
        final float right = getWidth ();
        path.moveTo (textOrigin.x - hintOffset, o + hintHeight / 2);
        /* top left */
        path.lineTo (cornerRadius, o + hintHeight / 2);
        path.quadTo (o, o + hintHeight / 2, o, cornerRadius + hintHeight / 2);
        /* bottom left */
        path.lineTo (o, bottom - (cornerRadius + o));
        path.quadTo (o, bottom - o, cornerRadius, bottom - o);
        /* bottom right */
        path.lineTo (right - cornerRadius, bottom - o);
        path.quadTo (right - o, bottom - o, right - o, bottom - cornerRadius);
        /* top right */
        path.lineTo (right - o, o + hintHeight / 2 + cornerRadius);
        path.quadTo (right - o, o + hintHeight / 2, right - cornerRadius, o + hintHeight / 2);
        path.lineTo (textOrigin.x + labelOffset, o + hintHeight / 2);
    }

    @Override
    public void addView (final View child, final int index, final ViewGroup.LayoutParams params) {
        super.addView (child, index, params);

        if (child instanceof EditText) {

            EditText editText = (EditText) child;

            // remove edit text field borders
            editText.setBackground (null);
            // Measured with the paint's current text size, which during inflation is the label
            // size. hintWidth pads the text by hintOffset on each side. At hintOffset 4 and text
            // width 60, the gap spans 68 px.
            hint = editText.getHint () != null ? editText.getHint ().toString () : "";
            Rect hintRect = new Rect ();
            paint.getTextBounds (hint, 0, hint.length (), hintRect);
            hintHeight = hintRect.height ();
            hintWidth  = hintRect.width () + 2 * hintOffset;
            this.editText = editText;
            editText.addTextChangedListener (new TextWatcher () {

                @Override
                public void beforeTextChanged (final CharSequence charSequence, final int i, final int i1, final int i2) {
                    // empty
                }

                @Override
                public void onTextChanged (final CharSequence charSequence, final int i, final int i1, final int i2) {
                    // empty
                }

                @Override
                public void afterTextChanged (final Editable editable) {
                    String text = editable.toString ();
                    boolean isThere = text != null && text.length () > 0;
                    // True only when the label state disagrees with the text, that is on an
                    // empty/non-empty transition. Further typing does not restart the animation.
                    boolean needsAnimation = (hintVisible && text.length () > 0) ||  (!hintVisible && text.length () == 0);
                    if (needsAnimation) {
                        animateLabel (isThere);
                    }
                }

            });
        }
    }

    @Override
    protected void dispatchDraw (Canvas canvas) {
        // Outline and label are drawn after the children, so they sit on top of the EditText. The
        // style switch to FILL is undone at the next draw.
        super.dispatchDraw (canvas);
        paint.setStyle (Paint.Style.STROKE);
        canvas.drawPath (path, paint);
        paint.setStyle (Paint.Style.FILL);
        if (!hintVisible) {
            canvas.drawText (hint, textOrigin.x, labelY, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow () {
        if (currentAnimator != null) {
            currentAnimator.cancel ();
        }
        super.onDetachedFromWindow ();
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout (changed, left, top, right, bottom);
        if (editText == null) {
            return;
        }

        float h = editText.getHeight ();
        // The label lines up with the start of the EditText's text. y roughly approximates the
        // text baseline. For example, top 16, height 48 and text size 20 give 16 + 24 + 10 = 50.
        textOrigin.x = getPaddingLeft () + editText.getPaddingLeft ();
        textOrigin.y = editText.getTop () + h / 2 + editText.getTextSize () / 2;

        // The state snaps without animation only when bounds change. Otherwise a running animation
        // keeps control.
        if (!changed) {
            return;
        }

        String text = editText.getText ().toString ();
        boolean isThere = text != null && text.length () > 0;
        labelY = isThere ? hintHeight : textOrigin.y;
        paint.setTextSize (isThere ? hintTextSize : editText.getTextSize ());
        buildPath (isThere ? hintWidth : -hintOffset);
        editText.setHint (isThere ? "" : hint);
        hintVisible = !isThere;
    }
}
