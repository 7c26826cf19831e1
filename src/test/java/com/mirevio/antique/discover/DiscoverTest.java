/*
 * Exercises the discover tab and the screens it leads to: nearby cities, shops, sellers and
 * collectors, the add-me form and its map picker. Robolectric shadows supply GPS, the map SDK's
 * geocoder, dialogs and toasts. Each test seeds found or city records in the stub store and places
 * the device with Discover.deviceAt or locate. It then builds the screen, waits for the
 * asynchronous list, and checks rows, paging on pull-up, filtering through the material popups,
 * and the intents for calls, routes, logins and owner pages. Discover.reset runs first so that
 * location and popups from one test don't carry over.
 */
package com.mirevio.antique.discover;

import static com.mirevio.antique.discover.Discover.app;
import static com.mirevio.antique.discover.Discover.row;
import static com.mirevio.antique.discover.Discover.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mirevio.antique.AddMeActivity;
import com.mirevio.antique.AntiqueCityActivity;
import com.mirevio.antique.AntiqueShopActivity;
import com.mirevio.antique.BobyZhuRenActivity;
import com.mirevio.antique.FindAddMeLoctionActivity;
import com.mirevio.antique.NearByFriendActivity;
import com.mirevio.antique.NearByWeiShangActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UserloginActivity;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.support.Stub;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.DiscoverApi;
import stubserver.Store;

/**
 * Extends Stub for its store, login, waitFor and server helpers.
 */
public class DiscoverTest extends Stub {

    @Before
    public void setUp() {
        // Clears GlobalParams.LOCATION and the category popups, which later steps read straight
        // from those statics.
        Discover.reset();
    }

    @Test
    public void discoverTabLocatesOpensTheListsAndOffersToAddMeAgainAtANewPlace() {
        JsonObject me = loggedInUser();
        // My entry is stored at one place while the device reports another, about 165 km away, so
        // that reopening the tab sees the move.
        JsonObject entry = Discover.found(me, "1", "11", "小李", 31.23, 121.47);
        Discover.deviceAt(30.27, 120.15);
        Activity activity = Discover.openTab(R.id.ib_find);
        // Opening the tab asks for LocationService exactly once; running it is what puts the
        // device's latitude into GlobalParams.LOCATION.
        assertEquals(1, Discover.runLocationService());
        assertEquals(30.27, GlobalParams.LOCATION.getLatitude(), 1e-9);

        int[] buttons = {R.id.tv_antique_city, R.id.tv_antique_shop, R.id.tv_weishang, R.id.tv_friend, R.id.tv_add_me};
        Class<?>[] screens = {AntiqueCityActivity.class, AntiqueShopActivity.class, NearByWeiShangActivity.class,
                NearByFriendActivity.class, AddMeActivity.class};
        // Buttons and screens are matched by index; each click's intent is taken off the queue
        // before the next click.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // the next start of the app checks how far I am from where I added myself (about 165 km)
        Discover.openTab(R.id.ib_find);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的位置发生了变化，是否重新添加", text(dialog.getWindow().getDecorView(), R.id.tv_contentOne));
        // The dialog's "buy" button is the one that confirms re-adding.
        dialog.findViewById(R.id.buy).performClick();
        waitFor(() -> ShadowToast.showedToast("重新添加成功"));
        // The stored entry now holds the device's place rather than the place it was added at.
        assertEquals(30.27, entry.get("lat").getAsDouble(), 1e-9);
        assertEquals(120.15, entry.get("lng").getAsDouble(), 1e-9);
    }

    @Test
    public void shopsNearbyComeNearestFirstByPagesAndByMaterial() {
        for (int i = 0; i < 11; i++) {
            // Eleven shops, each 0.01° of latitude further north; only shop 2 has material "21",
            // all the others "11".
            Discover.found(Discover.user("店主" + i), "2", i == 2 ? "21" : "11", "古玩店" + i, 23.13 + i * 0.01, 113.26);
        }
        // The device sits exactly at shop 0, so shop i lies about i × 1.1 km away.
        Discover.locate(23.13, 113.26);
        Activity shops = Robolectric.buildActivity(AntiqueShopActivity.class, new Intent()).setup().get();
        ListView list = shops.findViewById(R.id.lv_antique_shop);
        waitFor(() -> list.getAdapter() != null);
        // The first page holds 10 of the 11 shops.
        assertEquals(10, list.getAdapter().getCount());
        // Names are prefixed with their 1-based rank, and material "11" is shown as 和田玉.
        assertEquals("1.古玩店0", text(row(list, 0), R.id.tv_name));
        assertEquals("主营:和田玉", text(row(list, 0), R.id.tv_pinmu));
        // Shop 1 is 0.01° of latitude away; at about 111 km per degree that is 1.11 km, shown as
        // "1.1km".
        assertEquals("1.1km", text(row(list, 1), R.id.tv_distance_count));

        PullToRefreshScrollView refresh = shops.findViewById(R.id.refreshable_view);
        // Pulling up at the end of the list loads the second page, which holds only the 11th shop.
        Discover.pull(refresh, true);
        waitFor(() -> list.getAdapter().getCount() > 10);
        assertEquals("11.古玩店10", text(row(list, 10), R.id.tv_name));
        Discover.pull(refresh, true);
        // A third pull finds nothing more; the toast is checked at once, with no wait before it.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // 木器 > 紫檀 in the material popups
        shops.findViewById(R.id.iv_i_want_sale).performClick();
        // The popups are reachable only through GlobalParams statics, which is why setUp clears
        // them.
        ListView levelOne = GlobalParams.CATEGORYONEPOP.getContentView().findViewById(R.id.lv_category_one);
        Discover.click(levelOne, 1);
        waitFor(() -> GlobalParams.CATEGORYTWOPOP != null && GlobalParams.CATEGORYTWOPOP.isShowing());
        ListView levelTwo = GlobalParams.CATEGORYTWOPOP.getContentView().findViewById(R.id.lv_category_two);
        Discover.click(levelTwo, 0);
        GlobalParams.CATEGORYTWOPOP.getContentView().findViewById(R.id.tv_category_two_ok).performClick();
        // Only shop 2 has material "21", so after filtering it is the single row and ranks 1.
        waitFor(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.tv_name).equals("1.古玩店2"));
        assertEquals("主营:紫檀", text(row(list, 0), R.id.tv_pinmu));
    }

    @Test
    public void citiesNearbyLoadTheNextPageOnPullUp() {
        JsonObject owner = Discover.user("城主");
        for (int i = 0; i < 11; i++) {
            JsonObject city = new JsonObject();
            city.addProperty("uid", Store.text(owner, "id"));
            city.addProperty("name", "古玩城" + i);
            // Eleven cities, each 0.01° of latitude apart, going north from the device's place, so
            // the eleventh lands on the second page.
            city.addProperty("lat", 45.75 + i * 0.01);
            city.addProperty("lng", 126.63);
            store().insert(DiscoverApi.CITIES, city);
        }
        Discover.locate(45.75, 126.63);
        Activity cities = Robolectric.buildActivity(AntiqueCityActivity.class, new Intent()).setup().get();
        ListView list = cities.findViewById(R.id.lv_antique_city);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getCount());
        Discover.pull(cities.findViewById(R.id.refreshable_view), true);
        waitFor(() -> list.getAdapter().getCount() > 10);
        assertEquals("11.古玩城10", text(row(list, 10), R.id.tv_name));
    }

    @Test
    public void citiesSellersAndCollectorsNearbyOpenTheirOwnersPage() {
        JsonObject owner = Discover.user("城主");
        JsonObject city = new JsonObject();
        city.addProperty("uid", Store.text(owner, "id"));
        city.addProperty("name", "送仙桥古玩城");
        city.addProperty("pic", (String) null);
        city.addProperty("mobile", "02887654321");
        city.addProperty("lat", 30.67);
        city.addProperty("lng", 104.06);
        store().insert(DiscoverApi.CITIES, city);
        JsonObject seller = Discover.user("卖家");
        Discover.found(seller, "3", "12", "翡翠微店", 30.66, 104.07);
        JsonObject collector = Discover.user("玩家");
        Discover.found(collector, "1", "31", "青花玩家", 30.65, 104.06);
        Discover.locate(30.66, 104.06);

        // Each entry holds the screen, its list id, the expected first row name and the user whose
        // id the owner page must receive; collector names carry no rank prefix.
        Object[][] screens = {{AntiqueCityActivity.class, R.id.lv_antique_city, "1.送仙桥古玩城", owner},
                {NearByWeiShangActivity.class, R.id.lv_near_friend, "1.翡翠微店", seller},
                {NearByFriendActivity.class, R.id.lv_near_antique, "青花玩家", collector}};
        for (Object[] screen : screens) {
            // The cast is unchecked because the array holds classes as Object; every entry is an
            // Activity subclass.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0], new Intent()).setup().get();
            AdapterView<?> list = activity.findViewById((Integer) screen[1]);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(screen[2], text(row(list, 0), R.id.tv_name));
            Discover.click(list, 0);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(BobyZhuRenActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(Store.text((JsonObject) screen[3], "id"), page.getStringExtra("userId"));
        }
    }

    @Test
    public void aSellerNearbyCanBeCalledOrRoutedTo() {
        Discover.found(Discover.user("秦商"), "3", "41", "长安铜佛", 34.35, 108.95);
        Discover.locate(34.34, 108.94);
        Activity activity = Robolectric.buildActivity(NearByWeiShangActivity.class, new Intent()).setup().get();
        ListView list = activity.findViewById(R.id.lv_near_friend);
        waitFor(() -> list.getAdapter() != null);
        // The phone number is read from the row so that the call intent can be checked against
        // what the row shows.
        String mobile = text(row(list, 0), R.id.tv_phone);

        row(list, 0).findViewById(R.id.tv_phone).performClick();
        // The call is read from the application's shadow rather than the activity's.
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + mobile, call.getDataString());

        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "西安市碑林区");
        // The geocoder is given an address before "go there" is tapped; the route start is then
        // awaited, since it does not happen at once.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(List.of(address));
        row(list, 0).findViewById(R.id.tv_go_there).performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent route = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The geo URI uses the seller's stored coordinates, not the device's place or the geocoded
        // address.
        assertEquals("geo:34.35,108.95?q=34.35,108.95", route.getDataString());
    }

    @Test
    public void addMeAtAPlacePickedOnTheMap() {
        JsonObject me = loggedInUser();
        Discover.deviceAt(30.59, 114.30);
        AddMeActivity addMe = Robolectric.buildActivity(AddMeActivity.class, new Intent()).setup().get();
        // AddMe itself requests LocationService once, just as the discover tab does.
        assertEquals(1, Discover.runLocationService());
        Spinner materials = addMe.findViewById(R.id.sp_material);
        // The material spinner and the phone field prefilled from my account fill in
        // asynchronously; both are awaited before the form is edited.
        waitFor(() -> materials.getAdapter() != null && text(addMe, R.id.ed_telephone).length() > 0);
        assertEquals(Store.text(me, "mobile"), text(addMe, R.id.ed_telephone));
        ((EditText) addMe.findViewById(R.id.tv_username_text)).setText("江城微店");
        ((EditText) addMe.findViewById(R.id.ed_telephone)).setText("02788886666");
        ((Spinner) addMe.findViewById(R.id.sp_type)).setSelection(1); // 微商
        materials.setSelection(3); // 黄花梨

        addMe.findViewById(R.id.iv_location).performClick();
        // The place picker is started for a result; its result is fed back by hand below.
        ShadowActivity.IntentForResult pick = shadowOf(addMe).getNextStartedActivityForResult();
        assertEquals(FindAddMeLoctionActivity.class.getName(), pick.intent.getComponent().getClassName());
        FindAddMeLoctionActivity map = Robolectric.buildActivity(FindAddMeLoctionActivity.class, pick.intent).setup().get();
        confirmATappedSpotWithAnAddress(map);
        // The map's result code and intent are handed back to AddMe as if the picker had returned.
        shadowOf(addMe).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("武汉市江汉区", text(addMe, R.id.ed_map_loaction));

        addMe.findViewById(R.id.btn_confirm_add).performClick();
        waitFor(addMe::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JsonObject entry = store().first(DiscoverApi.FOUND, e -> Store.text(e, "uid").equals(Store.text(me, "id")));
        // Type "3" comes from type position 1 and material "22" from material position 3; lat and
        // lng are those of the tapped spot, not the device's place.
        assertEquals("3", Store.text(entry, "type"));
        assertEquals("22", Store.text(entry, "material"));
        assertEquals("江城微店", Store.text(entry, "name"));
        assertEquals("02788886666", Store.text(entry, "mobile"));
        assertEquals(30.60, entry.get("lat").getAsDouble(), 1e-9);
        assertEquals(114.28, entry.get("lng").getAsDouble(), 1e-9);
    }

    /** A place tapped, then a spot of the plain map whose address isn't found: the place's name isn't the spot's. */
    @Test
    public void aSpotWithoutAnAddressDoesNotTakeTheNameOfThePlaceBefore() {
        // A point of interest is tapped first, then a plain spot whose geocode is empty;
        // confirming must be refused rather than take the earlier name.
        Discover.locate(30.59, 114.30);
        FindAddMeLoctionActivity map = Robolectric.buildActivity(FindAddMeLoctionActivity.class, new Intent()).setup().get();
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.ma_location)).getMap();
        baiduMap.performMapPoiClick(new MapPoi("江汉路步行街", new LatLng(30.58, 114.29)));
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.emptyList());
        baiduMap.performMapClick(new LatLng(30.60, 114.28));
        Discover.shown();
        map.findViewById(R.id.tv_confirm_location).performClick();
        assertEquals("没有获得精准信息，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
    }

    /** No place known yet: confirming returns nothing, and a spot tapped on the map is taken. */
    @Test
    public void withNoPlaceYetASpotTappedOnTheMapIsTaken() {
        FindAddMeLoctionActivity map = Robolectric.buildActivity(FindAddMeLoctionActivity.class, new Intent()).setup().get();
        // With no place yet, confirming is refused and the picker stays open.
        map.findViewById(R.id.tv_confirm_location).performClick();
        assertEquals("没有获得精准信息，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        confirmATappedSpotWithAnAddress(map);
        // After a tapped spot with an address, the picker returns that address under
        // "finalAddressStr".
        assertEquals("武汉市江汉区", shadowOf(map).getResultIntent().getStringExtra("finalAddressStr"));
    }

    @Test
    public void addMeWantsANameAndAPlaceAndGeocodesATypedAddress() {
        JsonObject me = loggedInUser();
        AddMeActivity addMe = Robolectric.buildActivity(AddMeActivity.class, new Intent()).setup().get();
        waitFor(() -> ((Spinner) addMe.findViewById(R.id.sp_material)).getAdapter() != null
                && text(addMe, R.id.ed_telephone).length() > 0);
        // The checks run in order: a missing name is reported before a missing place.
        addMe.findViewById(R.id.btn_confirm_add).performClick();
        assertEquals("请输入用户名称", ShadowToast.getTextOfLatestToast());
        ((EditText) addMe.findViewById(R.id.tv_username_text)).setText("金陵文玩");
        addMe.findViewById(R.id.btn_confirm_add).performClick();
        // With a name but no place, confirming is refused with a toast.
        assertEquals("没有获取到精准信息，请重试", ShadowToast.getTextOfLatestToast());

        ((EditText) addMe.findViewById(R.id.ed_enter_location)).setText("南京市夫子庙");
        // A typed address that geocodes to nothing brings up a dialog, and nothing is stored.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.emptyList());
        addMe.findViewById(R.id.btn_confirm_add).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("没有定位到您的地址，请定位获取更精确的位置!",
                text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_contentOne));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buy).performClick();
        // Closing the dialog adds no entry for me.
        assertTrue(store().find(DiscoverApi.FOUND, e -> Store.text(e, "uid").equals(Store.text(me, "id"))).isEmpty());

        Address address = new Address(Locale.CHINA);
        address.setLatitude(32.02);
        address.setLongitude(118.79);
        // The geocoder now resolves the typed address to coordinates, so confirming succeeds and
        // the screen finishes.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(List.of(address));
        addMe.findViewById(R.id.btn_confirm_add).performClick();
        waitFor(addMe::isFinishing);
        JsonObject entry = store().first(DiscoverApi.FOUND, e -> Store.text(e, "uid").equals(Store.text(me, "id")));
        assertEquals("2", Store.text(entry, "type")); // the first type, 文玩店
        // With no selection made, the first material, "11", is stored.
        assertEquals("11", Store.text(entry, "material"));
        assertEquals(32.02, entry.get("lat").getAsDouble(), 1e-9);
    }

    @Test
    public void withoutLoginAddMeAndAddingPlayItemsLeadToLogin() {
        Activity activity = Discover.openTab(R.id.ib_find);
        // Logged out, "add me" opens the login screen.
        activity.findViewById(R.id.tv_add_me).performClick();
        assertEquals(UserloginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The play tab shows a login prompt in place of the disk.
        activity.findViewById(R.id.ib_play).performClick();
        Discover.shown();
        assertEquals("登录后添加您喜欢的器物", text(activity, R.id.tv_disk_text));
        activity.findViewById(R.id.ib_add).performClick();
        assertEquals(UserloginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the plain map at a spot whose address is 武汉市江汉区 and confirms it. */
    private static void confirmATappedSpotWithAnAddress(FindAddMeLoctionActivity map) {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "武汉市江汉区");
        // The geocoder is set before the tap so that the tapped spot resolves to this address.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(List.of(address));
        ((MapView) map.findViewById(R.id.ma_location)).getMap().performMapClick(new LatLng(30.60, 114.28));
        Discover.shown();
        map.findViewById(R.id.tv_confirm_location).performClick();
        // A confirmed spot with an address makes the picker finish, having set its result.
        assertTrue(map.isFinishing());
    }
}
