package com.garmerex.storm.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.model.property.ImageProperty;

import java.util.ArrayList;

/**
 * An image view that loads the rendition of an image list that fits it, and hides when there is
 * none.
 */
public class ImageView extends android.widget.ImageView {
    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void populate(ArrayList<ImageProperty> images) {
        int width = getWidth() > 0 ? getWidth() : (int) (48 * getResources().getDisplayMetrics().density);
        String src = ImageHelper.getImageSrc(images, width, width);
        if (src == null) {
            setImageDrawable(null);
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        UiSettings.getInstance().getImageLoader().displayImage(src, this);
    }
}
