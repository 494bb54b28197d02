/*
 * Collects all finger strokes in one Path. A touch down starts a new subpath, each move adds a
 * straight segment, and every event invalidates so onDraw repaints the whole path. delete empties
 * the path, and getBitmap renders the current strokes into a new bitmap.
 */
package com.example.omar.entregas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vista donde se dibuja con el dedo, para la firma de quien recibe.
 */
public class SimpleDrawingView extends View {

    private final Paint paint = new Paint();
    private final Path path = new Path();

    public SimpleDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions, such as up or cancel, add nothing; returning true keeps the view
        // receiving the rest of each gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Borra los trazos.
     */
    public void delete() {
        path.reset();
        invalidate();
    }

    /**
     * Lo dibujado, sobre fondo blanco, del tamaño de la vista.
     */
    public Bitmap getBitmap() {
        // Needs a laid-out view: createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // draw runs the background and onDraw onto the white canvas.
        draw(canvas);
        return bitmap;
    }
}
