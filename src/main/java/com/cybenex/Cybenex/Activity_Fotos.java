/*
 * Shows the images of a Product passed in the launching Intent in a ViewPager with a circle page
 * indicator, and advances pages on a timer. runnable builds a Runnable that moves one page
 * forward, wrapping to the first after the last, and reschedules itself on handler while
 * stopSliding is false. onResume installs the adapter and starts the cycle, onPause removes
 * pending callbacks, and the touch listener stops the cycle while the user drags and restarts it
 * on release. RequestImgTask reloads the product from the extras and either fills the pager or
 * shows an alert that closes the screen.
 */
package com.cybenex.Cybenex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cybenex.Cybenex.adapter.ImageSlideAdapter;
import com.cybenex.Cybenex.clases.Product;
import com.cybenex.Cybenex.utils.CirclePageIndicator;
import com.cybenex.Cybenex.utils.PageIndicator;

import java.io.IOException;

public class Activity_Fotos extends ActionBarActivity {

	String message;
	AlertDialog alertDialog;
	FragmentActivity activity;

	TextView imgNameTxt;

	PageIndicator mIndicator;

	Product product;

	/**
	 * While true, the scheduled Runnable neither changes page nor reschedules itself.
	 */
	boolean stopSliding = false;

	private Handler handler;
	private Runnable animateViewPager;
	/**
	 * Delay between automatic page changes: 50000 ms, i.e. 50 seconds.
	 */
	private static final long ANIM_VIEWPAGER_DELAY = 50000;
	private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 50000;

	private ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_home);

		getSupportActionBar()
				.setBackgroundDrawable(
						getResources().getDrawable(R.color.azulCybenex));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		activity = this;

		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

		imgNameTxt = (TextView) findViewById(R.id.txt_image_slider);

		// The caller must put a Product under "producto"; the rest of the class dereferences
		// product without a null check here.
		product = getIntent().getParcelableExtra("producto");
		imgNameTxt.setText(product.getNombreProducto());

		mIndicator.setOnPageChangeListener(new PageChangeListener());
		mViewPager.setOnPageChangeListener(new PageChangeListener());

		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Stops the parent from taking over horizontal drags so the pager keeps them.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction()) {
				// Releasing the finger restarts the cycle with a freshly built handler and
				// Runnable, but only when the product has at least one image. A tap has no move
				// to cancel the pending change, so it is removed here before it is replaced.
				case MotionEvent.ACTION_UP:
					if (product != null
							&& product.getImagenUrl().length != 0) {
						handler.removeCallbacks(animateViewPager);
						stopSliding = false;
						runnable(product.getImagenUrl().length);
						handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
					}
					break;

				// The first move event during a drag cancels the pending page change; stopSliding
				// keeps later move events from doing it again.
				case MotionEvent.ACTION_MOVE:
					if (handler != null && stopSliding == false) {
						stopSliding = true;
						handler.removeCallbacks(animateViewPager);
					}
					break;
				}
				// Returning false lets the ViewPager still handle the touch itself.
				return false;
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Respond to the action bar's Up/Home button
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * With size 3, page 2 wraps to page 0 without animation and pages 0 and 1 advance by one with
	 * smooth scrolling; size must equal the adapter's page count.
	 */
	public void runnable(final int size) {
		handler = new Handler();
		animateViewPager = new Runnable() {
			public void run() {
				if (!stopSliding) {
					if (mViewPager.getCurrentItem() == size - 1) {
						mViewPager.setCurrentItem(0);
					} else {
						mViewPager.setCurrentItem(
								mViewPager.getCurrentItem() + 1, true);
					}
					handler.postDelayed(animateViewPager,
							ANIM_VIEWPAGER_DELAY);
				}
			}
		};
	}

	@Override
	public void onResume() {
		mViewPager.setAdapter(new ImageSlideAdapter(activity, product,
				this));
		mIndicator.setViewPager(mViewPager);
		// Each resume builds a new handler and Runnable and schedules the first change 50 s later.
		runnable(product.getImagenUrl().length);
		handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
		super.onResume();
	}

	@Override
	public void onPause() {
		if (task != null) {
			task.cancel(true);
		}

		// Removing the callback keeps the pager from changing page while the activity is paused.
		if (handler != null) {
			handler.removeCallbacks(animateViewPager);
		}

		super.onPause();
	}

	/** To show alert dialog for message */
	public void showAlertDialog(String message, final boolean finish) {
		// Not cancelable, so only the OK button closes it; with finish true it also closes the
		// activity.
		alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (finish)
							activity.finish();
					}
				});
		alertDialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
		}

	}

	RequestImgTask task;

	/**
	 * Reads the product back from the extras as a Serializable and, on the UI thread, shows either
	 * an alert or the images.
	 */
	private class RequestImgTask extends
			AsyncTask<String, Void, Product> {

		Throwable error;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Product doInBackground(String... urls) {
			product = (Product) getIntent().getExtras().getSerializable(
					"producto");

			return product;

		}

		@Override
		protected void onPostExecute(Product result) {
			super.onPostExecute(result);

			// An IOException is reported as a timeout and any other error with a generic message;
			// both alerts close the activity.
			if (error != null && error instanceof IOException) {

				message = getResources().getString(R.string.time_out);
				showAlertDialog(message, true);

			} else if (error != null) {

				message = getResources().getString(R.string.error_occured);
				showAlertDialog(message, true);

			} else {

				product = result;

				if (result != null) {

					// A product with an empty image array shows "No Images" instead of installing
					// the adapter and timer.
					if (product == null
							|| product.getImagenUrl().length == 0) {
						imgNameTxt.setText("No Images");

					} else {
						mViewPager
								.setAdapter(new ImageSlideAdapter(activity,
										product, Activity_Fotos.this));
						mIndicator.setViewPager(mViewPager);

						runnable(product.getImagenUrl().length);
						handler.postDelayed(animateViewPager,
								ANIM_VIEWPAGER_DELAY);
					}
				}

			}

		}
	}

}
