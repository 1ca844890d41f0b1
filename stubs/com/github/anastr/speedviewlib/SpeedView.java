/* Stand-in for anastr's SpeedView gauge (no registry serves the library): a plain view that keeps
   the value it is set to (-100..100 for an NPS score, not clamped) and draws it as an arc from the
   top of a half circle, with the value as text. */
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SpeedView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float speed;

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumWidth(200);
        setMinimumHeight(120);
    }

    public void setSpeedAt(float speed) {
        this.speed = speed;
        invalidate();
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), 2 * getHeight());
        float left = (getWidth() - size) / 2;
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(left, 0, left + size, size, 180, 180, true, paint);
        paint.setColor(speed < 0 ? Color.RED : Color.rgb(0, 150, 0));
        canvas.drawArc(left, 0, left + size, size, 270, 0.9f * speed, true, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size / 8);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(speed), getWidth() / 2f, size / 2 - size / 16, paint);
    }
}
