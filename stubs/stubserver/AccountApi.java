/*
 * Stand-in backend (see ApiServer): accounts and sessions of the PHP API, registering by mobile
 * with an SMS code, logging in (uid and token, which the app keeps as cookies) and the user's info;
 * resetting and changing passwords, name, avatar, email, identity, mobile and pay password; the
 * users' messages; the terms pages (seed key "commons").
 * Users are rows of the "users" table; their uid is the row's id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.List;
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
        server.handle("mobile_single_authentic", AccountApi::resetCheck);
        server.handle("set_password", AccountApi::setPassword);
        server.handle("user_changepwd", AccountApi::changePassword);
        server.handle("user_rename", AccountApi::rename);
        server.handle("user_photoup", AccountApi::photoUp);
        server.handle("user_setmail", AccountApi::setMail);
        server.handle("identity_authentic", AccountApi::identity);
        server.handle("user_remobile", AccountApi::mobileChangeCheck);
        server.handle("mobile_authentic", AccountApi::changeMobile);
        server.handle("paypassword_edit", AccountApi::payPasswordEdit);
        server.handle("paypassword_check", AccountApi::payPasswordCheck);
        server.handle("user_msgcount", AccountApi::messageCount);
        server.handle("user_messagelist", AccountApi::messageList);
        server.handle("user_msgsetread", AccountApi::messageRead);
        server.handle("get_common", AccountApi::common);
        server.handle("common_info", AccountApi::commonInfo);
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

    /** The user's info as bean/UserInfo reads it: the name shown, the default portrait when none was set; other absent values are null. */
    static Object info(Request r) {
        if (!r.vcode("uid", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = user(r.store(), r.get("uid"));
        if (user == null) {
            return Reply.error("107", "用户不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("username", displayName(user));
        data.addProperty("photourl", Store.text(user, "photourl") != null ? Store.text(user, "photourl") : r.url() + ApiServer.PORTRAIT);
        for (String key : new String[] {"mobile", "email", "identityname", "identitycode",
                "address", "totalfee", "availfee", "frozenfee", "popular", "fans", "flowercount"}) {
            data.add(key, user.get(key));
        }
        data.addProperty("checkpay", Store.text(user, "paypass") != null ? 1 : 0);
        return Reply.ok("获取成功", "data", data);
    }

    /** Whether the code is the last one sent to the mobile; a matching code is used up. */
    private static boolean useSmsCode(Store store, String mobile, String code) {
        JsonObject sms = mobile == null ? null : store.first(SMS_CODES, s -> mobile.equals(Store.text(s, "mobile")));
        if (sms == null || code == null || !code.equals(Store.text(sms, "code"))) {
            return false;
        }
        store.delete(SMS_CODES, sms.get("id").getAsInt());
        return true;
    }

    /** Forgotten password, step 2: the code sent to the user's mobile; set_password then takes a new password once. */
    static Object resetCheck(Request r) {
        if (!r.vcode("uid", "code", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = user(r.store(), r.get("uid"));
        if (user == null) {
            return Reply.error("107", "用户不存在");
        }
        if (!useSmsCode(r.store(), Store.text(user, "mobile"), r.get("code"))) {
            return Reply.error("104", "验证码不正确");
        }
        user.addProperty("resetpass", "1");
        return Reply.ok("验证成功");
    }

    /** Forgotten password, step 3: the new password, only after mobile_single_authentic. */
    static Object setPassword(Request r) {
        if (!r.vcode("uid", "pass", "pass2", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = user(r.store(), r.get("uid"));
        if (user == null || !"1".equals(Store.text(user, "resetpass"))) {
            return Reply.error("108", "请先验证手机号");
        }
        String pass = r.get("pass");
        if (Passwords.decode(pass) == null || !pass.equals(r.get("pass2"))) {
            return Reply.error("105", "两次输入的密码不一致");
        }
        user.remove("resetpass");
        user.addProperty("pass", pass);
        return Reply.ok("密码重设成功");
    }

    /** A new login password in place of the old one. */
    static Object changePassword(Request r) {
        if (!r.vcode("uid", "oldpass", "newpass", "newpass2", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = user(r.store(), r.get("uid"));
        if (user == null) {
            return Reply.error("107", "用户不存在");
        }
        if (!Passwords.matches(Store.text(user, "pass"), r.get("oldpass"))) {
            return Reply.error("109", "原密码不正确");
        }
        String pass = r.get("newpass");
        if (Passwords.decode(pass) == null || !pass.equals(r.get("newpass2"))) {
            return Reply.error("105", "两次输入的密码不一致");
        }
        user.addProperty("pass", pass);
        return Reply.ok("密码修改成功");
    }

    /** A new user name (users.account); one that names another user (account or mobile) is refused, as login takes both. */
    static Object rename(Request r) {
        if (!r.vcode("uid", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = user(r.store(), r.get("uid"));
        String name = r.get("name");
        if (user == null || name == null || name.trim().isEmpty()) {
            return Reply.error("110", "用户名不能为空");
        }
        if (r.store().first(USERS, u -> u != user
                && (name.equals(Store.text(u, "account")) || name.equals(Store.text(u, "mobile")))) != null) {
            return Reply.error("111", "该用户名已存在");
        }
        user.addProperty("account", name);
        return Reply.ok("修改成功");
    }

    /** A new avatar: the picture sent as the file "pic" becomes users.photourl. */
    static Object photoUp(Request r) {
        if (!r.vcode("uid", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = user(r.store(), r.get("uid"));
        String url = r.saveFile("pic");
        if (user == null || url == null) {
            return Reply.error("112", "头像上传失败");
        }
        user.addProperty("photourl", url);
        JsonObject data = new JsonObject();
        data.addProperty("photourl", url);
        return Reply.ok("头像修改成功", "data", data);
    }

    /** Binds the email address to the user. */
    static Object setMail(Request r) {
        if (!r.vcode("uid", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = user(r.store(), r.get("uid"));
        String email = r.get("email");
        if (user == null || email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.error("113", "邮箱格式不正确");
        }
        user.addProperty("email", email);
        return Reply.ok("邮箱绑定成功");
    }

    /** Identity check: name and identity card number, with the code sent to the user's own mobile. */
    static Object identity(Request r) {
        if (!r.vcode("uid", "mobile", "code", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = user(r.store(), r.get("uid"));
        if (user == null || !Store.text(user, "mobile").equals(r.get("mobile"))) {
            return Reply.error("114", "您输入的手机号与您绑定的手机号不符");
        }
        String name = r.get("name");
        String code = r.get("identitycode");
        if (name == null || name.trim().isEmpty() || code == null || !code.matches("\\d{17}[\\dXx]")) {
            return Reply.error("115", "姓名或身份证号不正确");
        }
        if (!useSmsCode(r.store(), r.get("mobile"), r.get("code"))) {
            return Reply.error("104", "验证码不正确");
        }
        user.addProperty("identityname", name.trim());
        user.addProperty("identitycode", code.toUpperCase());
        return Reply.ok("身份验证成功");
    }

    /** Changing the mobile, step 1: the identity card number of a verified user; mobile_authentic then takes a new mobile once. */
    static Object mobileChangeCheck(Request r) {
        if (!r.vcode("uid", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = user(r.store(), r.get("uid"));
        if (user == null || Store.text(user, "identitycode") == null) {
            return Reply.error("116", "请先验证身份信息");
        }
        if (!Store.text(user, "identitycode").equalsIgnoreCase(String.valueOf(r.get("identitycode")))) {
            return Reply.error("117", "身份证号不正确");
        }
        user.addProperty("remobile", "1");
        return Reply.ok("信息验证成功");
    }

    /** Changing the mobile, step 2: the new mobile with the code sent to it, only after user_remobile. */
    static Object changeMobile(Request r) {
        if (!r.vcode("uid", "mobile", "code", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = user(r.store(), r.get("uid"));
        if (user == null || !"1".equals(Store.text(user, "remobile"))) {
            return Reply.error("118", "请先验证身份信息");
        }
        String mobile = r.get("mobile");
        if (userByMobile(r.store(), mobile) != null) {
            return Reply.error("103", "该手机号码已经注册了");
        }
        if (!useSmsCode(r.store(), mobile, r.get("code"))) {
            return Reply.error("104", "验证码不正确");
        }
        user.remove("remobile");
        user.addProperty("mobile", mobile);
        return Reply.ok("手机号修改成功");
    }

    /** Sets the pay password of a verified user, who gives the bound mobile and identity card number. */
    static Object payPasswordEdit(Request r) {
        if (!r.vcode("uid", "paypassword", "paypassword2", "mobile", "identitycode", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = user(r.store(), r.get("uid"));
        if (user == null || Store.text(user, "identitycode") == null) {
            return Reply.error("116", "请先验证身份信息");
        }
        if (!Store.text(user, "mobile").equals(r.get("mobile"))
                || !Store.text(user, "identitycode").equalsIgnoreCase(String.valueOf(r.get("identitycode")))) {
            return Reply.error("119", "手机号或身份证号不正确");
        }
        String pass = r.get("paypassword");
        if (Passwords.decode(pass) == null || !pass.equals(r.get("paypassword2"))) {
            return Reply.error("105", "两次输入的密码不一致");
        }
        user.addProperty("paypass", pass);
        return Reply.ok("支付密码设置成功");
    }

    /** Whether the pay password sent is the user's. */
    static Object payPasswordCheck(Request r) {
        if (!r.vcode("uid", "paypassword", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = user(r.store(), r.get("uid"));
        if (user == null || Store.text(user, "paypass") == null) {
            return Reply.error("120", "请先设置支付密码");
        }
        if (!checkPayPassword(r.store(), r.get("uid"), r.get("paypassword"))) {
            return Reply.error("121", "支付密码错误");
        }
        return Reply.ok("支付密码正确");
    }

    private static List<JsonObject> messages(Store store, String uid) {
        return store.find(MESSAGES, m -> Store.text(m, "uid").equals(uid));
    }

    /** How many of the user's messages are unread, as a string under "count". */
    static Object messageCount(Request r) {
        if (!r.vcode("uid", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        long count = messages(r.store(), uid).stream().filter(m -> "0".equals(Store.text(m, "isread"))).count();
        JsonObject reply = Reply.ok("获取成功");
        reply.addProperty("count", String.valueOf(count));
        return reply;
    }

    /** The user's messages, newest first. */
    static Object messageList(Request r) {
        if (!r.vcode("uid", "source")) {
            return Reply.badVcode();
        }
        JsonArray data = new JsonArray();
        List<JsonObject> messages = messages(r.store(), r.get("uid"));
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject message = messages.get(i).deepCopy();
            message.remove("uid");
            data.add(message);
        }
        return Reply.ok("获取成功", "data", data);
    }

    /** Marks one of the user's messages read. */
    static Object messageRead(Request r) {
        if (!r.vcode("uid", "id", "source")) {
            return Reply.badVcode();
        }
        JsonObject message = r.store().get(MESSAGES, r.get("id"));
        if (message == null || !Store.text(message, "uid").equals(r.get("uid"))) {
            return Reply.error("122", "消息不存在");
        }
        message.addProperty("isread", "1");
        return Reply.ok("已读");
    }

    /** The seed's terms page for the request number (1 auction terms, 2 user agreement, 4 legal statement, 5 trade terms), null when none. */
    private static JsonObject commonPage(Store store, String request) {
        for (JsonElement page : store.seed("commons").getAsJsonArray()) {
            if (Store.text(page.getAsJsonObject(), "request").equals(request)) {
                return page.getAsJsonObject();
            }
        }
        return null;
    }

    /** The address of a terms page, which a web view then opens (common_info). */
    static Object common(Request r) {
        if (!r.vcode("request", "source")) {
            return Reply.badVcode();
        }
        if (commonPage(r.store(), r.get("request")) == null) {
            return Reply.error("123", "没有该内容");
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", r.url() + "/api/common_info.php?request=" + r.get("request"));
        return Reply.ok("获取成功", "data", data);
    }

    /** A terms page as HTML (GET, opened by web views). */
    static Object commonInfo(Request r) {
        JsonObject page = commonPage(r.store(), r.get("request"));
        if (page == null) {
            return new Reply.Page("<html><body><p>没有该内容</p></body></html>");
        }
        return new Reply.Page("<html><head><meta charset=\"utf-8\"><title>" + Store.text(page, "title")
                + "</title></head><body><h3>" + Store.text(page, "title") + "</h3>" + Store.text(page, "content")
                + "</body></html>");
    }
}
