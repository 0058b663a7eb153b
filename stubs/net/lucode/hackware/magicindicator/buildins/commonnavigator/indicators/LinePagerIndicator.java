/*
 * Draws a 3dp bar under the title last given to onPageSelected.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * Stand-in for MagicIndicator's LinePagerIndicator: a rounded line under the selected title, as
 * wide as its text less the x offset at each end (MODE_WRAP_CONTENT) or as the whole title.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_WRAP_CONTENT = 1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLine = new RectF();
    private int mMode;
    private float mXOffset;
    private float mRoundRadius;
    private TextView mTitle;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setXOffset(float xOffset) {
        mXOffset = xOffset;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    /**
     * Only the first colour is used here; the library picks one per page and blends them while
     * scrolling.
     */
    public void setColors(int... colors) {
        mPaint.setColor(colors[0]);
    }

    @Override
    public void onPageSelected(TextView title) {
        mTitle = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitle == null)
            return;
        float left = mTitle.getLeft();
        float right = mTitle.getRight();
        if (mMode == MODE_WRAP_CONTENT) {
            float half = mTitle.getPaint().measureText(mTitle.getText().toString()) / 2 - mXOffset;
            left = (left + right) / 2 - half;
            right = left + 2 * half;
        }
        float height = 3 * getResources().getDisplayMetrics().density;
        mLine.set(left, getHeight() - height, right, getHeight());
        canvas.drawRoundRect(mLine, mRoundRadius, mRoundRadius, mPaint);
    }
}
