/*
 * Lays out trending-search keywords as rows of tappable coloured chips, with a title above them
 * when the list is not empty. The four-argument constructor stores the list and click listener,
 * then calls init, which picks the row weight and builds the rows. updateHotTrend swaps in a new
 * list and rebuilds everything. addRows works on a copy of the list, and addItem takes keywords
 * from its front until the row's weight is used up. So each keyword is placed at most once, and
 * any left after the last row are not shown.
 */
package com.uservoice.uservoicesdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.ArrayList;

public class HotTrendView extends LinearLayout implements View.OnTouchListener
{
    private static final String TAG = HotTrendView.class.getSimpleName();
    /**
     * Keywords whose byte length is below this count as short and get weight 1; the rest get
     * weight 2.
     */
    private static int SHORT_WORD_LENGTH = 14;
    
    private boolean mIsWideWidth;
    private OnClickListener mKeywordClickListener;
    private Context mContext;
    private ArrayList<String> mHotTrend;
    /**
     * Total layout weight of one row: 3 by default, and 4 once init sees a wide width.
     */
    private int mRowWeight = 3;
    
    public HotTrendView (Context context, boolean isWideWidth, ArrayList<String> hotTrend, OnClickListener clickListener)
    {
        super (context);
        mContext = context;
        mIsWideWidth = isWideWidth;
        mKeywordClickListener = clickListener;
        mHotTrend = hotTrend;
        init ();
    }
    
    public HotTrendView (Context context)
    {
        super (context);
        mContext = context;
    }
    
    public HotTrendView (Context context, AttributeSet attrs)
    {
        super (context, attrs);
        mContext = context;
    }
    
    public HotTrendView (Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);
        mContext = context;
    }
    
    /**
     * Needs mHotTrend set, because addRows reads its size; only the four-argument constructor and
     * updateHotTrend set it.
     */
    public void init ()
    {   
        LogUtils.d (TAG, "init");
        if (mIsWideWidth)
            mRowWeight = 4;
        
        LogUtils.d (TAG, "mRowWeight " ,mRowWeight);
        setOrientation (VERTICAL);
        addRows ();
        setOnTouchListener (this);
    }
    
    public void updateHotTrend (ArrayList<String> hotTrend)
    {
        LogUtils.v (TAG, "updateHotTrend");
        mHotTrend = hotTrend;
        // Clears the old title and rows first, so rebuilding does not stack a second copy under
        // the first.
        removeAllViews ();
        addRows ();
    }
    
    private void addRows ()
    {
        int totalRows;
        // A wide view gets three rows, a narrow one two; the loop also stops early once every
        // keyword is placed.
        if (mIsWideWidth)
            totalRows = 3;
        else
            totalRows = 2;
        
        if (mHotTrend.size () > 0)
        {
            TextView title = new TextView (mContext);
            title.setTextColor (Color.BLACK);
            title.setText (R.string.trending_searches);
            title.setTextSize (18);
            LayoutParams layoutParams = new 
                    LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Converts a 10dp bottom margin to pixels, e.g. 20px at density 2.0.
            int margin = (int)(10* mContext.getResources ().getDisplayMetrics ().density);
            layoutParams.setMargins (0, 0, 0, margin);
            addView (title, layoutParams);
        }
        
        // Removing items from the copy leaves mHotTrend whole, which addItem still needs for
        // indexOf.
        ArrayList<String> keywords = (ArrayList<String>)mHotTrend.clone ();
        for (int i = 0; i < totalRows && keywords.size () != 0; i++)
        {
            LinearLayout row = new LinearLayout (mContext);
            row.setOrientation (HORIZONTAL);
            addItem (row, keywords);
            addView (row);          
            invalidate ();
        }
    }

    /**
     * Builds a fade-in from transparent to opaque over duration ms, with each child starting half
     * a duration after the previous one; durations over 500 animate children in order, shorter
     * ones in random order.
     */
    protected LayoutAnimationController getAnimationController (int duration)
    {
        AnimationSet set = new AnimationSet (true);
        Animation animation = new AlphaAnimation (0.0f, 1.0f);
        animation.setDuration (duration);
        set.addAnimation (animation);
        LayoutAnimationController controller = new LayoutAnimationController (set, 0.5f);
        controller.setOrder (duration > 500 ? LayoutAnimationController.ORDER_NORMAL : LayoutAnimationController.ORDER_RANDOM);
        return controller;
    }
    
    private void addItem (LinearLayout row, ArrayList<String> keywords)
    {
        int remainingWeight = mRowWeight;
        row.setWeightSum (mRowWeight);
        // Worked case with weight 3 and keywords short, long, short: weights 1+2=3 fit, so the
        // first gets 1; then long+short=3 exceeds the remaining 2, so the long one takes 2 and the
        // row is full. The last keyword starts the next row alone and takes all 3.
        while (remainingWeight > 0 && keywords.size () > 0)
        {
            int layoutWeight;
            if (keywords.size () == 1)
            {
                // A lone last keyword takes the rest of the row so the row is filled.
                layoutWeight = remainingWeight;
            }
            else
            {
                int firstDefaultWeight = getDefaultLayoutWeight (keywords.get (0));
                int secondDefaultWeight = getDefaultLayoutWeight (keywords.get (1));
                // If the next keyword would not fit beside this one, this one takes the whole
                // remainder and ends the row.
                if (firstDefaultWeight + secondDefaultWeight > remainingWeight)
                    layoutWeight = remainingWeight;
                else
                    layoutWeight = firstDefaultWeight;
            }
            
            String keyword = keywords.get (0);
            // The rank is the keyword's place in the full list, which picks its colour; indexOf
            // returns the first match, so duplicate keywords share a rank.
            int index = mHotTrend.indexOf (keyword);
            RoundedCornerTextView textView = new RoundedCornerTextView (mContext, keyword, index);       
            textView.setOnClickListener(mKeywordClickListener);
            LinearLayout.LayoutParams layoutParams = 
                    new LinearLayout.LayoutParams (0, LayoutParams.WRAP_CONTENT);
            layoutParams.weight = layoutWeight;
            row.addView (textView, layoutParams);
            remainingWeight -= layoutWeight;
            keywords.remove (0);
        }
    }
    
    private int getDefaultLayoutWeight (String keyword)
    {
        if (isKeywordShort (keyword))
            return 1;
        else
            return 2;
    }
    
    private boolean isKeywordShort (String keyword)
    {
        // Counts bytes in the default charset, not characters, so non-ASCII keywords count as
        // longer than they look.
        int byteLength = keyword.getBytes ().length;
        if (byteLength < SHORT_WORD_LENGTH)
            return true;
        else
            return false;
    }
    
    private void setButtonColor ()
    {
        
    }
    public boolean onTouch (View v, MotionEvent event)
    {
        return false;
    }
    
    /**
     * Returns false so touches always reach the chips and their click listeners.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case (MotionEvent.ACTION_DOWN):
                hideIME();
                break;
        }
        return false;
    }
    
    private void hideIME ()
    {
    }
    
    
    /**
     * True for a missing list as well as an empty one.
     */
    public boolean isEmpty ()
    {
        if (mHotTrend == null || mHotTrend.size () <=0)
            return true;
        else
            return false;
    }
    
    
}
