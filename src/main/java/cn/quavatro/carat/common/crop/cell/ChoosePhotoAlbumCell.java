/*
 * Renders one PhotoAlbum as a list row: cover loaded by GlideLoader from the album's path, its
 * name, its photo count followed by "张", and a check mark that is visible only when isChosen is
 * set. initView must have looked up the four child views before bind uses them.
 */
package cn.quavatro.carat.common.crop.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavatro.carat.R;
import cn.quavatro.carat.common.crop.entity.PhotoAlbum;
import cn.quavatro.carat.common.glide.GlideLoader;

import com.quavatro.ingkee.base.ui.listview.cell.BindableCell;
import com.quavatro.ingkee.base.ui.view.CustomBaseViewRelative;

/**
 * 选择相册列表Cell
 */
public class ChoosePhotoAlbumCell extends CustomBaseViewRelative implements BindableCell<PhotoAlbum> {

    private ImageView albumImage;
    private TextView albumName;
    private TextView albumSize;
    private ImageView chosenImage;

    public ChoosePhotoAlbumCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_choose_photoalbum;
    }

    @Override
    protected void initView() {
        albumImage = (ImageView) findViewById(R.id.img_album);
        albumName = (TextView) findViewById(R.id.txt_album_name);
        albumSize = (TextView) findViewById(R.id.txt_album_size);
        chosenImage = (ImageView) findViewById(R.id.img_chosen);
    }

    @Override
    public void bind(PhotoAlbum album, int position) {
        // The placeholder is set first so a reused row does not keep the previous album's cover
        // while the new one loads.
        albumImage.setImageResource(R.drawable.default_pic_s);
        GlideLoader.loadImage(albumImage, album.path);
        albumName.setText(album.name);
        albumSize.setText(album.count + "张");
        // Visibility is set on every bind, so a reused row never carries over another album's
        // chosen mark.
        chosenImage.setVisibility(album.isChosen ? View.VISIBLE : View.GONE);

    }
}
