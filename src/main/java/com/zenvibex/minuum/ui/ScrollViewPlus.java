package com.zenvibex.minuum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewPlus extends ScrollView {

    /**
     ScrollViewPlus
     -----
     Adds OnScrollChangedListener to ScrollView, so scroll can easily be linked with <br/>
     other classes

     **/
    IndexSelectListener scrollListener;

    public ScrollViewPlus(Context context) {
        super(context);
    }

    public ScrollViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     Set the listener that will be called when scroll changes<br/>
     **/
    public void setOnScrollChangedListener(IndexSelectListener listener) {
        scrollListener = listener;

    }

    /**
     Call listener with the distance from the visible bottom to the bottom of the last child<br/>
     ----------<br/>
     **/
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        if (scrollListener != null) {
            // Measures from the last child, so the view needs at least one child or this
            // dereferences null.
            View scrollView = getChildAt(getChildCount() - 1);

            int bottomPos = scrollView.getBottom();
            int scrollViewPos = getHeight() + getScrollY();

            // Positive while content remains below the visible area, zero at the end. Example:
            // child bottom 1200, height 800, scrollY 300 gives 100, passed to onIndexSelected as a
            // distance.
            int bottomDif = bottomPos - scrollViewPos;

            scrollListener.onIndexSelected(bottomDif);
        }
    }
}
