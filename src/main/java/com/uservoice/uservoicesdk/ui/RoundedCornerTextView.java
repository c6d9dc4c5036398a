/*
 * A single-line, centred chip with white text, cut off with an ellipsis when too long, on a
 * rounded background whose colour comes from a five-entry palette chosen by rank. While pressed it
 * shows a lighter shade. init sets the background resource before calling setBackgroundColor. That
 * call needs the background to be a LayerDrawable holding a GradientDrawable layer with id
 * shape_id.
 */
package com.uservoice.uservoicesdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;

public class RoundedCornerTextView extends TextView implements View.OnTouchListener
{
    private static final String TAG = RoundedCornerTextView.class.getSimpleName();
    /**
     * Kept in step with sClickColor: the same index gives the normal and pressed shade of one
     * colour.
     */
    public static String[] sColor = {"#ea824e", "#bf4a8c", "#a0c640", "#6195a8", "#9177ad"};
    public static String[] sClickColor = {"#fa925e", "#cf5a9c", "#b0d650", "#71a5b8", "#a187bd"};
    private String mText;
    private int mRank;
    
    public RoundedCornerTextView (Context context, String text, int rank)
    {
        super (context);
        mText = text;
        mRank = rank;
        init ();
    }
    
    /**
     * Without text and rank, the chip has no text and rank 0, so it uses the first palette colour.
     */
    public RoundedCornerTextView (Context context)
    {
        super (context);
        init ();
    }
    
    public RoundedCornerTextView (Context context, AttributeSet attrs)
    {
        super (context, attrs);
        init ();
    }
    
    public RoundedCornerTextView (Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);
        init ();
    }
    
    private void init ()
    {   
        setText (mText);
        setTextSize (16);
        // Height is given in pixels.
        setHeight (500);    
        setTextColor(Color.WHITE);
        setGravity (Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.rounded_corners);
        setSingleLine (true);
        setEllipsize (TextUtils.TruncateAt.END);
        setOnTouchListener(this);
        // Must run after setBackgroundResource, because it reads and tints the background set
        // there.
        setBackgroundColor (false);
    }
    
    /**
     * Takes effect at the next setBackgroundColor call, e.g. the next touch.
     */
    public void setRank (int rank)
    {
        mRank = rank;
    }
    
    public void setBackgroundColor (boolean isClicked)
    {
        LayerDrawable layerDrawable = (LayerDrawable)getBackground ();
        GradientDrawable shapeDrawable = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.shape_id);
        shapeDrawable.setColor(getColor (isClicked));
    }
    
    private int getColor (boolean isClicked)
    {
        // Wraps the rank into the palette and stores it back, e.g. rank 7 becomes 2.
        mRank = mRank % sColor.length;
        if (isClicked)
            return Color.parseColor (sClickColor[mRank]);
        else
            return Color.parseColor (sColor[mRank]);
    }
    
    /**
     * Returns false so the click listener still fires after the colour change.
     */
    public boolean onTouch (View v, MotionEvent event)
    {
        switch (event.getAction ())
        {
            case (MotionEvent.ACTION_DOWN):
                setBackgroundColor (true);
                break;
            case (MotionEvent.ACTION_UP):
            case (MotionEvent.ACTION_CANCEL):
                setBackgroundColor (false);
                break;              
        }
        return false;
    }
}
