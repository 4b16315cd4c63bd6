/*
 * Draws a dial bitmap, then a needle bitmap rotated about the dial centre, then the last value as
 * text. calculateAngleOfDeviation turns a value into the needle angle and requests a redraw. The
 * angle and the value live in static fields, so every SpeedometerView on screen shows the same
 * reading.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alvalio.kstechnosoft.R;

public class SpeedometerView extends View {
    SpeedometerView speedo_obj;
    Bitmap needle = null;
    Context context;
    Bitmap speedo_meter = null;
    Paint paint_needle, paint_text,paint_text1;
    Matrix matrix_needle;
    String speedValue;

    public static float exact_angle;
    public static float maxAngle = 190,                // 190 degree value of speedometer.
            minAngle = 220,                            // 220 degree value of speedometer.
            angle_of_deviation = minAngle;                    // temporary angle value of speedometer.
    public static float maxValue =140;        // maxValue (Speed value)

    public SpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public SpeedometerView(Context context) {
        super(context);
        initializeView(context);
    }

    public SpeedometerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView(context);
    }

    private void initializeView(Context context) {
        this.context = context;
        speedo_obj = this;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        releaseImageResources();
        speedo_meter = getImage(R.drawable.vector_meter);
        needle = getImage(R.drawable.vector_niddle);
        paint_needle = new Paint();
        paint_needle.setStyle(Paint.Style.FILL);
        paint_needle.setAntiAlias(true);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "digital-7.ttf");

        paint_text = new Paint();
        paint_text.setColor(Color.WHITE);
        paint_text.setAntiAlias(true);
        paint_text.setStyle(Paint.Style.FILL_AND_STROKE);
        paint_text.setTypeface(typeface);
        paint_text.setTextSize(38);

        paint_text1 = new Paint();
        paint_text1.setColor(Color.WHITE);
        paint_text1.setAntiAlias(true);
        paint_text1.setStyle(Paint.Style.FILL_AND_STROKE);
        paint_text1.setTextSize(20);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(speedo_meter, 0, 0, null);
        Matrix matrix = new Matrix();
        float px = speedo_meter.getWidth() / 2;
        float py = speedo_meter.getHeight() / 2;
        // Shifts the needle so that the point half its width across and py minus half its width
        // down lands on the origin, rotates it about that point, then moves it to the dial centre.
        // Example: with a 300-pixel dial and a 20-pixel-wide needle, the pivot is needle point
        // (10, 140).
        matrix.postTranslate(-needle.getWidth() / 2, -py + needle.getWidth() / 2);
        matrix.postRotate(angle_of_deviation);
        matrix.postTranslate(px, py);
        canvas.drawBitmap(needle, matrix, null);

        speedValue = (int) exact_angle +"";

        // The text position uses fixed pixel offsets: 24 left of centre and the needle height
        // minus 10 below it. The text size of 38 is also in pixels, so the layout depends on the
        // bitmap sizes.
        canvas.drawText(speedValue, (speedo_meter.getWidth() / 2) - 24, (speedo_meter.getHeight() / 2) + needle.getHeight() - 10, paint_text);

    }

    public void calculateAngleOfDeviation(int value) {
       exact_angle = value;
        // The factor is (190 + 220 - 130) / 140 = 2, so the angle is 220 + 2 × value degrees. A
        // value of 0 gives 220, 70 gives 360 and 140 gives 500, which is 140 after a full turn, so
        // the needle sweeps 280 degrees.
        angle_of_deviation = minAngle + (exact_angle * (maxAngle + minAngle - 130)) / maxValue;
        // Call this on the UI thread, since it uses invalidate rather than postInvalidate.
        speedo_obj.invalidate();
    }

    //Get Image Res
    public Bitmap getImage(int id) {
        return BitmapFactory.decodeResource(getResources(), id);
    }

    /**
     * Releases Resources which is Occupied by Images.
     */
    public void releaseImageResources() {
        // This only drops the references. onDraw calls getWidth on both bitmaps, so drawing after
        // a release throws a NullPointerException.
        if (speedo_meter != null) {
            speedo_meter = null;
        }
        if (needle != null) {
            needle = null;
        }
    }

}
