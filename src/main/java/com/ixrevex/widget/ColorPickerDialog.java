/*
 * Custom view that draws a swatch of the current color above a fixed four-column grid of twelve
 * preset colors, and lets a tap pick one of them. Everything uses one 48dp square cell: onMeasure
 * sizes the view from it, onDraw paints the cells, and onTouchEvent inverts the same math. A pick
 * updates color, notifies the listener and redraws.
 */
package com.ixrevex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色控件（放在 SettingFont 的对话框里）：上面一条显示当前颜色，下面是色块，点哪块选哪种颜色。
 */
public class ColorPickerDialog extends View {

    private static final int[] COLORS = {
            0xff000000, 0xff3a3529, 0xff313531, 0xff3f3933,
            0xff7a3343, 0xff92a4a6, 0xff949294, 0xffffffff,
            0xff8b0000, 0xff00008b, 0xff006400, 0xff8b4513};
    private static final int COLUMNS = 4;

    private OnColorChangedListener listener;
    private int color;
    private int cell;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int color) {
        super(context);
        this.listener = listener;
        this.color = color;
        // 48dp converted to pixels; all sizing, drawing and hit-testing derive from this value.
        cell = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 12 colors over 4 columns gives 3 rows, and one more row holds the current-color swatch.
        // At density 2 the view is therefore 384x384 px.
        int rows = COLORS.length / COLUMNS;
        setMeasuredDimension(cell * COLUMNS, cell * (rows + 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 当前颜色
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(4, 4, cell * COLUMNS - 4, cell - 4, paint);
        for (int i = 0; i < COLORS.length; i++) {
            int left = i % COLUMNS * cell;
            // Grid rows start one cell down, below the swatch row.
            int top = (i / COLUMNS + 1) * cell;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[i]);
            canvas.drawRect(left + 4, top + 4, left + cell - 4, top + cell - 4, paint);
            paint.setStyle(Paint.Style.STROKE);
            // The outline is orange on the cell that matches the current color and grey on every
            // other cell.
            paint.setColor(COLORS[i] == color ? 0xffff6600 : 0xffcccccc);
            canvas.drawRect(left + 2, top + 2, left + cell - 2, top + cell - 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = (int) (event.getX() / cell);
            // Subtracting one maps the swatch row to -1, which the check below rejects. For
            // example, a tap at (100, 150) with 96 px cells gives col 1, row 0 and color index 1.
            int row = (int) (event.getY() / cell) - 1;
            int i = row * COLUMNS + col;
            // Rejects the swatch row and any position past the last column or the last color.
            if (row >= 0 && col < COLUMNS && i < COLORS.length) {
                color = COLORS[i];
                if (listener != null) {
                    listener.colorChanged(color);
                }
                invalidate();
            }
        }
        // Returns true for every event, including ACTION_DOWN, so the gesture's ACTION_UP is
        // delivered here.
        return true;
    }

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }
}
