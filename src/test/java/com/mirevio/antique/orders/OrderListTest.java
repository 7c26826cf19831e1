/*
 * Checks the order list screen end to end against orders kept in the stub server's store. It
 * builds eleven orders for the logged-in buyer and reads the list's rows straight from its
 * adapter. It pulls up to load the next page, filters the bought orders by status, and opens an
 * order's detail and a chat with the seller. It then logs in as the seller and checks the sold
 * list.
 */
package com.mirevio.antique.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mirevio.antique.R;
import com.mirevio.antique.UserMyorderlistIndexActivity;
import com.mirevio.antique.UserOrderDetailActivity;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 3: my orders, bought and sold, filtered by status and paged; a row opens the detail or a chat. */
public class OrderListTest extends OrderStub {

    /**
     * The screen's order list. The helpers below look it up again on each call, so they keep
     * working after the screen reloads its data.
     */
    static ListView list(UserMyorderlistIndexActivity screen) {
        return (ListView) screen.findViewById(R.id.lv_orderlist);
    }

    /**
     * Returns -1 while no adapter is set yet. A waitFor on a row count therefore cannot succeed
     * before the first load.
     */
    static int rows(UserMyorderlistIndexActivity screen) {
        return list(screen).getAdapter() == null ? -1 : list(screen).getAdapter().getCount();
    }

    /**
     * Builds the row's view through the adapter rather than the list's children. This works
     * whether or not the row has been laid out on screen.
     */
    static TextView rowText(UserMyorderlistIndexActivity screen, int row, int id) {
        android.view.View view = list(screen).getAdapter().getView(row, null, list(screen));
        return (TextView) view.findViewById(id);
    }

    @Test
    public void listsPagesFiltersAndOpensOrders() {
        // The first three orders are unpaid ("6") and the last eight are shipped ("7"). The filter
        // below expects exactly 3 unpaid rows.
        List<JsonObject> orders = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            orders.add(order(i < 3 ? "6" : "7"));
        }
        UserMyorderlistIndexActivity screen = Robolectric.buildActivity(UserMyorderlistIndexActivity.class).setup().get();
        // Only 10 of the 11 orders appear, so the first page holds ten rows.
        waitFor(() -> rows(screen) == 10);
        // The last order created shows as row 0, so the list runs newest first.
        JsonObject newest = orders.get(10);
        assertEquals("订单号:" + text(newest, "ordernum"), rowText(screen, 0, R.id.orderlist_orderid).getText().toString());
        assertEquals("宝主：卖家" + uid(seller), rowText(screen, 0, R.id.orderlist_user).getText().toString());
        // Price is the good's 1200.00 plus its 10.00 delivery fee, as set by order().
        assertEquals("价格:1210.00元", rowText(screen, 0, R.id.orderlist_price).getText().toString());
        assertEquals("已发货", rowText(screen, 0, R.id.orderlist_status).getText().toString());

        PullToRefreshScrollView pull = (PullToRefreshScrollView) screen.findViewById(R.id.main_pull_refresh_view);
        // Scrolls by a huge amount so the scroll view sits at its bottom, where dragging up loads
        // more instead of scrolling.
        pull.getRefreshableView().scrollTo(0, Integer.MAX_VALUE >> 2);
        long now = SystemClock.uptimeMillis();
        // A drag from y=300 up to y=100 at the bottom pulls up for the next page, which brings in
        // the eleventh order.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        waitFor(() -> rows(screen) == 11);

        click(screen, R.id.order_buy); // reloads the bought ones and opens the filters
        waitFor(() -> rows(screen) == 10);
        pick(1); // 待付款
        // Only the three status "6" orders pass the filter.
        waitFor(() -> rows(screen) == 3);
        assertEquals("待付款", rowText(screen, 2, R.id.orderlist_status).getText().toString());

        rowText(screen, 0, R.id.orderlist_detail).performClick();
        Intent detail = started(screen, UserOrderDetailActivity.class);
        // Row 0 of the filtered list is orders.get(2), the newest of the three unpaid orders.
        assertEquals(text(orders.get(2), "id"), detail.getStringExtra("orderid"));

        rowText(screen, 0, R.id.orderlist_contact).performClick();
        // Waits for the conversation to be non-null before the next wait reads its title.
        waitFor(() -> RongIM.startedConversation != null && uid(seller).equals(RongIM.startedConversation.getTargetId()));
        // The title is the seller's account name, which sellerAndBuyer set to "卖家" plus the
        // seller's id.
        waitFor(() -> ("卖家" + uid(seller)).equals(RongIM.startedConversation.getConversationTitle()));

        // After logging in as the seller, the same eleven orders show as sold. Rows then name the
        // buyer, and the contact button targets the buyer.
        as(seller);
        click(screen, R.id.order_sell);
        waitFor(() -> rows(screen) == 10);
        assertEquals("购买人：买家" + uid(buyer), rowText(screen, 0, R.id.orderlist_user).getText().toString());
        assertEquals("联系买家", rowText(screen, 0, R.id.orderlist_contact).getText().toString());
    }
}
