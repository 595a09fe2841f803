// Small working replacement of the wave view library (waveview.library, not on any reachable
// registry): a view filled to half its height with two sine waves, the behind one a quarter wave
// ahead of the front one, shifted sideways by waveShiftRatio.
package waveview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a one-period sine wave across the width, sampled every 4 pixels around half the height
 * with an amplitude of 5% of the height and filled down to the bottom edge. The behind wave,
 * offset by a quarter period, is drawn first, then the front wave. In CIRCLE mode both are clipped
 * to the inscribed circle. A border stroke goes on afterwards, inset by half its width. A
 * zero-sized view draws nothing.
 */
public class WaveView extends View {
    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    private ShapeType shapeType = ShapeType.CIRCLE;
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path clip = new Path();
    private float waveShiftRatio;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        setWaveColor(0x28FFFFFF, 0x3CFFFFFF);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindPaint.setColor(behindWaveColor);
        frontPaint.setColor(frontWaveColor);
        invalidate();
    }

    /** Moves the waves sideways; 1 is one whole wave length. WaveHelper animates it. */
    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        canvas.save();
        if (shapeType == ShapeType.CIRCLE) {
            clip.reset();
            clip.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        drawWave(canvas, behindPaint, waveShiftRatio + 0.25f);
        drawWave(canvas, frontPaint, waveShiftRatio);
        canvas.restore();
        float border = borderPaint.getStrokeWidth();
        if (border > 0) {
            if (shapeType == ShapeType.CIRCLE) {
                canvas.drawCircle(width / 2f, height / 2f, (Math.min(width, height) - border) / 2f,
                        borderPaint);
            } else {
                canvas.drawRect(border / 2, border / 2, width - border / 2, height - border / 2,
                        borderPaint);
            }
        }
    }

    private void drawWave(Canvas canvas, Paint paint, float shift) {
        int width = getWidth();
        int height = getHeight();
        float level = height / 2f;
        float amplitude = height * 0.05f;
        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            double angle = 2 * Math.PI * ((double) x / width + shift);
            path.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
