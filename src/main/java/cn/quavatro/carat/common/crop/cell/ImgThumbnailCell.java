/*
 * Grid cell that shows one PhotoInfo as a thumbnail, sized from the static thumbnailWidth and
 * thumbnailHeight and filled asynchronously by ImageLoader.
 */
package cn.quavatro.carat.common.crop.cell;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.carat.R;
import cn.quavatro.carat.common.crop.entity.PhotoInfo;
import cn.quavatro.carat.common.crop.image.ImageLoader;

import com.quavatro.ingkee.base.ui.listview.cell.BindableCell;
import com.quavatro.ingkee.base.ui.view.CustomBaseViewRelative;

/**
 * 本地图片缩略图展示Cell
 */
public class ImgThumbnailCell extends CustomBaseViewRelative implements BindableCell {

    /**
     * Shared by all cells and read in initView, so both values must be set before any cell is
     * constructed.
     */
    public static int thumbnailWidth;
    public static int thumbnailHeight;

    private ImageView thumbnailView;

    public ImgThumbnailCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_user_photo;
    }

    @Override
    protected void initView() {
        thumbnailView = (ImageView) findViewById(R.id.img_photo_thumbnail);
        ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
        layoutParams.width = thumbnailWidth;
        layoutParams.height = thumbnailHeight;
    }

    @Override
    public void bind(Object object, int position) {
        PhotoInfo info = (PhotoInfo) object;
        // Calling display here also records a new path for this view and drops its queued request,
        // so an older photo load cannot overwrite the camera icon.
        if (info.isTakePicture) {
            thumbnailView.setImageResource(R.drawable.global_photo_camera);
            ImageLoader.getInstance().display("default", thumbnailWidth, thumbnailHeight, thumbnailView);
        } else {
            // The placeholder stays until ImageLoader sets the bitmap, which happens at once on a
            // cache hit.
            thumbnailView.setImageResource(R.drawable.default_pic_s);
            ImageLoader.getInstance().display(info.path, thumbnailWidth, thumbnailHeight, thumbnailView);
        }
    }
}
