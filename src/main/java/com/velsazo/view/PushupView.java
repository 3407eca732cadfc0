/*
 * Draws a blue progress arc and a push-up count centered in the view. setValues stores the sweep
 * angle and the count, then invalidates, so the next onDraw paints with the new values. Before the
 * first setValues call, the defaults draw a full circle around 0.
 */
package com.velsazo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PushupView extends View {

    private int currentDegree = 360;
    private int pushCount = 0;
    private String msg = "";


    public PushupView(Context context) {
        super(context);
    }

    public PushupView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PushupView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public void setValues(int currDegree, int pushCnt, String msg) {
        currentDegree = currDegree;
        pushCount = pushCnt;
        this.msg = msg;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        // The radius is a quarter of the smaller side, so the circle takes half of it. Example: an
        // 800x600 view gets a radius of 150.
        float radius = 0.0f;
        if (width > height) {
            radius = height / 4;
        } else {
            radius = width / 4;
        }
        Path circle = new Path();
        circle.addCircle(width / 2, height / 2, radius, Path.Direction.CW);

        // curcle
        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(8);

        RectF rect = new RectF();
        mPaint.setStyle(Paint.Style.STROKE);
        rect.set(width / 2 - radius, height / 2 - radius, width / 2 + radius, height / 2 + radius);

        // Starts at 12 o'clock (-90) and sweeps by minus currentDegree, which is
        // counter-clockwise. A value of 360 closes the ring.
        canvas.drawArc(rect, -90, -1 * currentDegree, false, mPaint);


        //text
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3);
        mPaint.setTextSize(32);
        Rect txtRect = new Rect();
        mPaint.getTextBounds(Integer.toString(pushCount), 0, Integer.toString(pushCount).length(), txtRect);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // drawText takes the baseline as y. Adding half the measured text height moves the digits
        // down so they sit about centered on the circle's middle.
        int y = txtRect.height()/2;
        canvas.drawText(Integer.toString(pushCount), width / 2, (height / 2)+y, mPaint);
    }
}
