/*
 * Draws a row of filled dots as a page indicator and paints the dot at the current index in the
 * selected color. init reads colors, dot size, spacing and the starting count from XML attributes,
 * with the field values as defaults. onMeasure records the width and, like setCount, recomputes
 * startX so the row is centered horizontally. onDraw shifts the canvas to that start and to the
 * vertical middle before drawing each dot.
 */
package com.selvivo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selvivo.activity.R;

/**
 * ViewPager的页码View
 */
public class PagerPointerView extends View {
    private int selectedColor=Color.RED;
    private int unselectedColor=Color.RED;
    private float pointWidth=20;
    private float pointMargin=20;
    private float strokeWidth=5;
    private int pointCount=0;
    private int index=0;

    private Paint selectedPaint;
    private Paint unselectedPaint;

    private int startX=-1;
    private int width;

    public PagerPointerView(Context context) {
        super(context);
        init(null, 0);
    }

    public PagerPointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PagerPointerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Attributes missing from XML fall back to the field initializers, as do all of them when
        // attrs is null; recycle releases the TypedArray after reading.
        final TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.PagerPointerView,defStyle,0);
        this.selectedColor = a.getColor(R.styleable.PagerPointerView_selectedColor,selectedColor);
        this.unselectedColor= a.getColor(R.styleable.PagerPointerView_unselectedColor,unselectedColor);
        this.pointWidth=a.getDimension(R.styleable.PagerPointerView_dotSize,pointWidth);
        this.pointMargin=a.getDimension(R.styleable.PagerPointerView_dotSpacing,pointMargin);
        this.strokeWidth=a.getDimension(R.styleable.PagerPointerView_dotStroke,strokeWidth);
        this.pointCount=a.getInteger(R.styleable.PagerPointerView_visibleCount,pointCount);
        a.recycle();
        // 调色板
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(this.selectedColor);
        selectedPaint.setStyle(Paint.Style.FILL);

        unselectedPaint=new Paint();
        unselectedPaint.setAntiAlias(true);
        unselectedPaint.setColor(this.unselectedColor);
        unselectedPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width=measureWidth(widthMeasureSpec);
        setMeasuredDimension(width, measureHeight(heightMeasureSpec));
        resetStartX();
    }
    
    /**
     * 确定宽度的值
     * 
     * @param measureSpec 控件的width值
     * @return
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Wraps content unless given an exact size; three 20 px dots with 20 px gaps need 60 + 40
        // = 100 px plus horizontal padding, capped by specSize under AT_MOST.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be, specSize就是指定值
            result = specSize;
        } else {
        	// 宽度计算方式：点的宽度*N + 间距*(N-1) + 左右两边padding
            float x=pointWidth*pointCount;
            float y=0;
            //如果点大于1个才会有间距，否则只有默认留起来的空间宽度
            if(pointCount>1){
                y=pointMargin*(pointCount-1);
            }
            result = (int) (x+y+ getPaddingLeft() + getPaddingRight());
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Wrapped height is one dot diameter plus vertical padding.
            result = (int) (pointWidth +  getPaddingTop()
                    + getPaddingBottom());
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // MeasureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin to the row's left edge and the view's vertical center, so every dot is
        // drawn at y 0.
        canvas.translate(startX, getHeight() / 2);
        drawPoint(canvas);
    }

    private void drawPoint(Canvas canvas){
        // Dot centers lie pointWidth + pointMargin apart, starting half a dot in; with 20 and 20
        // they fall at 10, 50 and 90.
        for(int i=0;i<pointCount;i++){
            //实心圆的位置
            float x=pointWidth/2+i*(pointMargin);
            //实心圆之间的中心点距离
            canvas.drawCircle(x + pointWidth * i, 0, pointWidth/2, i==index?selectedPaint:unselectedPaint);
        }
    }

    /**
     * 设置点的数量
     * @param count
     */
    public void setCount(int count){
    	//页码
        this.pointCount=count;
        // The row width depends on the count, so startX is recomputed here; the measured width is
        // not recomputed.
        resetStartX();
        invalidate();
    }

    /**
     * 设置页码的位置
     * @param index
     */
    public void setIndex(int index) {
        // An index outside 0 to pointCount - 1 matches no dot, so every dot is drawn unselected.
        this.index = index;
        invalidate();
    }

    public void resetStartX(){
        // Takes half of the leftover width; a 300 px wide view holding the 100 px row above gets
        // startX 100. It uses the width stored by the last onMeasure.
        this.startX=(width - (int)(pointWidth*pointCount +pointMargin*(pointCount-1)))/2;
    }
}
