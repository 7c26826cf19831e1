/*
 * Drives the treasure-upload screens from start to finish under Robolectric against the stub
 * server, then checks what the server stored. The static Publishing helpers carry the flow. start
 * opens the first activity, and next returns the activity of the given class started from the
 * current one. pickPhoto, recordVideo, chooseMaterial and chooseStyle fill in the inputs, and
 * waitUntil polls while uploads run. Each test reads the logged-in user's id first, so the stored
 * goods can be found by owner; the test never sees the id the server assigns.
 */
package com.mirevio.antique.publish;

import static com.mirevio.antique.publish.Publishing.chooseMaterial;
import static com.mirevio.antique.publish.Publishing.chooseStyle;
import static com.mirevio.antique.publish.Publishing.next;
import static com.mirevio.antique.publish.Publishing.pickPhoto;
import static com.mirevio.antique.publish.Publishing.recordVideo;
import static com.mirevio.antique.publish.Publishing.start;
import static com.mirevio.antique.publish.Publishing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.MytreasureActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UploadTreasureBeginActivity;
import com.mirevio.antique.UploadTreasurePictureStep1Activity;
import com.mirevio.antique.UploadTreasurePictureStep2Activity;
import com.mirevio.antique.UploadTreasurePictureStep3Activity;
import com.mirevio.antique.UploadTreasureVideoStep1Activity;
import com.mirevio.antique.UploadTreasureVideoStep3Activity;
import com.mirevio.antique.UploadTreasureVideoStep4Activity;
import com.mirevio.antique.UploadTreasureVideoStep5Activity;
import com.mirevio.antique.support.Stub;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.PublishApi;
import stubserver.Store;

public class TreasureUploadTest extends Stub {

    /**
     * Runs after every test, passed or failed, so each flow is handed to Publishing.leave before
     * the next test begins.
     */
    @After
    public void leave() {
        Publishing.leave();
    }

    @Test
    public void uploadsATreasureWithPictures() {
        String uid = Store.text(loggedInUser(), "id");
        MytreasureActivity mine = start(MytreasureActivity.class, new Intent(RuntimeEnvironment.getApplication(), MytreasureActivity.class));
        // The upload button on the my-treasure screen leads to the choice between a picture upload
        // and a video upload.
        mine.findViewById(R.id.mytreasure_upload).performClick();
        UploadTreasureBeginActivity begin = next(mine, UploadTreasureBeginActivity.class);
        begin.findViewById(R.id.upload_treasure_picture).performClick();
        UploadTreasurePictureStep1Activity step1 = next(begin, UploadTreasurePictureStep1Activity.class);
        // The cover picture picked here is the first of the three pictures counted at the end.
        // Without it this screen refuses to go on, as the last test shows.
        pickPhoto(step1, step1.findViewById(R.id.uploadtreasure_p));
        step1.findViewById(R.id.uploadtreasure_next).performClick();
        UploadTreasurePictureStep2Activity step2 = next(step1, UploadTreasurePictureStep2Activity.class);
        // The material is picked by a parent name and a child name. The stored goods must carry
        // "32" for this pair and "3" for the style chosen below.
        chooseMaterial(step2, "瓷器", "粉彩");
        chooseStyle(step2, "现代");
        // The two further pictures must be picked in order, p1 before p2, or the screen shows an
        // order warning instead.
        pickPhoto(step2, step2.findViewById(R.id.uploadtreasure_p1));
        pickPhoto(step2, step2.findViewById(R.id.uploadtreasure_p2));
        ((EditText) step2.findViewById(R.id.tv_bady_name)).setText("粉彩花瓶");
        ((EditText) step2.findViewById(R.id.tv_baby_price)).setText("88");
        ((EditText) step2.findViewById(R.id.tv_baby_count)).setText("2");
        ((EditText) step2.findViewById(R.id.ed_deliverfee)).setText("12");
        ((EditText) step2.findViewById(R.id.tv_baby_detail_info)).setText("清代粉彩");
        // Submitting starts the upload. The screen finishes only once the server has answered, so
        // every check below has to wait for that.
        step2.findViewById(R.id.uploadtreasure2_next).performClick();

        waitUntil(() -> step2.isFinishing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // A successful upload closes the begin, step 1 and step 2 screens and starts the step 3
        // screen.
        assertTrue(begin.isFinishing() && step1.isFinishing());
        assertEquals(UploadTreasurePictureStep3Activity.class.getName(),
                shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
        JsonObject goods = store().first(PublishApi.GOODS, g -> uid.equals(Store.text(g, "uid")));
        assertEquals("粉彩花瓶", Store.text(goods, "name"));
        // The price typed as "88" comes back with two decimals, and the fee "12" likewise comes
        // back as "12.00".
        assertEquals("88.00", Store.text(goods, "price"));
        assertEquals(2, goods.get("count").getAsInt());
        assertEquals("12.00", Store.text(goods, "deliverfee"));
        assertEquals("32", Store.text(goods, "material"));
        assertEquals("3", Store.text(goods, "style"));
        // Three pictures are stored: the cover from step 1 plus p1 and p2 from step 2. A picture
        // upload stores no video.
        assertEquals(3, goods.getAsJsonArray("pics").size());
        assertNull(Store.text(goods, "video"));
    }

    @Test
    public void uploadsATreasureWithAVideo() throws Exception {
        String uid = Store.text(loggedInUser(), "id");
        MytreasureActivity mine = start(MytreasureActivity.class, new Intent(RuntimeEnvironment.getApplication(), MytreasureActivity.class));
        mine.findViewById(R.id.mytreasure_upload).performClick();
        UploadTreasureBeginActivity begin = next(mine, UploadTreasureBeginActivity.class);
        begin.findViewById(R.id.upload_treasure_video).performClick();
        UploadTreasureVideoStep1Activity step1 = next(begin, UploadTreasureVideoStep1Activity.class);
        pickPhoto(step1, step1.findViewById(R.id.uploadtreasure_p));
        // recordVideo supplies the video and presses the next button, which leads to step 3. The
        // path shown there must be an .mp4 file.
        recordVideo(step1, step1.findViewById(R.id.uploadtreasure_video_next));
        UploadTreasureVideoStep3Activity step3 = next(step1, UploadTreasureVideoStep3Activity.class);
        assertTrue(((TextView) step3.findViewById(R.id.videopath)).getText().toString().endsWith(".mp4"));
        chooseMaterial(step3, "玉石", "翡翠");
        chooseStyle(step3, "明清");
        ((EditText) step3.findViewById(R.id.tv_bady_name)).setText("翡翠手镯");
        ((EditText) step3.findViewById(R.id.tv_baby_price)).setText("2600.5");
        ((EditText) step3.findViewById(R.id.tv_baby_count)).setText("1");
        ((EditText) step3.findViewById(R.id.ed_deliverfee)).setText("0");
        ((EditText) step3.findViewById(R.id.tv_baby_detail_info)).setText("冰种");
        step3.findViewById(R.id.uploadtreasure_video_next).performClick();

        waitUntil(step3::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(begin.isFinishing() && step1.isFinishing());
        JsonObject goods = store().first(PublishApi.GOODS, g -> uid.equals(Store.text(g, "uid")));
        assertEquals("翡翠手镯", Store.text(goods, "name"));
        // "2600.5" is padded to "2600.50", and a fee of "0" is accepted and stored as "0.00". The
        // last test shows that a negative fee is refused.
        assertEquals("2600.50", Store.text(goods, "price"));
        assertEquals("0.00", Store.text(goods, "deliverfee"));
        assertEquals("12", Store.text(goods, "material"));
        // Only the cover picture is stored, because this flow picks no other pictures.
        assertEquals(1, goods.getAsJsonArray("pics").size());
        // The stored video is fetched back through its URL, which proves the file reached the
        // server. Only its leading text is compared.
        try (InputStream video = new URL(Store.text(goods, "video")).openStream()) {
            assertTrue(new String(video.readAllBytes(), StandardCharsets.UTF_8).startsWith("video "));
        }

        // After the upload, step 3 goes on to the progress screen. That screen must reach 50% and
        // then open step 5 by itself, whose see button returns to my treasures.
        UploadTreasureVideoStep4Activity step4 = next(step3, UploadTreasureVideoStep4Activity.class);
        waitUntil(() -> "50%".equals(((TextView) step4.findViewById(R.id.progressBar_num)).getText().toString()));
        waitUntil(() -> Publishing.started(UploadTreasureVideoStep5Activity.class));
        UploadTreasureVideoStep5Activity step5 = next(step4, UploadTreasureVideoStep5Activity.class);
        step5.findViewById(R.id.upload_show_see).performClick();
        MytreasureActivity again = next(step5, MytreasureActivity.class);
        GridView grid = again.findViewById(R.id.gv_mytreasure);
        // The user uploads only this one treasure in this test, so the grid must end with exactly
        // one cell, holding its name.
        waitUntil(() -> grid.getChildCount() == 1);
        assertEquals("翡翠手镯", ((TextView) grid.getChildAt(0).findViewById(R.id.mytreasure_name)).getText().toString());
    }

    @Test
    public void picturesAndFieldsAreCheckedBeforeUploading() {
        String uid = Store.text(loggedInUser(), "id");
        // Starts at the begin screen directly, since the my-treasure screen plays no part in these
        // checks.
        UploadTreasureBeginActivity begin = start(UploadTreasureBeginActivity.class, new Intent(RuntimeEnvironment.getApplication(), UploadTreasureBeginActivity.class));
        begin.findViewById(R.id.upload_treasure_picture).performClick();
        UploadTreasurePictureStep1Activity step1 = next(begin, UploadTreasurePictureStep1Activity.class);
        // Without a cover picture, the next button only shows a toast and starts nothing.
        step1.findViewById(R.id.uploadtreasure_next).performClick();
        assertEquals("请选择首页图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step1).getNextStartedActivity());
        pickPhoto(step1, step1.findViewById(R.id.uploadtreasure_p));
        step1.findViewById(R.id.uploadtreasure_next).performClick();
        UploadTreasurePictureStep2Activity step2 = next(step1, UploadTreasurePictureStep2Activity.class);
        chooseMaterial(step2, "玉石", "和田玉");
        chooseStyle(step2, "明清");

        // With no picture picked on step 2, the submit is refused. Tapping p2 before p1 is refused
        // too, so pictures must be filled in order.
        step2.findViewById(R.id.uploadtreasure2_next).performClick();
        assertEquals("请输入1张以上图片", ShadowToast.getTextOfLatestToast());
        step2.findViewById(R.id.uploadtreasure_p2).performClick();
        assertEquals("请按照顺序选择图片", ShadowToast.getTextOfLatestToast());
        pickPhoto(step2, step2.findViewById(R.id.uploadtreasure_p1));
        // Each row holds a name, price, count and delivery fee, followed by the toast expected for
        // them. Each row clears the previous row's fault and trips the next check, so the table
        // also pins the order of the checks. The count 99999999999 exceeds the int range
        // (2147483647) and must give its own message. Fees of 0.5 and 5 both pass and reach the
        // detail text, which this test never fills.
        String[][] steps = {
            {"", "", "", "", "请输入宝贝名称"},
            {"玉牌", "0", "", "", "宝贝价格不能小于等于零"},
            {"玉牌", "10", "0", "", "宝贝数量不能小于等于零"},
            {"玉牌", "10", "99999999999", "", "请输入正确的宝贝数量"},
            {"玉牌", "10", "1", "", "请输入运费"},
            {"玉牌", "10", "1", "-1", "运费不能小于零"},
            {"玉牌", "10", "1", "0.5", "请输入宝贝详情"},
            {"玉牌", "10", "1", "5", "请输入宝贝详情"},
        };
        for (String[] step : steps) {
            ((EditText) step2.findViewById(R.id.tv_bady_name)).setText(step[0]);
            ((EditText) step2.findViewById(R.id.tv_baby_price)).setText(step[1]);
            ((EditText) step2.findViewById(R.id.tv_baby_count)).setText(step[2]);
            ((EditText) step2.findViewById(R.id.ed_deliverfee)).setText(step[3]);
            step2.findViewById(R.id.uploadtreasure2_next).performClick();
            assertEquals(step[4], ShadowToast.getTextOfLatestToast());
        }
        // No attempt passed every check, so nothing may have been stored for this user.
        assertNull(store().first(PublishApi.GOODS, g -> uid.equals(Store.text(g, "uid"))));
    }
}
