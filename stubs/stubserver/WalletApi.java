/*
 * Stand-in backend (see ApiServer): the wallet (availfee, totalfee, frozenfee of the users and the
 * log of their movements), bank cards and addresses of the PHP API.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

public final class WalletApi {

    /** The wallets' movements: {uid, type "1" income / "2" expense, name, fee, time, goodsname, otheruid}. */
    public static final String LOGS = "wallet_logs";
    public static final String BANKCARDS = "bankcards";
    /** Receivers' addresses: {uid, name, mobile, address, type "1" default / "0"}. */
    public static final String ADDRESSES = "addresses";

    private WalletApi() {
    }

    public static void register(ApiServer server) {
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
