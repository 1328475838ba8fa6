/*
 * Draws one marker of a tree outline: a circle sized by depth that is filled, or outlined with a
 * minus or a plus depending on icon. It adds vertical connector lines to the node above and to the
 * next sibling below. Callers set level, icon and lastSibling through the setters before drawing,
 * and setLevel turns a depth into an index into iconRadii.
 */
package edu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.beikaobaodian.cehui_53.R;

public class TreeNode extends View {
    public int level;
    public int icon;
    public boolean lastSibling;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Radii in pixels for indexes 0 to 3, filled from dp values at construction, so level must
     * stay within 0 to 3 whenever onDraw runs.
     */
    public int[] iconRadii = new int[4];

    public TreeNode(Context context) {
        super(context);
        initDimensions();
    }

    public TreeNode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public TreeNode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
    }

    public final void initDimensions() {
        Resources resources = getContext().getResources();
        Paint paint = this.paint;
        paint.setStrokeWidth(3);
        paint.setColor(resources.getColor(R.color.k));

        float density = resources.getDisplayMetrics().density;
        // dp becomes px with truncation: at density 1.5, 6.5 dp is 9.75 and is stored as 9.
        iconRadii[0] = (int) (6.5f * density);
        iconRadii[1] = (int) (5 * density);
        iconRadii[2] = (int) (3.5f * density);
        iconRadii[3] = (int) (3 * density);
    }

    public final int getIcon() {
        return icon;
    }

    public final boolean getLastSibling() {
        return lastSibling;
    }

    public final int getLevel() {
        return level;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;
        int centerX = paddingLeft + width / 2;
        int centerY = paddingTop + height / 2;

        float radius = iconRadii[level];
        // The plus and minus strokes reach 60% of the radius each way, so a 10 px radius gives 6
        // px.
        int halfLine = (int) (radius * 0.6);
        // icon 0: filled circle, 1: plus, otherwise: minus
        if (icon == 0)
        {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
        else
        {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, radius, paint);
            canvas.drawLine(centerX - halfLine, centerY, centerX + halfLine, centerY, paint);
            if (icon == 1)
                canvas.drawLine(centerX, centerY - halfLine, centerX, centerY + halfLine, paint);
        }
        // The upward line stops at the circle's top edge so it does not cross the icon.
        if (level != 0) // 不是根节点
            canvas.drawLine(centerX, paddingTop, centerX, centerY - radius, paint);
        if (!lastSibling)
        {
            // draw a line from the bottom of the icon to the bottom of the rect
            canvas.drawLine(centerX, centerY + radius, centerX, height + paddingTop, paint);
        }
    }

    public final void setIcon(int icon) {
        this.icon = icon;
    }

    public final void setLastSibling(boolean lastSibling) {
        this.lastSibling = lastSibling;
    }

    public final void setLevel(int level) {
        // Depths 1 to 4 map to indexes 0 to 3, and zero, negative or above 4 fall back to 3, the
        // smallest radius; setting through here never indexes past iconRadii, e.g. setLevel(2)
        // stores 1.
        this.level = (level <= 0 || level > 4) ? 3 : level - 1;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Only an exact spec is honoured, and AT_MOST or UNSPECIFIED leave that side at 0, so the
        // view needs an exact width and height from its layout.
        int widthSize = 0;
        int widthMode = MeasureSpec.getMode(widthSpec);
        int width = MeasureSpec.getSize(widthSpec);
        switch (widthMode)
        {
            case MeasureSpec.EXACTLY:
                widthSize = width;
                break;
        }
        int heightSize = 0;
        int heightMode = MeasureSpec.getMode(heightSpec);
        int height = MeasureSpec.getSize(heightSpec);
        switch (heightMode)
        {
            case MeasureSpec.EXACTLY:
                heightSize = height;
                break;
        }
        setMeasuredDimension(widthSize, heightSize);
    }
}
