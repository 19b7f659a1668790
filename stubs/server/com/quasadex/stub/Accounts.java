/*
 * Stand-in for the app's backend servers, account side: the login server ("Interface/..."), the club server
 * ("api/pclub/...": users, SMS codes, children, subscriptions and the expiry check, prepaid cards and coupons),
 * assessment results, and WeChat's OAuth API ("sns/..."). SMS and e-mail go to stdout instead of a gateway.
 */
package com.quasadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static com.quasadex.stub.ServerStub.Reply;
import static com.quasadex.stub.ServerStub.Req;
import static com.quasadex.stub.ServerStub.array;
import static com.quasadex.stub.ServerStub.iso;
import static com.quasadex.stub.ServerStub.log;
import static com.quasadex.stub.ServerStub.obj;
import static com.quasadex.stub.ServerStub.str;

final class Accounts {

    private static final long DAY = 24L * 3600 * 1000;
    private static final String NO_MOBILE = "手机号不存在!";
    private static final String WRONG_CODE = "验证码错误，请重新输入！";

    private final ServerStub stub;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> cards = new ArrayList<>();
    private final List<JsonObject> profiles = new ArrayList<>();
    private final List<JsonObject> results = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    final Map<String, String> messages = new HashMap<>();
    private final Map<String, String> weChatCodes = new HashMap<>();
    private final Map<String, String> weChatTokens = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 100;

    Accounts(ServerStub stub, JsonObject seed) {
        this.stub = stub;
        for (JsonElement e : array(seed, "cards")) cards.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : array(seed, "wechat")) profiles.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : array(seed, "users")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject u = newUser(str(s, "mobile"), str(s, "username"), str(s, "password"));
            for (Map.Entry<String, JsonElement> f : s.deepCopy().entrySet()) {
                if (!f.getKey().equals("grants")) u.add(f.getKey(), f.getValue());
            }
            if (s.has("grants")) {
                for (JsonElement g : array(s, "grants")) grant(u, g.getAsJsonObject());
            }
        }
    }

    // ---- login server: Interface/WxLogin/..., Interface/HomeInterface/..., Interface/bookInterface/...

    Reply loginServer(Req q) {
        String mobile = q.get("Mobile") != null ? q.get("Mobile") : q.get("mobile");
        JsonObject u = find("mobile", mobile);
        switch (q.seg[q.seg.length - 1]) {
            case "GetValidateCode":
                if (mobile == null || !mobile.matches("\\d{5,}")) return fail("手机号格式错误");
                sendCode(mobile);
                return ok("验证码已发送");
            case "APPMobileLogin":
                if (u == null) return fail(NO_MOBILE);
                if (!same(q.field("Password"), str(u, "password"))) return fail("密码和手机号不匹配!");
                return Reply.json(view(signIn(u)));
            case "APPValidateCodeLogin":
                if (u == null) return fail(NO_MOBILE);
                if (!useCode(mobile, q.get("ValidateCode"))) return fail(WRONG_CODE);
                return Reply.json(view(signIn(u)));
            case "APPRegister":
                if (u != null) return fail("该手机号已注册");
                if (empty(q.field("Password"))) return fail("密码不能为空");
                if (!useCode(mobile, q.get("ValidateCode"))) return fail(WRONG_CODE);
                newUser(mobile, mobile, q.field("Password"));
                return ok("注册成功");
            case "APPBindMobile": {
                JsonObject member = find("id", q.get("MemberId"));
                if (member == null) return fail("用户不存在");
                if (u != null && u != member) return fail("该手机号已被绑定");
                if (empty(q.field("Password"))) return fail("密码不能为空");
                if (!useCode(mobile, q.get("ValidateCode"))) return fail(WRONG_CODE);
                member.addProperty("mobile", mobile);
                member.addProperty("username", mobile);
                member.addProperty("phoneNumber", Long.parseLong(mobile));
                member.addProperty("password", q.field("Password"));
                member.addProperty("isBindMobile", 1);
                member.addProperty("isBindPassword", 1);
                return ok("绑定成功");
            }
            case "APPResetPassword":
                if (u == null) return fail(NO_MOBILE);
                if (empty(q.field("Password"))) return fail("密码不能为空");
                if (!useCode(mobile, q.get("ValidateCode"))) return fail(WRONG_CODE);
                u.addProperty("password", q.field("Password"));
                u.addProperty("isBindPassword", 1);
                return ok("密码已重置");
            case "APPUpdatePassword":
                if (u == null) return fail(NO_MOBILE);
                if (!same(q.field("oldpassword"), str(u, "password"))) return fail("原密码错误");
                if (empty(q.field("newpassword"))) return fail("密码不能为空");
                u.addProperty("password", q.field("newpassword"));
                return ok("密码已修改");
            case "APPWxLogin":
                return weChatLogin(q);
            case "APPBindWX": {
                JsonObject member = find("id", q.get("memberid"));
                if (member == null || empty(q.get("openid"))) return fail("用户不存在");
                JsonObject other = find("openid", q.get("openid"));
                if (other != null && other != member) {
                    if (str(other, "mobile") != null) return fail("该微信已绑定其他账号");
                    users.remove(other);
                }
                member.addProperty("openid", q.get("openid"));
                member.addProperty("unionid", q.get("unionid"));
                member.addProperty("isBindWX", 1);
                return ok("绑定成功");
            }
            case "APPUNBindWX": {
                JsonObject member = find("id", q.get("memberid"));
                if (member == null) return fail("用户不存在");
                if (str(member, "mobile") == null) return fail("请先绑定手机号");
                member.remove("openid");
                member.remove("unionid");
                member.addProperty("isBindWX", 0);
                return ok("解绑成功");
            }
            case "APPVerifyCode": {
                if (u == null) return fail(NO_MOBILE);
                JsonObject card = card(q.get("ActivityCode"));
                if (card == null) return fail("激活码无效");
                if (card.has("used")) return fail("激活码已使用");
                redeem(card, u);
                return Reply.json(view(signIn(u)));
            }
            case "GetAPPPurchasedBookList": {
                JsonArray data = new JsonArray();
                if (u == null) return Reply.json(obj("code", 500, "info", NO_MOBILE, "data", data));
                for (JsonElement ref : array(u, "purchased")) data.add(obj("bookOldId", ref));
                return Reply.json(obj("code", 200, "info", "ok", "data", data));
            }
            default:
                return Reply.status(404);
        }
    }

    /** APPWxLogin: the member bound to this WeChat user, or a new WeChat-only member (no mobile, no password). */
    private Reply weChatLogin(Req q) {
        String openid = q.get("openid");
        if (empty(openid)) return fail("openid不能为空");
        JsonObject u = find("openid", openid);
        if (u == null) {
            u = newUser(null, null, null);
            u.addProperty("openid", openid);
            u.addProperty("unionid", q.get("unionid"));
            u.addProperty("isBindWX", 1);
            u.addProperty("firstname", q.get("nickName") == null ? "" : q.get("nickName"));
            u.addProperty("province", q.get("province") == null ? "" : q.get("province"));
            u.addProperty("city", q.get("city") == null ? "" : q.get("city"));
        }
        return Reply.json(view(signIn(u)));
    }

    // ---- club server: api/pclub/...

    Reply club(Req q) {
        String p = q.path.substring("api/pclub/".length());
        JsonObject me = q.bearer == null ? null : find("jwt", q.bearer);
        String name = q.get("username");
        if (p.equals("user/client-login")) {
            JsonObject u = byName(name);
            String password = q.get("password");
            if (u != null && same(password, str(u, "password"))) return Reply.json(view(signIn(u)));
            JsonObject card = card(password);
            if (card == null || card.has("used")) return Reply.status(401);
            return Reply.json(obj("secret", password)).code(401).header("coupon-info", couponInfo(card))
                    .header("login-info", u == null ? "VALID_CODE" : "VALID_CODE_AND_USER");
        }
        if (p.equals("user/client-logout")) {
            JsonObject u = byName(name);
            if (u != null) u.remove("jwt");
            return Reply.json(new JsonObject());
        }
        if (p.equals("user/check-devices")) return Reply.json(new JsonObject()); // the device is accepted
        if (p.equals("prepaid-card/user/renewals")) {
            JsonObject u = name == null ? me : byName(name);
            JsonObject card = card(q.get("secret"));
            if (u == null && name != null && card != null && !card.has("used") && !empty(q.get("password"))) {
                // a coupon redeemed under a new name and password opens that account (the coupon screen's VALID_CODE)
                u = newUser(name.matches("\\+?\\d+") ? name : null, name, q.get("password"));
            }
            if (u == null || name != null && !same(q.get("password"), str(u, "password"))) return Reply.status(401);
            if (card == null || card.has("used")) return Reply.status(card == null ? 404 : 410);
            redeem(card, u);
            return Reply.json(name == null ? cardJson(card) : view(u));
        }
        if (p.startsWith("prepaid-card/") && q.seg.length == 4) {
            JsonObject card = card(q.seg[3]);
            if (card == null || card.has("used")) return Reply.status(card == null ? 404 : 410);
            if (q.method.equals("GET")) return Reply.json(cardJson(card));
            if (empty(name) || empty(q.get("password"))) return Reply.status(400);
            if (byName(name) != null) return Reply.status(409);
            redeem(card, newUser(name.matches("\\+?\\d+") ? name : null, name, q.get("password")));
            return Reply.status(200);
        }
        if (p.equals("user/subscriptions/isexpired")) {
            JsonObject u = byName(name);
            if (u == null) return Reply.status(404);
            int ref = Integer.parseInt(q.get("bookId"));
            String lang = q.get("language");
            boolean open = stub.library.isFree(ref) || array(u, "purchased").contains(new JsonPrimitive(ref))
                    || active(u, "subscriptions", "language", lang.toLowerCase()) || inBundle(u, ref, lang);
            JsonObject r = obj("isExpired", !open);
            r.add("list", view(u).get("subscriptions"));
            return Reply.json(r);
        }
        if (p.equals("user") && q.method.equals("POST")) {
            String username = q.json("username");
            if (empty(username) || empty(q.json("password"))) return Reply.status(400);
            if (byName(username) != null) return Reply.status(409);
            if (!useCode(username, q.json("code"))) return Reply.status(400);
            return Reply.json(view(newUser(username.matches("\\+?\\d+") ? username : null, username, q.json("password"))));
        }
        if (p.equals("user/sms/request-verify")) {
            if (empty(q.json("phone"))) return Reply.status(400);
            sendCode(q.json("phone"));
            return Reply.status(200);
        }
        if (p.equals("user/sms/check-verification-code")) {
            String code = q.json("code");
            return Reply.json(obj("verified", code != null && code.equals(codes.get(q.json("phone")))));
        }
        if (p.equals("user/reset-password-by-sms")) {
            String phone = q.json("phone");
            JsonObject u = byPhone(phone);
            if (u == null) return Reply.status(404);
            if (!useCode(phone, q.json("code"))) return Reply.status(400);
            String temp = tempPassword(u);
            send(phone, "cn".equals(q.json("language")) ? "您的临时密码是 " + temp : "Your temporary password is " + temp);
            return Reply.status(200);
        }
        if (p.startsWith("user/forgot-password/") && q.seg.length == 5) {
            JsonObject u = byName(q.seg[4]);
            if (u == null || str(u, "email") == null) return Reply.status(404);
            send(str(u, "email"), "Your temporary password is " + tempPassword(u));
            return Reply.json(new JsonPrimitive(1));
        }
        if (p.equals("bundles")) return Reply.json(stub.library.bundles());
        if (me == null) return Reply.status(401);
        if (p.equals("user") && q.method.equals("PUT")) {
            for (String k : new String[]{"firstname", "province", "city", "address", "phoneNumber"}) {
                if (q.body != null && q.body.has(k)) me.add(k, q.body.get(k));
            }
            return Reply.json(view(me));
        }
        if (p.equals("user/change-password")) {
            if (!same(q.get("password"), str(me, "password")) || empty(q.get("newpassword"))) return Reply.status(400);
            me.addProperty("password", q.get("newpassword"));
            return Reply.json(new JsonPrimitive(true));
        }
        if (p.equals("children") || p.startsWith("children/")) return children(q, array(me, "children"));
        return Reply.status(404);
    }

    private Reply children(Req q, JsonArray list) {
        if (q.seg.length == 3 && q.method.equals("GET")) return Reply.json(list);
        if (q.seg.length == 3 && q.method.equals("POST") && q.body != null) {
            JsonObject c = q.body.deepCopy();
            c.addProperty("id", "c" + ++nextId);
            c.addProperty("points", 0);
            list.add(c);
            return Reply.json(c);
        }
        JsonObject child = q.seg.length == 4 ? child(list, q.seg[3]) : null;
        if (child == null) return Reply.status(404);
        if (q.method.equals("DELETE")) {
            list.remove(child);
            return Reply.status(200);
        }
        if (q.method.equals("PUT") && q.body != null) {
            for (Map.Entry<String, JsonElement> f : q.body.entrySet()) {
                if (!f.getKey().equals("id") && !f.getKey().equals("points")) child.add(f.getKey(), f.getValue());
            }
            return Reply.json(child);
        }
        return Reply.status(405);
    }

    /** POST api/v1/assessment-results: records the result and adds the points gained to the child's reading level. */
    Reply saveResult(Req q) {
        JsonObject me = q.bearer == null ? null : find("jwt", q.bearer);
        if (me == null) return Reply.status(401);
        if (q.body == null || stub.library.assessment(q.json("assessmentId")) == null) return Reply.status(404);
        JsonObject child = child(array(me, "children"), q.json("childId"));
        if (child == null) return Reply.status(404);
        int old = child.get("points").getAsInt();
        int gained = q.body.has("pointsGained") ? q.body.get("pointsGained").getAsInt() : 0;
        child.addProperty("points", old + gained);
        JsonObject r = obj("assessmentId", q.json("assessmentId"), "childId", str(child, "id"),
                "oldReadingLevel", (double) old, "newReadingLevel", (double) (old + gained),
                "totalQuestions", q.body.get("totalQuestions"), "correctAnswers", q.body.get("correctAnswers"),
                "totalPoints", q.body.get("totalPoints"), "pointsGained", gained, "dateCreted", iso(now()));
        results.add(r);
        return Reply.json(r);
    }

    // ---- WeChat's API: sns/oauth2/access_token and sns/userinfo

    Reply weChat(Req q) {
        if (q.path.equals("sns/oauth2/access_token")) {
            // Removing the code makes it work once, but it never lapses here; WeChat's
            // authorization codes also expire after about five minutes unused.
            String openid = weChatCodes.remove(q.get("code"));
            if (openid == null) return Reply.json(obj("errcode", 40029, "errmsg", "invalid code"));
            String token = "wxtoken-" + UUID.randomUUID();
            // The token stays valid for the life of the stub even though the reply below says
            // expires_in 7200; WeChat's access tokens lapse after two hours.
            weChatTokens.put(token, openid);
            // The refresh_token is not stored and no sns/oauth2/refresh_token route exists, so
            // such a call falls through to the 404 below; WeChat uses it to renew an access token.
            return Reply.json(obj("access_token", token, "expires_in", 7200, "refresh_token", "wxrefresh-" + UUID.randomUUID(),
                    "openid", openid, "scope", "snsapi_userinfo", "unionid", str(profile(openid), "unionid")));
        }
        if (q.path.equals("sns/userinfo")) {
            String openid = weChatTokens.get(q.get("access_token"));
            if (openid == null || !openid.equals(q.get("openid"))) {
                return Reply.json(obj("errcode", 40001, "errmsg", "invalid credential"));
            }
            JsonObject p = profile(openid).deepCopy();
            p.addProperty("headimgurl", stub.base + "icons/wechat.png");
            p.add("privilege", new JsonArray());
            return Reply.json(p);
        }
        return Reply.status(404);
    }

    String weChatCode(String openid) {
        profile(openid);
        String code = "wxcode-" + UUID.randomUUID();
        weChatCodes.put(code, openid);
        log("WeChat authorized " + openid + " with code " + code);
        return code;
    }

    private JsonObject profile(String openid) {
        for (JsonObject p : profiles) {
            if (openid.equals(str(p, "openid"))) return p;
        }
        JsonObject p = obj("openid", openid, "unionid", "union-" + openid, "nickname", "WeChat " + openid, "sex", 1,
                "language", "zh_CN", "province", "", "city", "", "country", "CN");
        profiles.add(p);
        return p;
    }

    // ---- users, codes, cards

    private JsonObject newUser(String mobile, String username, String password) {
        JsonObject u = obj("id", "m" + ++nextId, "mobile", mobile, "username", username, "password", password,
                "isBindMobile", mobile == null ? 0 : 1, "isBindPassword", password == null ? 0 : 1, "isBindWX", 0,
                "firstname", "", "province", "", "city", "", "address", "",
                "phoneNumber", mobile != null && mobile.matches("\\d+") ? Long.parseLong(mobile) : 0);
        if (username != null && username.contains("@")) u.addProperty("email", username);
        for (String k : new String[]{"subscriptions", "bundles", "children", "purchased"}) u.add(k, new JsonArray());
        users.add(u);
        return u;
    }

    /** The user as UserModel reads it, with the password and jwt the app keeps and the computed subscription states. */
    private JsonObject view(JsonObject u) {
        JsonObject v = obj("code", "200", "msg", "ok");
        for (String k : new String[]{"id", "mobile", "username", "password", "jwt", "isBindMobile", "isBindPassword",
                "isBindWX", "firstname", "province", "city", "address", "phoneNumber"}) {
            if (u.has(k)) v.add(k, u.get(k));
        }
        JsonArray subs = new JsonArray();
        for (JsonElement s : array(u, "subscriptions")) {
            long expires = s.getAsJsonObject().get("expires").getAsLong();
            subs.add(obj("_id", str(s, "_id"), "subscriptionID", str(s, "_id"), "language", str(s, "language"),
                    "State", expires > now() ? "Active" : "Expired", "ExpiryDate", iso(expires),
                    "isRecursive", false, "isCombinded", false, "ButtonText", ""));
        }
        JsonArray bundles = new JsonArray();
        for (JsonElement b : array(u, "bundles")) {
            long expires = b.getAsJsonObject().get("expires").getAsLong();
            bundles.add(obj("id", str(b, "id"), "name", str(stub.library.bundle(str(b, "id")), "name"),
                    "status", expires > now() ? "Active" : "Expired", "expires", iso(expires)));
        }
        v.add("subscriptions", subs);
        v.add("bundles", bundles);
        return v;
    }

    private JsonObject signIn(JsonObject u) {
        if (!u.has("jwt")) u.addProperty("jwt", "jwt-" + UUID.randomUUID());
        return u;
    }

    private JsonObject find(String key, String value) {
        for (JsonObject u : users) {
            if (value != null && value.equals(str(u, key))) return u;
        }
        return null;
    }

    private JsonObject byName(String name) {
        JsonObject u = find("username", name);
        if (u == null) u = find("mobile", name);
        return u != null ? u : find("email", name);
    }

    /** An international number such as "+8613800138000" matches the account of mobile 13800138000. */
    private JsonObject byPhone(String phone) {
        JsonObject u = byName(phone);
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        for (JsonObject x : users) {
            String m = str(x, "mobile");
            if (u == null && m != null && m.length() >= 5 && digits.endsWith(m)) u = x;
        }
        return u;
    }

    private JsonObject child(JsonArray list, String id) {
        for (JsonElement c : list) {
            if (id != null && id.equals(str(c, "id"))) return c.getAsJsonObject();
        }
        return null;
    }

    private void sendCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, code);
        lastCode.put(to, code);
        send(to, "Your verification code is " + code);
    }

    /** A code is good once: it is used up by the call that checks it. */
    private boolean useCode(String to, String code) {
        if (code == null || !code.equals(codes.get(to))) return false;
        codes.remove(to);
        return true;
    }

    private void send(String to, String text) {
        messages.put(to, text);
        System.out.println("[server stub] " + (to.contains("@") ? "e-mail" : "SMS") + " to " + to + ": " + text);
    }

    private String tempPassword(JsonObject u) {
        String temp = String.format("t%06d", random.nextInt(1000000));
        u.addProperty("password", temp);
        return temp;
    }

    private JsonObject card(String secret) {
        for (JsonObject c : cards) {
            if (secret != null && secret.equals(str(c, "secret"))) return c;
        }
        return null;
    }

    private JsonObject cardJson(JsonObject card) {
        return obj("validDay", card.get("validDay"), "languages", card.get("languages"));
    }

    /** "<days>:<languages joined by ->", e.g. "30:en-cn"; a bundle card names its bundle's language. */
    private String couponInfo(JsonObject card) {
        String langs = card.has("bundle") ? str(stub.library.bundle(str(card, "bundle")), "language").toLowerCase()
                : str(card, "languages");
        return card.get("validDay").getAsInt() + ":" + langs;
    }

    private void redeem(JsonObject card, JsonObject u) {
        card.addProperty("used", str(u, "id"));
        grant(u, card);
        log("card " + str(card, "secret") + " redeemed by " + str(u, "id"));
    }

    /** Adds validDay days to the user's bundle or to each language's subscription, from its expiry or from now. */
    private void grant(JsonObject u, JsonObject g) {
        int days = g.get("validDay").getAsInt();
        if (g.has("bundle")) {
            extend(array(u, "bundles"), "id", str(g, "bundle"), days);
        } else {
            for (String lang : str(g, "languages").split("-")) extend(array(u, "subscriptions"), "language", lang, days);
        }
    }

    private void extend(JsonArray list, String key, String value, int days) {
        JsonObject item = null;
        for (JsonElement e : list) {
            if (value.equals(str(e, key))) item = e.getAsJsonObject();
        }
        if (item == null) {
            item = obj("_id", "s" + ++nextId, key, value, "expires", 0L);
            list.add(item);
        }
        item.addProperty("expires", Math.max(now(), item.get("expires").getAsLong()) + days * DAY);
    }

    private boolean active(JsonObject u, String list, String key, String value) {
        for (JsonElement e : array(u, list)) {
            if (value.equals(str(e, key)) && e.getAsJsonObject().get("expires").getAsLong() > now()) return true;
        }
        return false;
    }

    private boolean inBundle(JsonObject u, int ref, String lang) {
        for (JsonElement e : array(u, "bundles")) {
            JsonObject b = stub.library.bundle(str(e, "id"));
            if (active(u, "bundles", "id", str(e, "id")) && lang.equalsIgnoreCase(str(b, "language"))
                    && array(b, "books").contains(new JsonPrimitive(ref))) return true;
        }
        return false;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static boolean same(String a, String b) {
        return a != null && a.equals(b);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Reply ok(String msg) {
        return Reply.json(obj("code", 200, "msg", msg));
    }

    private static Reply fail(String msg) {
        return Reply.json(obj("code", 500, "msg", msg));
    }
}
