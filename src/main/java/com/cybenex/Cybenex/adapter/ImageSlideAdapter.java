/*
 * Shows a product's images as swipeable pages, one ImageView per entry of the product's image URL
 * array. The pager asks getCount for the number of pages, and instantiateItem builds a view,
 * attaches it and returns it as the page key. isViewFromObject matches that key by identity, and
 * destroyItem detaches it again. Every image loads through the shared Universal Image Loader
 * instance with the one options object built in the constructor.
 */
package com.cybenex.Cybenex.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybenex.Cybenex.Activity_Fotos;
import com.cybenex.Cybenex.R;
import com.cybenex.Cybenex.clases.Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Una página por cada imagen del producto, cargada con Universal Image Loader
 */
public class ImageSlideAdapter extends PagerAdapter {

    private FragmentActivity activity;
    private Product product;
    private DisplayImageOptions options;

    public ImageSlideAdapter(FragmentActivity activity, Product product, Activity_Fotos homeFragment) {
        this.activity = activity;
        this.product = product;
        // Built once and reused for every page. Images are cached in memory and on disk, a loading
        // drawable shows while they load, and no_image replaces an empty or failed URL.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .showImageOnLoading(R.drawable.loading)
                .build();
    }

    @Override
    public int getCount() {
        // Needs a non-null image array; a product with three URLs gives three pages, numbered 0 to
        // 2.
        return product.getImagenUrl().length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(product.getImagenUrl()[position], imageView, options);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
