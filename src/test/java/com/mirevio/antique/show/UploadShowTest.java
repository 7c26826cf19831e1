/*
 * Exercises the show upload screens against the stub server. The first test opens the form (step
 * 3) with a gallery video and re-records through step 2. It then fills the spinners, name,
 * description and cover, submits, checks the stored show and its served files, and follows steps 4
 * and 5. The second test taps submit again and again, each time filling only what the last toast
 * asked for. That shows the order of the form's checks: topic, own definition, cover, network,
 * then a readable video.
 */
package com.mirevio.antique.show;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.GetPhotoActivity;
import com.mirevio.antique.MyshowActivity;
import com.mirevio.antique.PlayActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UploadShowStep1Activity;
import com.mirevio.antique.UploadShowStep2Activity;
import com.mirevio.antique.UploadShowStep3Activity;
import com.mirevio.antique.UploadShowStep4Activity;
import com.mirevio.antique.UploadShowStep5Activity;
import com.mirevio.antique.bean.Material;
import com.mirevio.antique.bean.StyleEntity;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.support.Stub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.AccountApi;
import stubserver.ShowApi;

public class UploadShowTest extends Stub {

    @Test
    public void uploadStoresTheShowWithItsFilesAndLeadsToTheLastSteps() throws IOException {
        // The upload carries the logged-in user's uid, which the store is searched by below.
        JsonObject user = loggedInUser();
        // 8000 ms gives the vdolength 8 checked on the stored show.
        Uri video = ShowVideoTest.video("upload.mp4", 8000);
        // Opened so its finishing after the upload can be checked.
        UploadShowStep1Activity step1 = Robolectric.buildActivity(UploadShowStep1Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadShowStep1Activity.class)).setup().get();
        UploadShowStep3Activity step3 = form(video.getPath());
        // recording again: step 2 films and opens the form with the new video
        step3.findViewById(R.id.upload_show_cancel).performClick();
        // Storage is reported mounted before step 2 is built, since step 2 opens the camera as
        // soon as it starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity step2 = Robolectric.buildActivity(UploadShowStep2Activity.class,
                Shows.started(step3, UploadShowStep2Activity.class)).setup().get();
        Intent camera = shadowOf(step2).getNextStartedActivity();
        assertEquals(10, camera.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        // The camera returns no data; step 2 sends on the path it had put in EXTRA_OUTPUT.
        shadowOf(step2).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(),
                Shows.started(step2, UploadShowStep3Activity.class).getStringExtra("videopath"));

        // The form checked below is still step3; material 31 and style 2 are what the stored show
        // must carry.
        choose(step3, R.id.spinner_01, "3");
        choose(step3, R.id.spinner_02, "31");
        choose(step3, R.id.spinner_style_one, "2");
        ((EditText) step3.findViewById(R.id.name)).setText("粉彩小碗");
        ((EditText) step3.findViewById(R.id.desc)).setText("清代粉彩");
        // The picked picture's file, compared below with the bytes the server serves for the
        // cover.
        File cover = cover(step3);

        step3.findViewById(R.id.upload_show_sure).performClick();
        // The upload goes over HTTP, so the test waits until step 3 finishes rather than checking
        // at once.
        waitFor(step3::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // A successful upload also finishes step 1.
        assertTrue(step1.isFinishing());
        JsonObject show = store().first(ShowApi.SHOWS, s -> s.get("uid").getAsString().equals(AccountApi.uid(user)));
        assertEquals("粉彩小碗", show.get("topic").getAsString());
        assertEquals("清代粉彩", show.get("define").getAsString());
        assertEquals("31", show.get("material").getAsString());
        assertEquals("2", show.get("style").getAsString());
        assertEquals("8", show.get("vdolength").getAsString());
        // The served cover and video must be byte for byte the local files.
        assertArrayEquals(Files.readAllBytes(cover.toPath()), served(show.get("pic").getAsString()));
        assertArrayEquals(Files.readAllBytes(new File(video.getPath()).toPath()), served(show.get("video").getAsString()));

        Intent step4 = Shows.started(step3, UploadShowStep4Activity.class);
        Activity progress = Robolectric.buildActivity(UploadShowStep4Activity.class, step4).setup().get();
        // Step 4 shows 50% and then starts step 5 by itself.
        waitFor(() -> ((TextView) progress.findViewById(R.id.progressBar_num)).getText().toString().equals("50%"));
        waitFor(() -> shadowOf(progress).peekNextStartedActivity() != null);
        Activity done = Robolectric.buildActivity(UploadShowStep5Activity.class,
                Shows.started(progress, UploadShowStep5Activity.class)).setup().get();
        // From step 5, one button opens the user's shows and the other goes back to PlayActivity.
        done.findViewById(R.id.upload_show_see).performClick();
        Shows.started(done, MyshowActivity.class);
        done.findViewById(R.id.upload_show_return).performClick();
        Shows.started(done, PlayActivity.class);
    }

    @Test
    public void uploadNeedsTopicOwnDefinitionCoverAndNetwork() {
        JsonObject user = loggedInUser();
        String video = ShowVideoTest.video("checks.mp4", 5000).getPath();
        UploadShowStep3Activity step3 = form(video);
        step3.findViewById(R.id.upload_show_sure).performClick();
        // Each later check is reached only once the field before it is filled.
        assertEquals("主题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) step3.findViewById(R.id.name)).setText("翡翠");
        step3.findViewById(R.id.upload_show_sure).performClick();
        assertEquals("自定义不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) step3.findViewById(R.id.desc)).setText("冰种");
        step3.findViewById(R.id.upload_show_sure).performClick();
        assertEquals("首页图片不能为空", ShadowToast.getTextOfLatestToast());
        cover(step3);
        // NETWORKSTATE is a static global, so finally sets it back even when the assertion fails,
        // keeping later tests online.
        GlobalParams.NETWORKSTATE = "error";
        try {
            step3.findViewById(R.id.upload_show_sure).performClick();
            assertEquals("网络已经断开，不能上传", ShadowToast.getTextOfLatestToast());
        } finally {
            GlobalParams.NETWORKSTATE = "scuccess";
        }
        // With the form complete and the network back, making the retriever throw for this video
        // is the only failure left.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video), new IllegalArgumentException("unreadable"));
        step3.findViewById(R.id.upload_show_sure).performClick();
        // Waited for, since the failure toast comes after the tap returns.
        waitFor(() -> "视频获取失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(store().first(ShowApi.SHOWS, s -> s.get("uid").getAsString().equals(AccountApi.uid(user))));
    }

    /** The upload form as step 1 opens it with the video, its material and style lists loaded. */
    private static UploadShowStep3Activity form(String videopath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadShowStep3Activity.class)
                .putExtra("videopath", videopath);
        UploadShowStep3Activity step3 = Robolectric.buildActivity(UploadShowStep3Activity.class, intent).setup().get();
        Spinner materials = step3.findViewById(R.id.spinner_02);
        Spinner styles = step3.findViewById(R.id.spinner_style_one);
        // Both lists are filled from server replies, so the form is returned only once both
        // adapters exist.
        waitFor(() -> materials.getAdapter() != null && styles.getAdapter() != null);
        return step3;
    }

    /** Selects the spinner's entry with that id (a material's mid or a style's sid). */
    static void choose(Activity screen, int spinnerId, String id) {
        Spinner spinner = screen.findViewById(spinnerId);
        // position stays -1 until the loaded list holds the id, so this also waits for the list.
        waitFor(() -> spinner.getAdapter() != null && position(spinner, id) >= 0);
        spinner.setSelection(position(spinner, id));
        // Waits until the selection takes hold, with the selected item's id read the same way.
        waitFor(() -> id.equals(idOf(spinner.getSelectedItem())));
    }

    private static int position(Spinner spinner, String id) {
        // Linear scan by id: the first match wins, and -1 means absent.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (id.equals(idOf(spinner.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    private static String idOf(Object item) {
        // Only Material and StyleEntity items carry ids; any other item gives null, which never
        // equals the id searched for.
        return item instanceof Material ? ((Material) item).getMid() : item instanceof StyleEntity ? ((StyleEntity) item).getSid() : null;
    }

    /** Picks a cover picture from the gallery through GetPhotoActivity; the picture's file. */
    static File cover(Activity screen) {
        // Item 1 of the picture dialog is the gallery, sent as pictureCome 2. The picture comes
        // back with result code 300 as a file URI string in photopath.
        screen.findViewById(R.id.uploadtreasure_p).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent getPhoto = Shows.started(screen, GetPhotoActivity.class);
        assertEquals("2", getPhoto.getStringExtra("pictureCome"));
        File picture = Shows.file("picked.png");
        shadowOf(screen).receiveResult(getPhoto, 300, new Intent().putExtra("photopath", Uri.fromFile(picture).toString()));
        return picture;
    }

    private static byte[] served(String url) throws IOException {
        // Reads the whole body at the URL, so it can be compared with the local file's bytes.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
