package com.talvenix.mss.platform.plugin.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3x3 gesture pattern drawn by touch; cells are numbered 0-8 row by row. A pattern of fewer than
 * four cells is refused with onError(true). Without a saved pattern (setMd5Pwd) the view sets a new
 * one: the second drawing must equal the first, else onError(false). With a saved pattern it
 * unlocks: a drawing whose GestureUtil.indexs2String equals it completes, a miss counts down
 * getErrorTimes and calls onError(false).
 */
public class GestureView extends View {
	private static final int MIN_POINTS = 4;
	private final Point[] points = new Point[9];
	private final List<Integer> current = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private int[] first;
	private String md5Pwd;
	private int errorTimes = 5;
	private int status = 1;
	private boolean show = true;
	private OnCompleteListener onCompleteListener;

	public interface OnCompleteListener {
		void onComplete(int[] indexs);

		void onError(boolean tooShort);
	}

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMd5Pwd(String md5Pwd) {
		this.md5Pwd = md5Pwd;
	}

	public void setErrorTimes(int errorTimes) {
		this.errorTimes = errorTimes;
	}

	public int getErrorTimes() {
		return errorTimes;
	}

	/**
	 * 1 draws the chosen cells in the normal colour, any other value in the error colour.
	 */
	public void setStatus(int status) {
		this.status = status;
		invalidate();
	}

	/**
	 * Whether the track between the chosen cells is drawn.
	 */
	public void setShow(boolean show) {
		this.show = show;
		invalidate();
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	/**
	 * Clears the drawing, and in set mode the first drawing too.
	 */
	public void clearCurrent() {
		current.clear();
		first = null;
		invalidate();
	}

	public int[] getmIndexs() {
		int[] indexs = new int[current.size()];
		for (int i = 0; i < indexs.length; i++) {
			indexs[i] = current.get(i);
		}
		return indexs;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float cell = Math.min(w, h) / 3f;
		radius = cell * 0.3f;
		for (int i = 0; i < 9; i++) {
			points[i] = new Point(cell * (i % 3) + cell / 2, cell * (i / 3) + cell / 2);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (points[0] == null) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				current.clear();
				choose(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				choose(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				choose(event.getX(), event.getY());
				finish();
				break;
		}
		invalidate();
		return true;
	}

	private void choose(float x, float y) {
		for (int i = 0; i < 9; i++) {
			if (!current.contains(i) && GestureUtil.checkInRound(points[i].x, points[i].y, radius, x, y)) {
				current.add(i);
			}
		}
	}

	private void finish() {
		if (current.isEmpty() || onCompleteListener == null) {
			return;
		}
		int[] indexs = getmIndexs();
		if (indexs.length < MIN_POINTS) {
			onCompleteListener.onError(true);
		} else if (md5Pwd != null) {
			if (md5Pwd.equals(GestureUtil.indexs2String(indexs))) {
				onCompleteListener.onComplete(indexs);
			} else {
				errorTimes--;
				onCompleteListener.onError(false);
			}
		} else if (first == null) {
			first = indexs;
			onCompleteListener.onComplete(indexs);
		} else if (Arrays.equals(first, indexs)) {
			onCompleteListener.onComplete(indexs);
		} else {
			onCompleteListener.onError(false);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (points[0] == null) {
			return;
		}
		int chosenColor = status == 1 ? Color.parseColor("#8D5A2B") : Color.RED;
		paint.setStrokeWidth(radius / 6);
		if (show) {
			paint.setColor(chosenColor);
			for (int i = 1; i < current.size(); i++) {
				Point from = points[current.get(i - 1)];
				Point to = points[current.get(i)];
				canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			}
		}
		for (int i = 0; i < 9; i++) {
			paint.setColor(current.contains(i) ? chosenColor : Color.parseColor("#D6D6D6"));
			paint.setStyle(current.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(points[i].x, points[i].y, radius, paint);
		}
	}
}
