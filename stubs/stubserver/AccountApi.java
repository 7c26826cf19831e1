/*
 * Stand-in backend (see ApiServer): accounts and sessions of the PHP API, registering by mobile
 * with an SMS code, logging in (uid and token, which the app keeps as cookies) and the user's info.
 * Users are rows of the "users" table; their uid is the row's id.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

public final class AccountApi {

    public static final String USERS = "users";
    /** The users' messages: {uid, title, time, isread "0"/"1"}. */
    public static final String MESSAGES = "messages";
    /** The last SMS code sent to each mobile: {mobile, code}. */
    private static final String SMS_CODES = "sms_codes";
    private static final Random RANDOM = new SecureRandom();

    private AccountApi() {
    }

    public static void register(ApiServer server) {
        server.handle("is_regmobile", AccountApi::isRegMobile);
        server.handle("mobilecheck", AccountApi::mobileCheck);
        server.handle("user_regnew", AccountApi::register);
        server.handle("user_reg", AccountApi::register);
        server.handle("user_login", AccountApi::login);
        server.handle("get_info", AccountApi::info);
    }

    /** The user with that uid, null when none. */
    public static JsonObject user(Store store, String uid) {
        return store.get(USERS, uid);
    }

    /** The name shown for a user: the account name, else the mobile. */
    public static String displayName(JsonObject user) {
        return Store.text(user, "account") != null ? Store.text(user, "account") : Store.text(user, "mobile");
    }

    /** Whether the sent pay password (encrypted as the app sends it, or plain) is the user's; false when none is set. */
    public static boolean checkPayPassword(Store store, String uid, String sent) {
        JsonObject user = user(store, uid);
        String paypass = user == null ? null : Store.text(user, "paypass");
        return paypass != null && sent != null
                && (Passwords.matches(paypass, sent) || Passwords.matches(paypass, Passwords.encrypt(sent + "0")));
    }

    /** Adds an unread message for the user. */
    public static JsonObject addMessage(Store store, String uid, String title) {
        JsonObject message = new JsonObject();
        message.addProperty("uid", uid);
        message.addProperty("title", title);
        message.addProperty("time", System.currentTimeMillis() / 1000);
        message.addProperty("isread", "0");
        return store.insert(MESSAGES, message);
    }

    public static JsonObject userByMobile(Store store, String mobile) {
        return mobile == null ? null : store.first(USERS, u -> mobile.equals(Store.text(u, "mobile")));
    }

    public static String uid(JsonObject user) {
        return Store.text(user, "id");
    }

    /** Adds a user with the mobile and the password as the app sends it (encrypted); no pay password yet. */
    public static JsonObject addUser(Store store, String mobile, String pass) {
        JsonObject user = new JsonObject();
        user.addProperty("mobile", mobile);
        user.addProperty("pass", pass);
        user.addProperty("totalfee", "0.00");
        user.addProperty("availfee", "0.00");
        user.addProperty("frozenfee", "0.00");
        user.addProperty("popular", 0);
        user.addProperty("fans", "0");
        user.addProperty("flowercount", "0");
        return store.insert(USERS, user);
    }

    /** Whether the mobile has an account; ok carries its uid. */
    static Object isRegMobile(Request r) {
        if (!r.vcode("mobile", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = userByMobile(r.store(), r.get("mobile"));
        if (user == null) {
            return Reply.error("101", "该手机号码还没有注册");
        }
        return Reply.ok("该手机号码已注册", "uid", uid(user));
    }

    /** "Sends" a new SMS code to the mobile: the reply carries it, and registering checks it. */
    static Object mobileCheck(Request r) {
        if (!r.vcode("=source", "mobile")) {
            return Reply.badVcode();
        }
        String mobile = r.get("mobile");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return Reply.error("102", "手机号码不合法");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject sms = r.store().first(SMS_CODES, s -> mobile.equals(Store.text(s, "mobile")));
        if (sms == null) {
            sms = new JsonObject();
            sms.addProperty("mobile", mobile);
            r.store().insert(SMS_CODES, sms);
        }
        sms.addProperty("code", code);
        JsonObject rs = new JsonObject();
        rs.addProperty("sent", "1");
        rs.addProperty("checkcode", code);
        return Reply.ok("验证码已发送", "rs", rs);
    }

    /** Registers the mobile with the SMS code it was sent; ok carries the new uid. */
    static Object register(Request r) {
        if (!r.vcode("mobile", "pass", "pass2", "=code", "source")) {
            return Reply.badVcode();
        }
        String mobile = r.get("mobile");
        if (userByMobile(r.store(), mobile) != null) {
            return Reply.error("103", "该手机号码已经注册了");
        }
        JsonObject sms = r.store().first(SMS_CODES, s -> Store.text(s, "mobile").equals(mobile));
        if (sms == null || !Store.text(sms, "code").equals(r.get("code"))) {
            return Reply.error("104", "验证码不正确");
        }
        String pass = r.get("pass");
        if (Passwords.decode(pass) == null || !pass.equals(r.get("pass2"))) {
            return Reply.error("105", "两次输入的密码不一致");
        }
        r.store().delete(SMS_CODES, sms.get("id").getAsInt());
        JsonObject user = addUser(r.store(), mobile, pass);
        user.addProperty("recode", r.get("recode"));
        JsonObject rs = new JsonObject();
        rs.addProperty("uid", uid(user));
        return Reply.ok("注册成功", "rs", rs);
    }

    /** Logs in by mobile or account name; ok carries uid and a new token. */
    static Object login(Request r) {
        if (!r.vcode("account", "pass", "channelId", "source")) {
            return Reply.badVcode();
        }
        String account = r.get("account");
        JsonObject user = account == null ? null : r.store().first(USERS,
                u -> account.equals(Store.text(u, "mobile")) || account.equals(Store.text(u, "account")));
        if (user == null || !Passwords.matches(Store.text(user, "pass"), r.get("pass"))) {
            return Reply.error("106", "用户名或密码错误");
        }
        // the chat stand-in reads the user id before the ':'
        String token = uid(user) + ":" + UUID.randomUUID().toString().replace("-", "");
        user.addProperty("token", token);
        user.addProperty("channelId", r.get("channelId"));
        JsonObject rs = new JsonObject();
        rs.addProperty("uid", uid(user));
        rs.addProperty("token", token);
        return Reply.ok("登录成功", "rs", rs);
    }

    /** The user's info as bean/UserInfo reads it; absent values are null. */
    static Object info(Request r) {
        if (!r.vcode("uid", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = user(r.store(), r.get("uid"));
        if (user == null) {
            return Reply.error("107", "用户不存在");
        }
        JsonObject data = new JsonObject();
        data.add("username", user.get("account"));
        for (String key : new String[] {"mobile", "photourl", "email", "identityname", "identitycode",
                "address", "totalfee", "availfee", "frozenfee", "popular", "fans", "flowercount"}) {
            data.add(key, user.get(key));
        }
        data.addProperty("checkpay", Store.text(user, "paypass") != null ? 1 : 0);
        return Reply.ok("获取成功", "data", data);
    }
}
