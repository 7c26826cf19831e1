/*
 * Robolectric tests of the address book screens against the stub server. Each test logs a new user
 * in and opens UserMyaddressActivity with that user's uid. It then drives the add and edit screens
 * through the Screens helpers. Assertions compare what the list rows show with the address records
 * in the stub store, which are filtered by uid, so that a screen bug and a server bug show up
 * separately.
 */
package com.mirevio.antique.wallet;

import static com.mirevio.antique.wallet.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.R;
import com.mirevio.antique.UserAddAddressActivity;
import com.mirevio.antique.UserEditAddressActivity;
import com.mirevio.antique.UserMyaddressActivity;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.support.Stub;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import stubserver.Store;
import stubserver.WalletApi;

public class AddressTest extends Stub {

    /** UserMyaddressActivity as UserinfoActivity's row starts it. */
    private static ActivityController<UserMyaddressActivity> myAddresses(JsonObject user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMyaddressActivity.class);
        intent.putExtra("uid", uid(user));
        return start(UserMyaddressActivity.class, intent);
    }

    /**
     * Reads the stored addresses straight from the store rather than from the list, so server-side
     * effects such as the default flag can be checked on their own.
     */
    private static List<JsonObject> addresses(JsonObject user) {
        return store().find(WalletApi.ADDRESSES, a -> uid(user).equals(Store.text(a, "uid")));
    }

    /**
     * The row comes from Screens.row, which has the adapter draw it. The cast fails if the id does
     * not name a TextView.
     */
    private static String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Adds one address through the UI: the list's button opens the add screen, which is filled in
     * and submitted. The call then waits until that screen finishes before reading the toast,
     * because the save goes through the stub server and the success toast only appears once it
     * answers.
     */
    private static void add(UserMyaddressActivity list, String name, String phone, String address) {
        click(list, R.id.add_address);
        UserAddAddressActivity screen = follow(list, UserAddAddressActivity.class);
        type(screen, R.id.ed_name, name);
        type(screen, R.id.ed_phone, phone);
        type(screen, R.id.ed_address, address);
        click(screen, R.id.sure);
        waitFor(screen::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addListSetDefaultEditAndDeleteAddresses() {
        JsonObject user = loggedInUser();
        ActivityController<UserMyaddressActivity> controller = myAddresses(user);
        UserMyaddressActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.lv_myaddress);
        // The list starts empty, so seeing the empty-state view means the first load has come back
        // before anything is added.
        waitFor(() -> screen.findViewById(R.id.tv_no_address).getVisibility() == View.VISIBLE);

        add(screen, "张三", "13811112222", "北京市朝阳区一号");
        add(screen, "李四", "13933334444", "上海市静安区二号");
        // Pausing and resuming makes the list reload. The two new addresses are only awaited after
        // that.
        controller.pause().resume();
        waitFor(() -> rows(screen, R.id.lv_myaddress) == 2);
        // The newer address is drawn first. The first address added is the default, and the newer
        // one offers to become default.
        assertEquals("李四", field(row(list, 0), R.id.name));
        assertEquals("设为默认", field(row(list, 0), R.id.tv_type));
        assertEquals("默认地址", field(row(list, 1), R.id.tv_type));

        row(list, 0).findViewById(R.id.iv_select).performClick();
        waitFor(() -> "默认地址设置成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject first = addresses(user).get(0);
        JsonObject second = addresses(user).get(1);
        // 李四 is now the default. The record edited below as 张三 has type "0" and the other has type
        // "1", so "1" marks the default in the store.
        assertEquals("0", Store.text(first, "type"));
        assertEquals("1", Store.text(second, "type"));
        assertEquals("默认地址", field(row(list, 0), R.id.tv_type));

        row(list, 1).findViewById(R.id.edit).performClick();
        UserEditAddressActivity edit = follow(screen, UserEditAddressActivity.class);
        assertEquals("张三", text(edit, R.id.ed_name));
        assertEquals("13811112222", text(edit, R.id.ed_phone));
        type(edit, R.id.ed_address, "北京市海淀区三号");
        click(edit, R.id.sure);
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The edit is checked on the record fetched before it, with no new lookup.
        assertEquals("北京市海淀区三号", Store.text(first, "address"));

        row(list, 0).findViewById(R.id.delete).performClick();
        // Row 0 is now 李四, the default address, so this deletes the default.
        assertEquals("是否删除该地址？", dialogText(R.id.dele_c));
        clickInDialog(R.id.sure);
        // Both the single remaining row and the remaining record turning into the default (type
        // "1") are awaited together.
        waitFor(() -> rows(screen, R.id.lv_myaddress) == 1 && "1".equals(Store.text(first, "type")));
        assertEquals(1, addresses(user).size());
        assertEquals("默认地址", field(row(list, 0), R.id.tv_type));
    }

    @Test
    public void openedOfflineTheListShowsOnceBackOnline() {
        JsonObject user = loggedInUser();
        // The network state is set to error only while the screen is created. The finally block
        // restores it so that a failing start cannot leave later tests offline.
        GlobalParams.NETWORKSTATE = "error";
        ActivityController<UserMyaddressActivity> controller;
        try {
            controller = myAddresses(user);
        } finally {
            GlobalParams.NETWORKSTATE = "scuccess";
        }
        UserMyaddressActivity screen = controller.get();
        add(screen, "张三", "13811112222", "北京市朝阳区一号");
        // Once the state is back, a reload after an add must show the list even though it was
        // opened offline.
        controller.pause().resume();
        waitFor(() -> rows(screen, R.id.lv_myaddress) == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lv_myaddress).getVisibility());
    }

    @Test
    public void addAndEditCheckNamePhoneAndAddress() {
        JsonObject user = loggedInUser();
        UserMyaddressActivity screen = myAddresses(user).get();
        click(screen, R.id.add_address);
        UserAddAddressActivity add = follow(screen, UserAddAddressActivity.class);
        click(add, R.id.sure);
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.ed_name, "赵六");
        click(add, R.id.sure);
        assertEquals("请输入收货人手机", ShadowToast.getTextOfLatestToast());
        type(add, R.id.ed_phone, "1381111");
        click(add, R.id.sure);
        assertEquals("手机号码不合法", ShadowToast.getTextOfLatestToast());
        type(add, R.id.ed_phone, "13811110000");
        click(add, R.id.sure);
        assertEquals("请输入收货人地址", ShadowToast.getTextOfLatestToast());

        // as the list's edit button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserEditAddressActivity.class);
        // Id "1" is not looked up here: both edit attempts stop at validation before any request.
        intent.putExtra("id", "1");
        intent.putExtra("name", "赵六");
        intent.putExtra("phone", "13811110000");
        intent.putExtra("address", "广州市天河区四号");
        UserEditAddressActivity edit = start(UserEditAddressActivity.class, intent).get();
        // 12 digits, one too many, is refused just as 7 were.
        type(edit, R.id.ed_phone, "138111100001");
        click(edit, R.id.sure);
        assertEquals("手机号码不合法", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.ed_phone, "13811110000");
        type(edit, R.id.ed_name, "");
        click(edit, R.id.sure);
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        // Neither form got through, so no screen was started and the user still has no stored
        // address.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals(0, addresses(user).size());
    }
}
