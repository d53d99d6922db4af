package com.fenvelio.vidyoads.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A sticker laid over the video preview. Its image is drawn at its own size and follows a drag
 * that starts on it. While in edit, a frame is drawn around it; out of edit it shows the image
 * alone.
 */
public class StickerView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint();
    private boolean inEdit = true;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    private RectF stickerRect() {
        RectF rect = new RectF();
        if (getDrawable() != null) {
            rect.set(getDrawable().getBounds());
            matrix.mapRect(rect);
        }
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inEdit) {
            canvas.drawRect(stickerRect(), framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!stickerRect().contains(event.getX(), event.getY())) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                setImageMatrix(matrix);
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
