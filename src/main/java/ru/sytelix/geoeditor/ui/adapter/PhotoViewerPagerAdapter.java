/*
 * Pages through a list of photos, each page a zoomable SubsamplingScaleImageView loaded from that
 * photo's image path. The page's root view is itself returned as the page key. That is why
 * isViewFromObject can compare by identity and destroyItem can remove the key directly.
 */
package ru.sytelix.geoeditor.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;

import ru.sytelix.geoeditor.R;
import ru.sytelix.geoeditor.content.Photo;

public class PhotoViewerPagerAdapter extends PagerAdapter {

    @NonNull
    private LayoutInflater mLayoutInflater;
    @NonNull
    private ArrayList<Photo> mPhotos;

    public PhotoViewerPagerAdapter(@NonNull Context context, @NonNull ArrayList<Photo> photos) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPhotos = photos;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater
                .inflate(R.layout.photo_pager_item, container, false);

        Log.d("ImageUtils", "instantiateItem " + position);

        final SubsamplingScaleImageView imageView = itemView.findViewById(R.id.photo);
        // Rotates the image according to its EXIF orientation tag, so photos appear upright
        // whichever way they were stored.
        imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        imageView.setImage(ImageSource.uri(mPhotos.get(position).getImagePath()));
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of photo_pager_item to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
