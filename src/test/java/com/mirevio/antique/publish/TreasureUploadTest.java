package com.mirevio.antique.publish;

import static com.mirevio.antique.publish.Publishing.chooseMaterial;
import static com.mirevio.antique.publish.Publishing.chooseStyle;
import static com.mirevio.antique.publish.Publishing.next;
import static com.mirevio.antique.publish.Publishing.pickPhoto;
import static com.mirevio.antique.publish.Publishing.start;
import static com.mirevio.antique.publish.Publishing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mirevio.antique.MytreasureActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UploadTreasureBeginActivity;
import com.mirevio.antique.UploadTreasurePictureStep1Activity;
import com.mirevio.antique.UploadTreasurePictureStep2Activity;
import com.mirevio.antique.UploadTreasurePictureStep3Activity;
import com.mirevio.antique.support.Stub;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.PublishApi;
import stubserver.Store;

public class TreasureUploadTest extends Stub {

    @After
    public void leave() {
        Publishing.leave();
    }

    @Test
    public void uploadsATreasureWithPictures() {
        String uid = Store.text(loggedInUser(), "id");
        MytreasureActivity mine = start(MytreasureActivity.class, new Intent(RuntimeEnvironment.getApplication(), MytreasureActivity.class));
        mine.findViewById(R.id.mytreasure_upload).performClick();
        UploadTreasureBeginActivity begin = next(mine, UploadTreasureBeginActivity.class);
        begin.findViewById(R.id.upload_treasure_picture).performClick();
        UploadTreasurePictureStep1Activity step1 = next(begin, UploadTreasurePictureStep1Activity.class);
        pickPhoto(step1, step1.findViewById(R.id.uploadtreasure_p));
        step1.findViewById(R.id.uploadtreasure_next).performClick();
        UploadTreasurePictureStep2Activity step2 = next(step1, UploadTreasurePictureStep2Activity.class);
        chooseMaterial(step2, "瓷器", "粉彩");
        chooseStyle(step2, "现代");
        pickPhoto(step2, step2.findViewById(R.id.uploadtreasure_p1));
        pickPhoto(step2, step2.findViewById(R.id.uploadtreasure_p2));
        ((EditText) step2.findViewById(R.id.tv_bady_name)).setText("粉彩花瓶");
        ((EditText) step2.findViewById(R.id.tv_baby_price)).setText("88");
        ((EditText) step2.findViewById(R.id.tv_baby_count)).setText("2");
        ((EditText) step2.findViewById(R.id.ed_deliverfee)).setText("12");
        ((EditText) step2.findViewById(R.id.tv_baby_detail_info)).setText("清代粉彩");
        step2.findViewById(R.id.uploadtreasure2_next).performClick();

        waitUntil(() -> step2.isFinishing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(begin.isFinishing() && step1.isFinishing());
        assertEquals(UploadTreasurePictureStep3Activity.class.getName(),
                shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
        JsonObject goods = store().first(PublishApi.GOODS, g -> uid.equals(Store.text(g, "uid")));
        assertEquals("粉彩花瓶", Store.text(goods, "name"));
        assertEquals("88.00", Store.text(goods, "price"));
        assertEquals(2, goods.get("count").getAsInt());
        assertEquals("12.00", Store.text(goods, "deliverfee"));
        assertEquals("32", Store.text(goods, "material"));
        assertEquals("3", Store.text(goods, "style"));
        assertEquals(3, goods.getAsJsonArray("pics").size());
        assertNull(Store.text(goods, "video"));
    }
}
