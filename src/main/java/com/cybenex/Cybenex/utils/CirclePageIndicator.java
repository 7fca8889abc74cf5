/*
 * Paints page dots for a ViewPager and keeps the filled dot on the selected page. setViewPager
 * makes this view the pager's page-change listener, so onPageSelected can store the page and
 * redraw. Each callback is also passed on to the optional listener given through
 * setOnPageChangeListener. The dot count comes from the pager's adapter on every measure and draw,
 * and notifyDataSetChanged re-runs both after that count changes.
 */
package com.cybenex.Cybenex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.cybenex.Cybenex.R;

/**
 * Dibuja un círculo por cada página del ViewPager, relleno el de la página actual, y sigue al
 * ViewPager al cambiar de página.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint paintPagina = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintActual = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radio;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radio = 4 * getResources().getDisplayMetrics().density;
		paintPagina.setStyle(Paint.Style.STROKE);
		paintPagina.setColor(getResources().getColor(R.color.azulCybenex));
		paintActual.setColor(getResources().getColor(R.color.naranjaCybenex));
	}

	private int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// Los círculos van centrados, separados por un radio
		float paso = 3 * radio;
		// Centres the row. With 3 dots, radius 8 and width 65, the step is 24 and the first centre
		// is (65 - 48) / 2 = 8.5, which puts the centres at 8.5, 32.5 and 56.5.
		float x = (getWidth() - paso * (count - 1)) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * paso, y, radio, i == mCurrentPage ? paintActual : paintPagina);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Each dot takes one diameter, with one radius of gap between dots. Three dots of radius 8
		// need 48 + 16 = 64 px plus padding, and the +1 makes up for the truncation to int.
		int ancho = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radio + (count - 1) * radio) + 1;
		int alto = (int) (getPaddingTop() + getPaddingBottom() + 2 * radio) + 1;
		setMeasuredDimension(resolveSize(ancho, widthMeasureSpec), resolveSize(alto, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		mViewPager = view;
		// Replaces any listener the pager had; other code that needs page events should register
		// through setOnPageChangeListener here, which forwards them.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Requires setViewPager first, since it calls the pager directly.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
