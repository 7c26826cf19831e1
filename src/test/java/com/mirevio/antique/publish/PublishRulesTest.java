/*
 * Posts straight to the stub server's publishing and collection endpoints and checks both the
 * status code of the reply and what ends up in the store. Each request carries a vcode: the md5 of
 * the md5s of chosen field values, in an order fixed per endpoint, including source 2. The tests
 * cover refused uploads, editing and cancelling an auction that has a bid, and the play collection
 * list.
 */
package com.mirevio.antique.publish;

import static com.mirevio.antique.publish.Publishing.auction;
import static com.mirevio.antique.publish.Publishing.bid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirevio.antique.support.Stub;

import org.junit.Test;

import stubserver.DiscoverApi;
import stubserver.PublishApi;
import stubserver.Store;

import static stubserver.Request.md5;

/** What the server refuses or keeps, beyond what the screens check. */
public class PublishRulesTest extends Stub {

    /**
     * Reads the reply's status as a string; a reply without one fails with a NullPointerException.
     */
    private static String status(JsonObject reply) {
        return reply.get("status").getAsString();
    }

    @Test
    public void anUploadNeedsItsSignatureAUserAndACover() {
        String uid = Store.text(loggedInUser(), "id");
        // The upload signature covers uid, material, style, price, count, deliverfee and source in
        // that order, each hashed and then hashed together; name and content are left out.
        String good = md5(md5(uid) + md5("11") + md5("1") + md5("10") + md5("1") + md5("0") + md5("2"));
        String[] fields = {"uid", uid, "material", "11", "style", "1", "price", "10", "count", "1", "deliverfee", "0",
            "source", "2", "name", "玉", "content", "玉"};
        // Each refusal has its own code: 100 for a wrong signature, 107 for an unknown user, 108
        // when the rest is right but no cover picture is sent.
        assertEquals("100", status(post("user_mtadd", concat(fields, "vcode", md5("wrong")))));
        String stranger = md5(md5("999999") + md5("11") + md5("1") + md5("10") + md5("1") + md5("0") + md5("2"));
        // fields alternates keys and values, so index 1 holds the uid's value.
        fields[1] = "999999";
        assertEquals("107", status(post("user_mtadd", concat(fields, "vcode", stranger))));
        fields[1] = uid;
        assertEquals("108", status(post("user_mtadd", concat(fields, "vcode", good))));
        // None of the three refused uploads leaves a goods row for the user.
        assertNull(store().first(PublishApi.GOODS, g -> uid.equals(Store.text(g, "uid"))));
    }

    @Test
    public void anAuctionWithBidsKeepsItsPriceAndCannotBeCancelledWhileRunning() {
        String seller = Store.text(loggedInUser(), "id");
        String bidder = Store.text(loggedInUser(), "id");
        JsonObject row = auction(seller, "端砚", "2", false);
        String id = Store.text(row, "id");
        bid(bidder, row, "150.00");
        // The edit signature covers only the auction id and source.
        JsonObject edited = post("user_anedit", "id", id, "name", "端砚", "count", "1", "deliverfee", "10",
                "material", "31", "style", "1", "content", "老坑", "pricestart", "50", "priceinterval", "5",
                "source", "2", "vcode", md5(md5(id) + md5("2")));
        assertEquals("ok", status(edited));
        // The asserts read row after the call, so row is the stored object itself; the start price
        // follows the edit, normalised to two decimals, while the price set by the bid stays at
        // 150.00.
        assertEquals("50.00", Store.text(row, "pricestart"));
        assertEquals("150.00", Store.text(row, "price"));

        // Cancelling signs source before the id, the reverse of the edit.
        String cancel = md5(md5("2") + md5(id));
        // While the status is 1, running, cancelling is refused with 110 and the row stays; once
        // it is set to 2 the same request succeeds and removes the row.
        assertEquals("110", status(post("user_delan", "anid", id, "source", "2", "vcode", cancel)));
        assertNotNull(store().get(PublishApi.AUCTIONS, id));
        row.addProperty("status", "2");
        assertEquals("ok", status(post("user_delan", "anid", id, "source", "2", "vcode", cancel)));
        assertNull(store().get(PublishApi.AUCTIONS, id));
    }

    @Test
    public void thePlayCollectionListsItsMaterialsAndStyles() {
        String uid = Store.text(loggedInUser(), "id");
        // Each pair is a dataid and a type; the reply below turns dataid 12 of type 4 into gtype 1
        // named 翡翠, and type 5 into gtype 2 named 现代.
        for (int[] item : new int[][] {{12, 4}, {3, 5}}) {
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("dataid", item[0]);
            row.addProperty("type", item[1]);
            store().insert(DiscoverApi.PLAY_COLLECTS, row);
        }
        JsonObject reply = post("user_clist", "uid", uid, "ctype", "2", "source", "2",
                "vcode", md5(md5(uid) + md5("2") + md5("2")));
        JsonArray rs = reply.getAsJsonArray("rs");
        assertEquals(2, rs.size());
        assertEquals("12", Store.text(rs.get(0).getAsJsonObject(), "gid"));
        assertEquals("1", Store.text(rs.get(0).getAsJsonObject(), "gtype"));
        assertEquals("翡翠", Store.text(rs.get(0).getAsJsonObject(), "gname"));
        assertEquals("2", Store.text(rs.get(1).getAsJsonObject(), "gtype"));
        assertEquals("现代", Store.text(rs.get(1).getAsJsonObject(), "gname"));
        // ctype 1 asks for the paged list of the user's own collections; none were stored, so data
        // is empty and pagecount is 0.
        JsonObject mine = post("user_clist", "uid", uid, "ctype", "1", "page", "1", "Pagesize", "10", "source", "2",
                "vcode", md5(md5(uid) + md5("1") + md5("2")));
        assertEquals(0, mine.getAsJsonArray("data").size());
        assertEquals(0, mine.get("pagecount").getAsInt());
    }

    /**
     * Returns a new array of fields followed by more, e.g. 18 entries plus vcode and its value
     * make 20; fields itself is left as it was, so the test can reuse it.
     */
    private static String[] concat(String[] fields, String... more) {
        String[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return all;
    }
}
