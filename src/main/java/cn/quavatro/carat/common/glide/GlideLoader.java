package cn.quavatro.carat.common.glide;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading over Glide.
 */
public final class GlideLoader {

    private GlideLoader() {
    }

    /**
     * Loads the url into the view as it is; a null or empty url leaves the view unchanged.
     */
    public static void load(ImageView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(view.getContext()).load(url).into(view);
    }

    /**
     * Loads a local or remote image center-cropped to fill the view, as grid thumbnails show.
     */
    public static void loadImage(ImageView view, String path) {
        if (view == null || TextUtils.isEmpty(path)) {
            return;
        }
        Glide.with(view.getContext()).load(path).centerCrop().into(view);
    }
}
