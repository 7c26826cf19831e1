/*
 * Covers the recommended videos screen and how an upload gets its video. ShowVideoActivity puts
 * the first video in a header and the rest in a grid that a pull-up extends, and each one opens
 * PlayVideoActivity with its path. Step 1's video dialog starts GetVideoActivity, which either
 * picks from the gallery or records with the camera. A gallery pick turns the chosen URI into a
 * path through the Gallery provider and refuses clips over the limit. Result code 300 carries the
 * videopath back, and video() makes a file whose length ShadowMediaMetadataRetriever reports.
 */
package com.mirevio.antique.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirevio.antique.GetVideoActivity;
import com.mirevio.antique.PlayVideoActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.ShowVideoActivity;
import com.mirevio.antique.UploadShowStep1Activity;
import com.mirevio.antique.UploadShowStep3Activity;
import com.mirevio.antique.support.Stub;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

public class ShowVideoTest extends Stub {

    @Test
    public void recommendedVideosPageAndPlay() {
        JsonArray videos = store().seed("videos").getAsJsonArray();
        ShowVideoActivity screen = Robolectric.buildActivity(ShowVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowVideoActivity.class)).setup().get();
        GridView grid = screen.findViewById(R.id.gv_showvideo);
        // The header holds video 0 and the first page fills nine grid rows with videos 1 to 9, so
        // grid row i is video i + 1.
        waitFor(() -> grid.getChildCount() == 9);
        assertEquals(field(videos, 0, "name"), text(screen.findViewById(R.id.show_index_name_one)));
        assertEquals(field(videos, 0, "column"), text(screen.findViewById(R.id.show_index_time_one)));
        assertEquals(field(videos, 1, "name"), text(grid.getChildAt(0).findViewById(R.id.show_index_name)));

        // the next page goes whole into the grid; the header keeps the first video
        Shows.pullUp(screen.findViewById(R.id.main_pull_refresh_view));
        waitFor(() -> grid.getChildCount() == videos.size() - 1);
        assertEquals(field(videos, 0, "name"), text(screen.findViewById(R.id.show_index_name_one)));
        // Grid row 9 is video 10, by that same offset.
        assertEquals(field(videos, 10, "name"), text(grid.getChildAt(9).findViewById(R.id.show_index_name)));

        screen.findViewById(R.id.show_index_img_one).performClick();
        assertEquals(field(videos, 0, "video"), Shows.started(screen, PlayVideoActivity.class).getStringExtra("path"));
        // Row 10 is video 11; its player gets both the video path and the share link.
        grid.getChildAt(10).findViewById(R.id.show_index_img).performClick();
        Intent play = Shows.started(screen, PlayVideoActivity.class);
        assertEquals(field(videos, 11, "video"), play.getStringExtra("path"));
        assertEquals(field(videos, 11, "shareurl"), play.getStringExtra("shareurl"));
    }

    @Test
    public void videoComesFromTheGalleryUpToTenSecondsOrFromTheCamera() {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        UploadShowStep1Activity step1 = Robolectric.buildActivity(UploadShowStep1Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadShowStep1Activity.class)).setup().get();
        // Item 1 of the dialog is the gallery, sent as videoCome 2.
        Intent longPick = pick(step1, 1);
        assertEquals("2", longPick.getStringExtra("videoCome"));
        GetVideoActivity tooLong = Robolectric.buildActivity(GetVideoActivity.class, longPick).setup().get();
        Intent gallery = shadowOf(tooLong).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // 11000 ms is refused with a toast, the screen finishing and RESULT_CANCELED, so step 1
        // gets no path.
        shadowOf(tooLong).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(video("long.mp4", 11000)));
        assertEquals("视频长度大于10S，请重新选择", ShadowToast.getTextOfLatestToast());
        assertTrue(tooLong.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tooLong).getResultCode());

        Intent pickAgain = pick(step1, 1);
        GetVideoActivity picked = Robolectric.buildActivity(GetVideoActivity.class, pickAgain).setup().get();
        gallery = shadowOf(picked).getNextStartedActivity();
        // 10999 ms, one less than the refused clip, is accepted.
        Uri tenSeconds = video("ten.mp4", 10999);
        shadowOf(picked).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(tenSeconds));
        assertEquals(300, shadowOf(picked).getResultCode());
        // The path returned is the URI's path, as Gallery puts it in the DATA column.
        assertEquals(tenSeconds.getPath(), shadowOf(picked).getResultIntent().getStringExtra("videopath"));
        // Handing the 300 result to step 1 makes it open step 3 with the same path.
        shadowOf(step1).receiveResult(pickAgain, 300, shadowOf(picked).getResultIntent());
        assertEquals(tenSeconds.getPath(),
                Shows.started(step1, UploadShowStep3Activity.class).getStringExtra("videopath"));

        // External storage is reported mounted before the recording choice is made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GetVideoActivity recorder = Robolectric.buildActivity(GetVideoActivity.class, pick(step1, 0)).setup().get();
        Intent camera = shadowOf(recorder).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        assertEquals(10, camera.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        // No data comes back from the camera: the path returned is the EXTRA_OUTPUT the recorder
        // put in its own request.
        shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(300, shadowOf(recorder).getResultCode());
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(),
                shadowOf(recorder).getResultIntent().getStringExtra("videopath"));
    }

    /** Taps the upload's video button and the dialog's item: 0 record, 1 from the gallery. */
    private static Intent pick(UploadShowStep1Activity step1, int item) {
        // The button's dialog is found as the latest alert dialog, so no other dialog may open
        // between the tap and the item click.
        step1.findViewById(R.id.upload_show_zp).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        return Shows.started(step1, GetVideoActivity.class);
    }

    /** A video file of that length in the gallery; its gallery URI. */
    static Uri video(String name, int millis) {
        File file = Shows.file(name);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        return Uri.parse("content://gallery" + file.getPath());
    }

    private static String field(JsonArray rows, int i, String key) {
        JsonObject row = rows.get(i).getAsJsonObject();
        return row.get(key).getAsString();
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }

    /** The device's media store as the gallery answers it: each URI's path is its file. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Any query gets one row whose DATA column is the URI's path, whatever projection,
         * selection or order is asked.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[] {uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        /**
         * Nothing is stored: insert gives null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
