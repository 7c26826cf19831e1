/*
 * Stand-in backend (see ApiServer): the wallet (availfee, totalfee, frozenfee of the users and the
 * log of their movements), bank cards and addresses of the PHP API.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

public final class WalletApi {

    /** The wallets' movements: {uid, type "1" income / "2" expense, name, fee, time, goodsname, otheruid}. */
    public static final String LOGS = "wallet_logs";
    /** The users' bank cards: {uid, bid (the seed bank), code (card number), name (holder), place (branch)}. */
    public static final String BANKCARDS = "bankcards";
    /** Receivers' addresses: {uid, name, mobile, address, type "1" default / "0"}. */
    public static final String ADDRESSES = "addresses";

    private WalletApi() {
    }

    public static void register(ApiServer server) {
        server.handle("user_recharge", WalletApi::recharge);
        server.handle("user_drawcash", WalletApi::drawcash);
        server.handle("user_amtflowlist", WalletApi::flowList);
        server.handle("user_paydetail", WalletApi::payDetail);
        server.handle("banklist", WalletApi::bankList);
        server.handle("user_bankcardlist", WalletApi::bankcardList);
        server.handle("user_addbankcard", WalletApi::addBankcard);
        server.handle("user_delbankcard", WalletApi::delBankcard);
        server.handle("user_address", WalletApi::addressList);
        server.handle("user_addradd", WalletApi::addAddress);
        server.handle("address_edit", WalletApi::editAddress);
        server.handle("user_setaddrdefault", WalletApi::setDefaultAddress);
        server.handle("user_deladdr", WalletApi::deleteAddress);
    }

    /**
     * Credits what the payment gateway took (tradeno) to the balance; with angoodsid and oprice it
     * then places that bid (MarketApi.bid freezes the auction's deposit). The recharge stands
     * whatever the bid answers.
     */
    static Object recharge(Request r) {
        if (!r.vcode("uid", "money", "paytype", "tradeno", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        if (AccountApi.user(r.store(), uid) == null) {
            return Reply.error("107", "用户不存在");
        }
        if (r.get("tradeno") == null || r.get("tradeno").isEmpty()) {
            return Reply.error("201", "支付未完成");
        }
        if (!positive(r.get("money"))) {
            return Reply.error("202", "金额必须大于0");
        }
        move(r.store(), uid, r.get("money"), "1", "余额充值", null, null);
        if (r.get("angoodsid") != null && r.get("oprice") != null) {
            JsonObject bid = MarketApi.bid(r.store(), uid, r.get("angoodsid"), r.get("oprice"));
            return Reply.ok(Store.text(bid, "msg"));
        }
        return Reply.ok("充值成功");
    }

    /** Takes the value off the balance to the user's card, with the pay password. */
    static Object drawcash(Request r) {
        if (!r.vcode("uid", "paycode", "bid", "value", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        JsonObject card = r.store().get(BANKCARDS, r.get("bid"));
        if (card == null || !Store.text(card, "uid").equals(uid)) {
            return Reply.error("203", "银行卡不存在");
        }
        if (!AccountApi.checkPayPassword(r.store(), uid, r.get("paycode"))) {
            return Reply.error("204", "支付密码错误");
        }
        if (!positive(r.get("value"))) {
            return Reply.error("202", "金额必须大于0");
        }
        if (!move(r.store(), uid, r.get("value"), "2", "提现", null, null)) {
            return Reply.error("205", "可用余额不足");
        }
        return Reply.ok("提现成功");
    }

    /** The user's movements, newest first: type "0" all, "1" income, "2" expense. */
    static Object flowList(Request r) {
        if (!r.vcode("uid", "type", "source", "page", "pagesize")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        String type = r.get("type");
        List<JsonObject> logs = Store.newestFirst(r.store().find(LOGS, l -> Store.text(l, "uid").equals(uid)
                && (type == null || type.equals("0") || type.equals(Store.text(l, "type")))));
        return Reply.page(r, "data", logs, log -> {
            JsonObject row = new JsonObject();
            for (String key : new String[] {"id", "type", "name", "time", "fee"}) {
                row.add(key, log.get(key));
            }
            return row;
        });
    }

    /** One movement of the user: the other party (else the user), the amount, time and what it was for. */
    static Object payDetail(Request r) {
        if (!r.vcode("uid", "pid", "source")) {
            return Reply.badVcode();
        }
        JsonObject log = r.store().get(LOGS, r.get("pid"));
        if (log == null || !Store.text(log, "uid").equals(r.get("uid"))) {
            return Reply.error("206", "记录不存在");
        }
        String otheruid = Store.text(log, "otheruid");
        JsonObject person = AccountApi.user(r.store(), otheruid != null ? otheruid : r.get("uid"));
        JsonObject data = new JsonObject();
        data.addProperty("userphoto", Store.text(person, "photourl"));
        data.addProperty("username", AccountApi.displayName(person));
        data.add("fee", log.get("fee"));
        data.add("time", log.get("time"));
        data.addProperty("goodsname", Store.text(log, "goodsname") != null ? Store.text(log, "goodsname")
                : Store.text(log, "name"));
        return Reply.ok("", "data", data);
    }

    /** The banks a card can be of (seed "banks"), in the seed's order. */
    static Object bankList(Request r) {
        if (!r.vcode("page", "source")) {
            return Reply.badVcode();
        }
        List<JsonElement> banks = r.store().seed("banks").getAsJsonArray().asList();
        return Reply.page(r, "data", banks);
    }

    /** The user's cards, newest first; "08" when there is none. */
    static Object bankcardList(Request r) {
        if (!r.vcode("uid", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        List<JsonObject> cards = Store.newestFirst(r.store().find(BANKCARDS, c -> Store.text(c, "uid").equals(uid)));
        if (cards.isEmpty()) {
            return Reply.error("08", "还没有银行卡");
        }
        JsonArray data = new JsonArray();
        for (JsonObject card : cards) {
            JsonObject bank = bank(r.store(), Store.text(card, "bid"));
            JsonObject row = new JsonObject();
            row.add("id", card.get("id"));
            row.add("user", card.get("name"));
            row.add("code", card.get("code"));
            row.add("name", card.get("name"));
            row.add("place", card.get("place"));
            row.addProperty("bankpic", bank == null ? null : Store.text(bank, "pic"));
            row.addProperty("bankname", bank == null ? null : Store.text(bank, "name"));
            data.add(row);
        }
        return Reply.ok("", "data", data);
    }

    /** Adds a card of a seed bank, with the pay password (sent plain). */
    static Object addBankcard(Request r) {
        if (!r.vcode("uid", "bankcardtype", "account", "paycode", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        if (!AccountApi.checkPayPassword(r.store(), uid, r.get("paycode"))) {
            return Reply.error("204", "支付密码错误");
        }
        if (bank(r.store(), r.get("bankcardtype")) == null) {
            return Reply.error("207", "请选择银行");
        }
        JsonObject card = new JsonObject();
        card.addProperty("uid", uid);
        card.addProperty("bid", r.get("bankcardtype"));
        card.addProperty("code", r.get("account"));
        card.addProperty("name", r.get("name"));
        card.addProperty("place", r.get("place"));
        r.store().insert(BANKCARDS, card);
        return Reply.ok("银行卡添加成功");
    }

    static Object delBankcard(Request r) {
        if (!r.vcode("bid", "source")) {
            return Reply.badVcode();
        }
        JsonObject card = r.store().get(BANKCARDS, r.get("bid"));
        if (card == null) {
            return Reply.error("203", "银行卡不存在");
        }
        r.store().delete(BANKCARDS, card.get("id").getAsInt());
        return Reply.ok("删除成功");
    }

    /** The user's addresses, newest first; "08" when there is none. */
    static Object addressList(Request r) {
        if (!r.vcode("uid", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        List<JsonObject> addresses = Store.newestFirst(r.store().find(ADDRESSES, a -> Store.text(a, "uid").equals(uid)));
        if (addresses.isEmpty()) {
            return Reply.error("08", "还没有收货地址");
        }
        JsonArray data = new JsonArray();
        for (JsonObject address : addresses) {
            JsonObject row = new JsonObject();
            for (String key : new String[] {"id", "name", "mobile", "address", "type"}) {
                row.add(key, address.get(key));
            }
            data.add(row);
        }
        return Reply.ok("", "data", data);
    }

    /** Adds an address; the user's first one is the default. */
    static Object addAddress(Request r) {
        if (!r.vcode("uid", "mobile", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        if (AccountApi.user(r.store(), uid) == null) {
            return Reply.error("107", "用户不存在");
        }
        JsonObject address = new JsonObject();
        address.addProperty("uid", uid);
        address.addProperty("name", r.get("name"));
        address.addProperty("mobile", r.get("mobile"));
        address.addProperty("address", r.get("address"));
        address.addProperty("type", r.store().first(ADDRESSES, a -> Store.text(a, "uid").equals(uid)) == null ? "1" : "0");
        r.store().insert(ADDRESSES, address);
        return Reply.ok("添加成功");
    }

    static Object editAddress(Request r) {
        if (!r.vcode("aid", "mobile", "source")) {
            return Reply.badVcode();
        }
        JsonObject address = r.store().get(ADDRESSES, r.get("aid"));
        if (address == null) {
            return Reply.error("208", "地址不存在");
        }
        address.addProperty("name", r.get("name"));
        address.addProperty("mobile", r.get("mobile"));
        address.addProperty("address", r.get("address"));
        return Reply.ok("修改成功");
    }

    /** Makes the address the user's only default one. */
    static Object setDefaultAddress(Request r) {
        if (!r.vcode("uid", "addrid", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        JsonObject chosen = r.store().get(ADDRESSES, r.get("addrid"));
        if (chosen == null || !Store.text(chosen, "uid").equals(uid)) {
            return Reply.error("208", "地址不存在");
        }
        for (JsonObject address : r.store().find(ADDRESSES, a -> Store.text(a, "uid").equals(uid))) {
            address.addProperty("type", address == chosen ? "1" : "0");
        }
        return Reply.ok("默认地址设置成功");
    }

    static Object deleteAddress(Request r) {
        if (!r.vcode("uid", "aid", "source")) {
            return Reply.badVcode();
        }
        JsonObject address = r.store().get(ADDRESSES, r.get("aid"));
        if (address == null || !Store.text(address, "uid").equals(r.get("uid"))) {
            return Reply.error("208", "地址不存在");
        }
        r.store().delete(ADDRESSES, address.get("id").getAsInt());
        return Reply.ok("删除成功");
    }

    /** The seed's bank with that bid, null when none. */
    private static JsonObject bank(Store store, String bid) {
        for (JsonElement e : store.seed("banks").getAsJsonArray()) {
            if (Store.text(e.getAsJsonObject(), "bid").equals(bid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean positive(String amount) {
        try {
            return money(amount).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Moves money in ("1", income) or out ("2", expense) of the user's available balance and logs
     * it; an expense larger than the available balance changes nothing and answers false.
     */
    public static boolean move(Store store, String uid, String amount, String type, String name,
            String goodsname, String otheruid) {
        JsonObject user = AccountApi.user(store, uid);
        BigDecimal value = money(amount);
        BigDecimal avail = money(Store.text(user, "availfee"));
        if (type.equals("2") && avail.compareTo(value) < 0) {
            return false;
        }
        BigDecimal sign = type.equals("1") ? BigDecimal.ONE : BigDecimal.ONE.negate();
        user.addProperty("availfee", text(avail.add(value.multiply(sign))));
        user.addProperty("totalfee", text(money(Store.text(user, "totalfee")).add(value.multiply(sign))));
        JsonObject log = new JsonObject();
        log.addProperty("uid", uid);
        log.addProperty("type", type);
        log.addProperty("name", name);
        log.addProperty("fee", text(value));
        log.addProperty("time", System.currentTimeMillis() / 1000);
        log.addProperty("goodsname", goodsname);
        log.addProperty("otheruid", otheruid);
        store.insert(LOGS, log);
        return true;
    }

    /** Freezes the amount of the available balance; false when it is short. */
    public static boolean freeze(Store store, String uid, String amount) {
        JsonObject user = AccountApi.user(store, uid);
        BigDecimal value = money(amount);
        BigDecimal avail = money(Store.text(user, "availfee"));
        if (avail.compareTo(value) < 0) {
            return false;
        }
        user.addProperty("availfee", text(avail.subtract(value)));
        user.addProperty("frozenfee", text(money(Store.text(user, "frozenfee")).add(value)));
        return true;
    }

    /** Gives a frozen amount back to the available balance. */
    public static void unfreeze(Store store, String uid, String amount) {
        JsonObject user = AccountApi.user(store, uid);
        BigDecimal value = money(amount);
        user.addProperty("frozenfee", text(money(Store.text(user, "frozenfee")).subtract(value)));
        user.addProperty("availfee", text(money(Store.text(user, "availfee")).add(value)));
    }

    /** An amount as sent ("12", "12.5", "1200.0"), 0 when absent. */
    public static BigDecimal money(String amount) {
        return amount == null || amount.isEmpty() ? BigDecimal.ZERO : new BigDecimal(amount.trim());
    }

    /** An amount as the app shows it: "12.00". */
    public static String text(BigDecimal amount) {
        return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
