/*
 * Draws a circular progress ring with three layers: a full-circle track, a progress arc swept
 * clockwise from the top by `angle` degrees, and centred text showing either a percentage or a
 * fixed glyph. `onDraw` recomputes all geometry from the current size and padding into the reused
 * `padding` and `arcRect` objects. A single shared `paint` is reconfigured with new style, width
 * and colour before each of the three drawing steps. `setProgress` converts a count into degrees
 * and, like the colour and width setters, requests a redraw.
 */
package edu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ArcView extends View {
    public float angle;                                    //当前进度
    public float maxAngle;                                 //总进度
    public int trackWidth;                                 //外部轨迹宽度
    public int progressWidth;                              //进度的宽度
    public int maxValue;                                   //值得总长度
    public boolean showPercent;                            //是否显示百分比
    public int trackColor;                                 //外部轨迹的颜色
    public int progressColor;                              //进度的颜色
    public int textColor;                                  //中间字的颜色

    //以下是画布相关属性
    public int canvasWidth;                                //画布宽度
    public int canvasHeight;                               //画布高度
    public Rect padding;                                   //画布的内边距
    public RectF arcRect;                                  //弧形的矩形区域
    public final Paint paint;                              //画笔对象

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvasWidth = getWidth();//得到控件的宽度和高度，单位：像素
        this.canvasHeight = getHeight();

        this.padding.left = getPaddingLeft();//控件的边界
        this.padding.right = getPaddingRight();
        this.padding.top = getPaddingTop();
        this.padding.bottom = getPaddingBottom();

        // Side of the largest square that fits inside the padding, anchored at the top-left
        // padding corner; e.g. a 300x200 view with padding 10 on every side gives min(280, 180) =
        // 180.
        int size = Math.min(this.canvasWidth - this.padding.left - this.padding.right, this.canvasHeight - this.padding.top - this.padding.bottom);//获得矩形框的大小，可用距离和最小的宽高

        // Inset the arc bounds by half the progress stroke so the stroke stays inside the square.
        // Example: size=100, progressWidth=3 gives bounds 1.5..98.5.
        float inset = this.progressWidth / 2.0F;
        this.arcRect.set(this.padding.left+inset, this.padding.top+inset, this.padding.left+size-inset, this.padding.top+size-inset);//矩形框
        // Offset of the ring's centre from the padding origin, used for both the circle centre and
        // the text baseline.
        float halfSize = size/2.0F;//半径

        //绘制外部轨迹
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.trackColor);
        this.paint.setStrokeWidth(this.trackWidth);
        // Radius halfSize-inset matches the arc's radius, so the track sits under the progress stroke; the
        // track stroke width does not change the inset.
        canvas.drawCircle(this.padding.left + halfSize, this.padding.top + halfSize, (halfSize - inset), this.paint);

        //判断要不要画进度
        if (this.angle>0.0F) {
            this.paint.setColor(this.progressColor);
            this.paint.setStrokeWidth(this.progressWidth);
            this.paint.setStrokeCap(Paint.Cap.BUTT);
            // Start angle -90 is twelve o'clock and a positive sweep runs clockwise;
            // useCenter=false draws only the curve with no lines to the centre, and the BUTT cap
            // makes the stroke end exactly at the swept angle.
            canvas.drawArc(this.arcRect, -90.0F, this.angle, false, this.paint);
        }

        //开始画字
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setStrokeWidth(0.0F);
        this.paint.setColor(this.textColor);
        // Horizontal centre of the whole view width, used with CENTER alignment.
        int ix = getWidth()/2;
        if (this.showPercent) {
            //显示百分比
            this.paint.setTextSize(Math.min(this.canvasWidth, this.canvasHeight)/5.0F);
            float descent = this.paint.descent();
            float ascent = this.paint.ascent();
            // Ascent is negative, so subtracting half of (ascent + descent) moves the baseline
            // down to centre the glyphs vertically; e.g. ascent -37 and descent 10 put the
            // baseline 13.5 px below the centre before the int cast.
            int iy = (int) (halfSize+padding.top - (ascent + descent) / 2.0F);
            // Truncated share of maxValue: angle 90 with maxValue 100 and maxAngle 360 gives 25,
            // shown as "25%".
            canvas.drawText((int)(this.angle*this.maxValue/this.maxAngle)+"%",ix,iy,this.paint);
        }else{
            // 16 sp converted to pixels with the display metrics, so the glyph follows the
            // device's font scale rather than the view size.
            float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0F, super.getContext().getResources().getDisplayMetrics());
            this.paint.setTextSize(fontSize);
            float descent = this.paint.descent();
            float ascent = this.paint.ascent();
            int iy = (int) (halfSize+padding.top - (ascent + descent) / 2.0F);
            canvas.drawText("✍",ix,iy,this.paint);
        }
    }

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults: no progress, a 360-degree full range, a 1 px track, a 3 px progress stroke, a
     * value range of 100, and the glyph instead of a percentage.
     */
    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.angle = 0.0F;
        this.maxAngle = 360.0F;
        this.trackWidth = 1;
        this.progressWidth = 3;
        this.maxValue = 100;
        this.showPercent = false;

        this.trackColor = -10066330;
        this.progressColor = -16737793;
        this.textColor = -1728013825;
        this.padding = new Rect();
        this.arcRect = new RectF();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Stores the angle without calling invalidate, so the change appears only on the next draw.
     */
    public void setAngle(int angle) {
        this.angle = angle;
    }

    /**
     * Maps progress out of total onto 0..360 degrees; total==0 is shown as a full ring. Example:
     * progress=3, total=12 gives 90.
     */
    public void setProgress(int progress, int total) {
        this.angle = total!=0 ? progress*360.0F/total : 360.0F;
        invalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setProgressWidth(int width) {
        // The width also sets the inset of the arc and track radius in onDraw.
        this.progressWidth = width;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }
}
