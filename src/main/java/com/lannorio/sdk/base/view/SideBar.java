/*
 * Draws the letter index as equal rows down the view and turns touches into a chosen row; the
 * chosen letter is drawn blue, sent to the listener and shown in the optional overlay text view
 * until the finger lifts.
 */
package com.lannorio.sdk.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的字母索引条，按下或滑动到某个字母时通知监听并在浮层中显示该字母
 */
public class SideBar extends View {

    public static String[] letters = {"*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * -1 means no letter is chosen; it is also the value restored on lift or cancel.
     */
    private int chosenIndex = -1;
    private Paint paint = new Paint();

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal share of the height; with 560 px and 28 letters the rows are
        // 20 px and the text 14 px.
        int height = getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setAntiAlias(true);
            paint.setTextSize(height * 0.7f);
            paint.setColor(i == chosenIndex ? Color.BLUE : Color.DKGRAY);
            float x = getWidth() / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits on each row's bottom edge.
            canvas.drawText(letters[i], x, height * (i + 1), paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Maps y to a row by proportion: y 110 on a 560 px bar gives 110/560*28 = 5.5, truncated
        // to 5, the letter E.
        int index = (int) (event.getY() / getHeight() * letters.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosenIndex = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else if (index != chosenIndex && index >= 0 && index < letters.length) {
            chosenIndex = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters[index]);
            }
            if (textView != null) {
                textView.setText(letters[index]);
                textView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Every event is consumed so the view keeps getting the moves of a gesture.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
