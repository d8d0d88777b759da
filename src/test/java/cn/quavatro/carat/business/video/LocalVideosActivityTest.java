/*
 * Checks the local video picker against media rows added through TestMedia. The grid opened from
 * the launch screen lists only supported formats, refuses clips outside the allowed length, and
 * returns the picked video with its cover path to the caller. A second test binds one cell to two
 * videos in a row and reads which image the cell ends up requesting. A third renders the grid with
 * native graphics and checks the divider colour.
 */
package cn.quavatro.carat.business.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.quavatro.carat.R;
import cn.quavatro.carat.TestMedia;
import cn.quavatro.carat.business.video.activity.LocalVideosActivity;
import cn.quavatro.carat.business.video.entity.LocalVideo;
import cn.quavatro.carat.business.view.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static cn.quavatro.carat.Idle.click;
import static cn.quavatro.carat.Idle.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local video grid from the launch screen; only mp4/3gp/mov/flv listed, 3-30 s pickable; covers per cell. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideosActivityTest {

    @Test
    public void listsSupportedVideosAndPicksOneWithinRange() {
        TestMedia.install();
        // Three rows: a 2 s mp4 that is too short, a 10 s avi of an unlisted type and a 10 s mp4,
        // so two cells are expected, short.mp4 at position 0 and clip.mp4 at 1.
        TestMedia.addVideo("/sdcard/DCIM/short.mp4", "video/mp4", 2000, 640, 360);
        TestMedia.addVideo("/sdcard/DCIM/clip.avi", "video/avi", 10000, 640, 360);
        TestMedia.addVideo("/sdcard/DCIM/clip.mp4", "video/mp4", 10000, 640, 360);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        click(launch.findViewById(R.id.local_video_btn));
        ShadowActivity.IntentForResult request = shadowOf(launch).getNextStartedActivityForResult();
        assertEquals(LocalVideosActivity.class.getName(), request.intent.getComponent().getClassName());
        final LocalVideosActivity videos = Robolectric.buildActivity(LocalVideosActivity.class, request.intent).setup().get();
        final RecyclerView grid = (RecyclerView) videos.findViewById(R.id.recycler_video);
        // Both the adapter count and the attached child views are awaited, because the list fills
        // asynchronously and cells exist only after layout.
        until(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);

        View shortOne = grid.findViewHolderForAdapterPosition(0).itemView;
        // The too-short clip shows its much_duration marker, and tapping it leaves the activity
        // open.
        assertEquals(View.VISIBLE, shortOne.findViewById(R.id.much_duration).getVisibility());
        click(shortOne.findViewById(R.id.video_pre_img));
        assertFalse(videos.isFinishing());

        // Tapping the 10 s clip finishes with a result whose LocalVideo has the path and a cover
        // path made by appending _.jpg to it.
        click(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_pre_img));
        assertTrue(videos.isFinishing());
        Intent data = shadowOf(videos).getResultIntent();
        LocalVideo picked = (LocalVideo) data.getSerializableExtra(LocalVideosActivity.SELECT_RESULT_KEY);
        assertEquals("/sdcard/DCIM/clip.mp4", picked.getPath());
        assertEquals("/sdcard/DCIM/clip.mp4_.jpg", picked.getCover());
        shadowOf(launch).receiveResult(request.intent, Activity.RESULT_OK, data);
        // The launch screen logs the picked video's path.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("gao");
        assertEquals("localVideo:path=/sdcard/DCIM/clip.mp4", logs.get(logs.size() - 1).msg);
    }

    /** A cell bound again before its cover is made shows only the cover of the video it now holds. */
    @Test
    public void reboundCellKeepsItsOwnCover() throws Exception {
        TestMedia.install();
        Context context = RuntimeEnvironment.getApplication();
        // Each video gets a cover named path + _.jpg, made by renaming a small coloured image, so
        // both cells find an existing cover when first bound.
        File first = new File(TestMedia.addVideoFile(context, "Camera", 10000, Color.RED, 64, 64) + "_.jpg");
        File second = new File(TestMedia.addVideoFile(context, "Camera", 10000, Color.BLUE, 64, 64) + "_.jpg");
        TestMedia.addImage(context, "Covers", Color.RED, 8, 8).renameTo(first);
        TestMedia.addImage(context, "Covers", Color.BLUE, 8, 8).renameTo(second);
        LocalVideosActivity videos = Robolectric.buildActivity(LocalVideosActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) videos.findViewById(R.id.recycler_video);
        until(() -> grid.getChildCount() == 2);

        // The second cell is bound to the first video, whose cover is gone, and back at once.
        first.delete();
        // Binding position 0 and then 1 in a row starts a load for the first video, whose cover is
        // now missing, just before the load for the second.
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(1);
        grid.getAdapter().bindViewHolder(cell, 0);
        grid.getAdapter().bindViewHolder(cell, 1);
        // Alternates idling the main looper and sleeping, about one second in all, so background
        // image work can finish and post its results.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Object request = cell.itemView.findViewById(R.id.video_pre_img).getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals("file://" + second.getAbsolutePath(), model.get(request));
    }

    /** The grid's dividers: a strip as wide as the spacing, in the divider colour, between two cells. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dividersAreDrawnBetweenCells() {
        TestMedia.install();
        TestMedia.addVideo("/sdcard/DCIM/a.mp4", "video/mp4", 10000, 640, 360);
        TestMedia.addVideo("/sdcard/DCIM/b.mp4", "video/mp4", 10000, 640, 360);
        LocalVideosActivity videos = Robolectric.buildActivity(LocalVideosActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) videos.findViewById(R.id.recycler_video);
        until(() -> grid.getChildCount() == 2);
        // Draws the laid-out grid into an ARGB bitmap; the NATIVE graphics mode makes the drawn
        // pixels real.
        Bitmap shot = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(shot));
        View first = grid.getChildAt(0);
        // The pixel at the first cell's right edge, 5 px below its top, lies in the gap before the
        // next cell and must have the divider colour.
        assertEquals(videos.getResources().getColor(R.color.inke_color_429), shot.getPixel(first.getRight(), first.getTop() + 5));
    }
}
