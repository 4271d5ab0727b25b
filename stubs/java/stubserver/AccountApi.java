/*
 * Stand-in server, account area: the profile (avatar upload, gender, birthday, a one-time rename),
 * messages, recharge (amounts, pay types, orders that stay unpaid), discount cards with their
 * purchase (unpaid) and purchase records, bean and coupon ways to earn and monthly details, shop
 * orders (list, cancel, delete, detail), tasks and prize claims, the VIP centre and the settings
 * (password, phone bind or change with an SMS code, WeChat bind state). The signed-in user's
 * balances and profile live in StubServer.User.account, so Account/GetAccountSummary shows every
 * change made here. Everything else is kept per user in memory, seeded from the "account" part of
 * seed.json for the seeded user; times in the seed are hours before the server started.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanolio.weicai.model.ActionBean;
import com.quanolio.weicai.model.RespCardRecord;
import com.quanolio.weicai.model.RespCharge;
import com.quanolio.weicai.model.RespConsumerDetail;
import com.quanolio.weicai.model.RespDiscountList;
import com.quanolio.weicai.model.RespMessageType;
import com.quanolio.weicai.model.RespMsgList;
import com.quanolio.weicai.model.RespMyMoney;
import com.quanolio.weicai.model.RespOrderDetail;
import com.quanolio.weicai.model.RespShoppingOrder;
import com.quanolio.weicai.model.RespTask;
import com.quanolio.weicai.model.RespTaskType;
import com.quanolio.weicai.model.RespVipCenter;
import com.quanolio.weicai.model.ShoppingOrder;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Each register* method adds its routes through server.userRoute, whose handlers get the signed-in
 * user as call.user and answer either a value or a thrown StubServer.Failed carrying the message
 * the app shows. Per-user data sits in a State that state() builds on first use: every user gets
 * the seeded messages and mission list, but only seed.user gets the seeded mission progress,
 * cards, card records and ledger. Routes that show cards or shop orders first bring them up to
 * date from ShopApi's order store: markUsedCards moves spent cards, and expire closes unpaid
 * orders that ran out of time. Payments are only recorded, so the purchases that depend on them
 * never finish.
 */
class AccountApi implements StubServer.Api {

    /**
     * Every time kept here uses this fixed-width form, so plain String.compareTo orders times
     * correctly, and month() and detail() can cut fields out by position.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** An unpaid shop order closes this long after it was placed, as the shop's pay screen counts. */
    private static final int PAY_MINUTES = 30;

    // ---- seed.json "account"

    static class Seed {
        String user;
        /**
         * Passed unchanged to the recharge page as its Scale.
         */
        int scale;
        List<RespCharge.RechargeMoneyListBean> rechargeMoney;
        List<RespCharge.PayTypeListBean> payTypes;
        List<CardType> cardTypes;
        List<SeedCard> cards;
        /**
         * Keyed by the "type" parameter of Account/GetMoneyWay; a key that is missing answers a
         * failure rather than an empty list.
         */
        Map<String, List<RespTaskType.Bean>> moneyWays;
        /**
         * Seed ledger rows for seed.user only; state() copies them and sorts them by time, so the
         * seed may list them in any order.
         */
        List<SeedMoney> ledger;
        List<MessageType> messageTypes;
        List<SeedMessage> messages;
        /**
         * Each mission's state here is the starting state for seed.user only; every other user
         * starts all missions at 0.
         */
        List<Mission> missions;
        /**
         * GetMemberMenefits takes the last entry whose LevelScore the user's Score reaches, so the
         * list must run from lowest to highest LevelScore for that to be the highest level
         * reached.
         */
        List<RespVipCenter.MemberLevelListBean> levels;
        /**
         * Benefits are shown to every user; whether one is held is decided per user against the
         * level index.
         */
        List<Benefit> benefits;
    }

    /**
     * A purchasable card kind. BuyCouponCode is the key cardType() looks up. Money becomes a
     * card's DenominationName, and markUsedCards uses that name together with MinusValue to match
     * cards against a shop order's coupons.
     */
    static class CardType {
        int BuyCouponCode;
        String Money;
        float Price;
        int Score;
        String Free;
        String Scheme;
        int FullValue;
        int MinusValue;
    }

    static class SeedCard {
        /**
         * A BuyCouponCode; a code with no CardType fails state() with the "choose a card" message.
         */
        int type;
        /**
         * Picks whether the seeded card starts in the valid list or the used list.
         */
        boolean valid;
        int hoursAgo;
    }

    static class SeedMoney {
        /**
         * Matched exactly against the moneytype parameter of the details route; addBonus writes
         * "bonus".
         */
        String type;
        /**
         * Positive amounts count as got and negative ones as used in each month's totals.
         */
        int change;
        String tag;
        int hoursAgo;
    }

    static class MessageType {
        /**
         * Messages are grouped under a type by comparing their type with this Code.
         */
        String Code;
        String Name;
    }

    static class SeedMessage {
        String type;
        String title;
        String content;
        int hoursAgo;
    }

    static class Mission {
        int id;
        /**
         * Matched against the "type" parameter of GetMissionInfo, which defaults to 1.
         */
        int type;
        String name;
        String description;
        /**
         * Added to the bonus balance, with the mission name as the ledger tag, when the prize is
         * claimed.
         */
        int reward;
        /**
         * 2 means ready to claim and 3 means claimed, as GetMissionPrize checks them.
         */
        int state;
        ActionBean action;
    }

    static class Benefit {
        String name;
        String description;
        /**
         * An index into seed.levels, not a score: the benefit is held once the user's level index
         * is at least this.
         */
        int level;
    }

    // ---- per-user state

    static class Money {
        String type;
        int change;
        String tag;
        /**
         * Set with hoursAgo() or now(), so it is always in the TIME form.
         */
        String time;
    }

    static class Message {
        int id;
        String type;
        String title;
        String content;
        String time;
        /**
         * Set when the message is listed by GetMessageDetails; GetMessageType counts the ones
         * still false.
         */
        boolean read;
    }

    static class Payment {
        long id;
        /**
         * "RECHARGE" or "BUYCOUPON"; lastPayment looks for the most recent payment with a given
         * value.
         */
        String business;
        String time;
        boolean paid;
    }

    static class State {
        /**
         * Handed out as is in the money summary. CouponCount on the account is reset to this
         * list's size whenever state() or markUsedCards runs.
         */
        final List<RespMyMoney.CouponListBean> validCards = new ArrayList<>();
        final List<RespMyMoney.CouponListBean> invalidCards = new ArrayList<>();
        /** The shop orders whose cards have been marked used. */
        final Set<Integer> countedOrders = new HashSet<>();
        /** Newest last. */
        final List<RespCardRecord.Bean> cardRecords = new ArrayList<>();
        /** Oldest first. */
        final List<Money> ledger = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        /**
         * Holds one entry for each seeded mission from the moment the State is built, so get() for
         * a seeded mission id never yields null.
         */
        final Map<Integer, Integer> missionStates = new HashMap<>();
        /**
         * Kept in the order the payments were started, so scanning from the end finds the most
         * recent one first.
         */
        final List<Payment> payments = new ArrayList<>();
        /** The phone a code was sent to, its action code and the code. */
        String[] sms;
    }

    private StubServer server;
    private Seed seed;
    /**
     * Fixed when the API object is made, so every seeded "hours ago" time is measured from the
     * same instant for the whole run.
     */
    private final LocalDateTime started = LocalDateTime.now();
    /**
     * Keyed by user id; entries are only ever added, by state().
     */
    private final Map<String, State> states = new HashMap<>();
    /**
     * One counter shared by message ids, card ids and payment ids; newId() increments before
     * returning, so the first id handed out is 10001.
     */
    private long nextId = 10000;
    /**
     * Counts avatar uploads so each one gets its own file path.
     */
    private int uploads;

    @Override
    public void register(final StubServer server) {
        this.server = server;
        // Loaded before any route is registered, because every route reads seed.
        seed = server.seed("account", Seed.class);
        registerProfile();
        registerMessages();
        registerRecharge();
        registerCards();
        registerMoney();
        registerOrders();
        registerTasks();
        registerSettings();
    }

    private String hoursAgo(int hours) {
        // For example, 5 gives the server start time minus five hours, written in the TIME form.
        return started.minusHours(hours).format(TIME);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /**
     * Synchronized so that two calls never read the same value; message and card ids cast the
     * result down to int.
     */
    private synchronized long newId() {
        return ++nextId;
    }

    /**
     * Synchronized, so concurrent first calls for one user build a single State. newId() takes the
     * same lock, which is allowed because Java locks are reentrant.
     */
    private synchronized State state(StubServer.User user) {
        State state = states.get(user.id);
        if (state != null) {
            return state;
        }
        state = new State();
        states.put(user.id, state);
        for (SeedMessage m : seed.messages) {
            Message message = new Message();
            message.id = (int) newId();
            message.type = m.type;
            message.title = m.title;
            message.content = m.content;
            message.time = hoursAgo(m.hoursAgo);
            state.messages.add(message);
        }
        for (Mission mission : seed.missions) {
            // Users other than seed.user start every mission at 0, which GetMissionPrize reports
            // as not yet finished.
            state.missionStates.put(mission.id, user.id.equals(seed.user) ? mission.state : 0);
        }
        if (user.id.equals(seed.user)) {
            for (SeedCard c : seed.cards) {
                RespMyMoney.CouponListBean card = card(cardType(c.type), hoursAgo(c.hoursAgo));
                (c.valid ? state.validCards : state.invalidCards).add(card);
                // Each seeded card also gets a purchase record with the same time and the success
                // status, so the purchase history matches the cards held.
                state.cardRecords.add(cardRecord(cardType(c.type), user.phone, card.TransactionTime, "成功"));
            }
            // Sorted oldest first, because GetBuyCouponRecord walks this list from the end to show
            // the newest first.
            state.cardRecords.sort((a, b) -> a.TransactionTime.compareTo(b.TransactionTime));
            for (SeedMoney m : seed.ledger) {
                Money money = new Money();
                money.type = m.type;
                money.change = m.change;
                money.tag = m.tag;
                money.time = hoursAgo(m.hoursAgo);
                state.ledger.add(money);
            }
            // GetMoneyDeatils also walks from the end, so the ledger must be oldest first;
            // addBonus keeps that order by appending the current time.
            state.ledger.sort((a, b) -> a.time.compareTo(b.time));
        }
        // Runs on every call, not only the first, so the account's card count follows the valid
        // list even before markUsedCards runs.
        user.account.CouponCount = state.validCards.size();
        return state;
    }

    // ---- profile

    private void registerProfile() {
        // The "type" parameter picks which field changes. Every branch except "head" answers null,
        // while "head" answers the new avatar URL.
        server.userRoute("Account/ModifyUserInfo", call -> {
            StubServer.User user = call.user;
            String content = call.param("content");
            switch (call.param("type")) {
                case "sex":
                    if (!"男".equals(content) && !"女".equals(content)) {
                        throw new StubServer.Failed("性别只能是男或女");
                    }
                    user.account.Sex = content;
                    return null;
                case "birthday":
                    // LocalDate.parse takes only ISO yyyy-MM-dd, so a value such as "2000-13-01"
                    // fails to parse. The future-date Failed is thrown inside the try but is not a
                    // DateTimeParseException, so it passes the catch unchanged.
                    try {
                        if (LocalDate.parse(content).isAfter(LocalDate.now())) {
                            throw new StubServer.Failed("生日不能晚于今天");
                        }
                    } catch (DateTimeParseException e) {
                        throw new StubServer.Failed("生日格式不正确");
                    }
                    user.account.Birth = content;
                    return null;
                case "head":
                    return uploadHead(user, content);
                case "username":
                    rename(user, JsonParser.parseString(content).getAsJsonObject());
                    return null;
                default:
                    throw new StubServer.Failed("不支持的修改类型");
            }
        });
    }

    /** Serves the uploaded picture from the stand-in and makes it the user's avatar. */
    private String uploadHead(StubServer.User user, String content) {
        byte[] bytes;
        try {
            // Any RuntimeException here becomes the upload failure, including a body that is not
            // JSON and a missing FileInfo field. A missing field makes get() return null and the
            // call on it throw. The MIME decoder accepts Base64 split over lines.
            JsonObject head = JsonParser.parseString(content).getAsJsonObject();
            bytes = Base64.getMimeDecoder().decode(head.get("FileInfo").getAsString());
        } catch (RuntimeException e) {
            throw new StubServer.Failed("头像上传失败");
        }
        if (bytes.length == 0) {
            throw new StubServer.Failed("头像上传失败");
        }
        String path;
        synchronized (this) {
            // Numbered under the lock, so two uploads by the same user at once still get different
            // files.
            path = "img/head-" + user.id + "-" + (++uploads) + ".png";
        }
        server.file(path, bytes);
        // The profile now points at the served copy, so the account summary shows the new avatar.
        user.account.AccountIconUrl = server.url + path;
        return user.account.AccountIconUrl;
    }

    /**
     * The checks run in this order: the one-time limit, then an empty name, then a name taken by
     * another user. userNameModified is set only after all three pass, so a rejected attempt does
     * not use up the one rename.
     */
    private void rename(StubServer.User user, JsonObject content) {
        // A missing userName is treated like an empty one, and surrounding spaces are trimmed
        // before the checks.
        String name = content.has("userName") ? content.get("userName").getAsString().trim() : "";
        if (user.userNameModified) {
            throw new StubServer.Failed("用户名只能修改一次");
        }
        if (name.isEmpty()) {
            throw new StubServer.Failed("用户名不能为空");
        }
        for (StubServer.User other : server.users) {
            // The comparison is exact, and the user's own current name is skipped, so renaming to
            // the same name passes.
            if (other != user && name.equals(other.account.AccountName)) {
                throw new StubServer.Failed("该用户名已被使用");
            }
        }
        user.account.AccountName = name;
        user.userNameModified = true;
    }

    // ---- messages

    private void registerMessages() {
        // Unread messages are counted per seeded type, and AllCountNotRead is their sum. A message
        // whose type matches no seeded Code is never counted.
        server.userRoute("Message/GetMessageType", call -> {
            State state = state(call.user);
            RespMessageType.Bean data = new RespMessageType.Bean();
            data.List = new ArrayList<>();
            for (MessageType type : seed.messageTypes) {
                RespMessageType.ListBean bean = new RespMessageType.ListBean();
                bean.MessageTypeCode = type.Code;
                bean.MessageTypeName = type.Name;
                bean.IconUrl = server.image();
                for (Message message : state.messages) {
                    if (message.type.equals(type.Code) && !message.read) {
                        bean.CountNotRead++;
                    }
                }
                data.AllCountNotRead += bean.CountNotRead;
                data.List.add(bean);
            }
            return data;
        });
        // Newest first, paged by the Time of the last message shown; what is listed is read.
        server.userRoute("Message/GetMessageDetails", call -> {
            // Sorted on a copy, so the State's own message list keeps its order.
            List<Message> all = new ArrayList<>(state(call.user).messages);
            all.sort((a, b) -> b.time.compareTo(a.time));
            String last = call.param("lastTime");
            List<RespMsgList.Bean> list = new ArrayList<>();
            for (Message message : all) {
                // pageCount is read again on each pass and defaults to 20; the loop stops once a
                // full page has been collected.
                if (list.size() >= call.intParam("pageCount", 20)) {
                    break;
                }
                // An empty lastTime gives the first page; otherwise only messages strictly older
                // than it qualify. Listing a message marks it read, which lowers the counts
                // GetMessageType gives next.
                if (message.type.equals(call.param("MessageTypeCode"))
                        && (last.isEmpty() || message.time.compareTo(last) < 0)) {
                    message.read = true;
                    RespMsgList.Bean bean = new RespMsgList.Bean();
                    bean.Id = message.id;
                    bean.Title = message.title;
                    bean.Content = message.content;
                    bean.Time = message.time;
                    list.add(bean);
                }
            }
            return list;
        });
    }

    // ---- recharge: the order is recorded, the payment never completes

    private void registerRecharge() {
        server.userRoute("Account/GetRechargePage", call -> {
            RespCharge.Bean data = new RespCharge.Bean();
            data.RechargeAccount = call.user.phone;
            data.Scale = seed.scale;
            data.RechargeMoneyList = seed.rechargeMoney;
            data.PayTypeList = seed.payTypes;
            return data;
        });
        // Checks run in this order: the amount by RechargeCode, then the pay type, then the target
        // phone, which must belong to some user. The payment is recorded only after all three
        // pass. With payment id 10005 the answer is "biz=RECHARGE&order=10005&amount=" followed by
        // that amount's Money.
        server.userRoute("Account/StartRechargePayment", call -> {
            RespCharge.RechargeMoneyListBean amount = null;
            for (RespCharge.RechargeMoneyListBean bean : seed.rechargeMoney) {
                if (bean.RechargeCode == call.intParam("RechargeCode", -1)) {
                    amount = bean;
                }
            }
            if (amount == null) {
                throw new StubServer.Failed("请选择充值金额");
            }
            payType(call.param("TypeCode"));
            if (server.userByPhone(call.param("RechargePhone")) == null) {
                throw new StubServer.Failed("充值账号不存在");
            }
            Payment payment = startPayment(call.user, "RECHARGE");
            return "biz=RECHARGE&order=" + payment.id + "&amount=" + amount.Money;
        });
        // Only the user's most recent RECHARGE payment is checked; with none, the answer is that
        // there is no order waiting to be paid.
        server.userRoute("Account/RechargePaymentIsSuccess",
                call -> paymentResult(lastPayment(call.user, "RECHARGE")));
    }

    /**
     * Callers use this only as a check, failing with the "choose a payment method" message when no
     * seeded type has the code.
     */
    private RespCharge.PayTypeListBean payType(String code) {
        for (RespCharge.PayTypeListBean type : seed.payTypes) {
            if (type.TypeCode.equals(code)) {
                return type;
            }
        }
        throw new StubServer.Failed("请选择支付方式");
    }

    private Payment startPayment(StubServer.User user, String business) {
        Payment payment = new Payment();
        payment.id = newId();
        payment.business = business;
        payment.time = now();
        state(user).payments.add(payment);
        return payment;
    }

    /**
     * Scans backwards so that the latest payment of that business wins.
     */
    private Payment lastPayment(StubServer.User user, String business) {
        List<Payment> payments = state(user).payments;
        for (int i = payments.size() - 1; i >= 0; i--) {
            if (payments.get(i).business.equals(business)) {
                return payments.get(i);
            }
        }
        throw new StubServer.Failed("没有待支付的订单");
    }

    /** Nothing is ever paid here, so every check answers that the payment is not complete. */
    private static Object paymentResult(Payment payment) {
        if (!payment.paid) {
            throw new StubServer.Failed("支付未完成");
        }
        return null;
    }

    // ---- discount cards

    private void registerCards() {
        // Only the fields the purchase page shows are copied; Scheme, FullValue and MinusValue
        // stay on the CardType for the cards themselves.
        server.userRoute("Coupon/GetBuyCouponPage", call -> {
            RespDiscountList.Bean data = new RespDiscountList.Bean();
            data.BuyCouponAccount = call.user.phone;
            data.PayTypeList = seed.payTypes;
            data.BuyCouponMoneyList = new ArrayList<>();
            for (CardType type : seed.cardTypes) {
                RespDiscountList.BuyCouponMoneyListBean bean = new RespDiscountList.BuyCouponMoneyListBean();
                bean.BuyCouponCode = type.BuyCouponCode;
                bean.Money = type.Money;
                bean.Price = type.Price;
                bean.Score = type.Score;
                bean.Free = type.Free;
                data.BuyCouponMoneyList.add(bean);
            }
            return data;
        });
        server.userRoute("Account/GetAccountMoneySummary", call -> {
            State state = state(call.user);
            // Runs before the lists are read, so cards spent on shop orders have already moved to
            // the used list.
            markUsedCards(call.user, state);
            RespMyMoney.Bean data = new RespMyMoney.Bean();
            // Assumes user ids are numeric; parseInt throws on any other id.
            data.AccountId = Integer.parseInt(call.user.id);
            data.BonusMoney = call.user.account.BounsMoney;
            data.GoldMoney = call.user.account.GoldMoney;
            data.Score = call.user.account.Score;
            data.CouponNumber = state.validCards.size();
            data.MyValidCouponList = state.validCards;
            data.MyInValidCouponList = state.invalidCards;
            return data;
        });
        // Newest first, paged by the TransactionTime of the last record shown.
        server.userRoute("Account/GetBuyCouponRecord", call -> {
            List<RespCardRecord.Bean> records = state(call.user).cardRecords;
            String last = call.param("lastTime");
            List<RespCardRecord.Bean> list = new ArrayList<>();
            // The records are newest last, so walking from the end lists newest first; a non-empty
            // lastTime keeps only records strictly older than it.
            for (int i = records.size() - 1; i >= 0 && list.size() < call.intParam("pageCount", 20); i--) {
                if (last.isEmpty() || records.get(i).TransactionTime.compareTo(last) < 0) {
                    list.add(records.get(i));
                }
            }
            return list;
        });
        server.userRoute("Payment/StartPayment", call -> {
            // Only card purchases go through this generic payment route; every other BusinessCode
            // is refused.
            if (!"BUYCOUPON".equals(call.param("BusinessCode"))) {
                throw new StubServer.Failed("不支持的支付业务");
            }
            return startCouponPayment(call);
        });
        server.userRoute("Payment/PaymentIsSuccess", call -> {
            if (!"BUYCOUPON".equals(call.param("BusinessCode"))) {
                throw new StubServer.Failed("不支持的支付业务");
            }
            for (Payment payment : state(call.user).payments) {
                // The payment is matched by id alone among all of the user's payments. A missing
                // BusinessParameter gives -1, which matches no id newId() hands out.
                if (payment.id == call.longParam("BusinessParameter", -1)) {
                    return paymentResult(payment);
                }
            }
            throw new StubServer.Failed("订单不存在");
        });
    }

    /**
     * The shop's store keeps the cards an order used in its CouponList, by name and value: that
     * many cards of the user's move from the valid ones to the used ones, once for each order.
     */
    private void markUsedCards(StubServer.User user, State state) {
        for (RespOrderDetail.Bean order : ShopApi.of(server).orders(user)) {
            // Set.add returns false for an order already counted, so each order spends its cards
            // once. Orders without a CouponList are skipped before they are added, so they are
            // looked at again on later calls.
            if (order.CouponList == null || !state.countedOrders.add(order.OrderId)) {
                continue;
            }
            for (RespOrderDetail.Coupon coupon : order.CouponList) {
                // A Number below 1 still spends one card. For example, a coupon with Number 2
                // moves two matching valid cards; if fewer match, it moves as many as there are.
                for (int n = 0; n < Math.max(coupon.Number, 1); n++) {
                    for (RespMyMoney.CouponListBean card : state.validCards) {
                        if (card.DenominationName.equals(coupon.DenominationName) && card.MinusValue == coupon.MinusValue) {
                            // The break right after remove() leaves the loop over validCards at
                            // once, so the list is never iterated again after being changed and no
                            // ConcurrentModificationException arises.
                            state.validCards.remove(card);
                            state.invalidCards.add(card);
                            break;
                        }
                    }
                }
            }
        }
        user.account.CouponCount = state.validCards.size();
    }

    /**
     * Payment/StartPayment for BusinessCode BUYCOUPON (the shop hands these on): records the
     * purchase as paying and answers the order id with what the pay client is handed. The card is
     * never delivered, because nothing is paid.
     */
    private Object startCouponPayment(StubServer.Call call) {
        // Checks run in this order: that the parameter is JSON, the card kind, the target phone,
        // then the pay type. Only then are the payment and a purchase record with the paying
        // status added, both stamped with the same time.
        JsonObject parameter;
        try {
            parameter = JsonParser.parseString(call.param("BusinessParameter")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new StubServer.Failed("参数错误");
        }
        // CouponTypeFreeId holds a BuyCouponCode; when absent, -1 makes cardType() fail with the
        // "choose a card" message.
        CardType type = cardType(parameter.has("CouponTypeFreeId") ? parameter.get("CouponTypeFreeId").getAsInt() : -1);
        String phone = parameter.has("PhoneNum") ? parameter.get("PhoneNum").getAsString() : "";
        if (server.userByPhone(phone) == null) {
            throw new StubServer.Failed("充值账号不存在");
        }
        payType(call.param("PayTypeCode"));
        Payment payment = startPayment(call.user, "BUYCOUPON");
        state(call.user).cardRecords.add(cardRecord(type, phone, payment.time, "正在支付"));
        Map<String, Object> data = new HashMap<>();
        data.put("OrderId", payment.id);
        data.put("PayContent", "biz=BUYCOUPON&order=" + payment.id + "&price=" + type.Price);
        if ("00002".equals(call.param("PayTypeCode"))) {
            // What WeChat's pay request is made of; no WeChat app is here, so it is never sent.
            data.put("appid", "wx0000000000000000");
            data.put("partnerid", "1900000109");
            data.put("prepayid", "wx" + payment.id);
            data.put("package", "Sign=WXPay");
            // Made from the payment id, so each order gets its own nonce.
            data.put("noncestr", Long.toHexString(payment.id * 7919));
            // Seconds since the epoch.
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("sign", "unsigned");
        }
        return data;
    }

    private CardType cardType(int code) {
        for (CardType type : seed.cardTypes) {
            if (type.BuyCouponCode == code) {
                return type;
            }
        }
        throw new StubServer.Failed("请选择优惠卡");
    }

    private RespMyMoney.CouponListBean card(CardType type, String time) {
        RespMyMoney.CouponListBean card = new RespMyMoney.CouponListBean();
        // Takes a fresh id from the shared counter, so cards never share a CouponId with each
        // other or with messages.
        card.CouponId = (int) newId();
        card.CouponTypeId = type.BuyCouponCode;
        card.DenominationName = type.Money;
        card.SchemeDescribe = type.Scheme;
        card.TransactionTime = time;
        card.Number = 1;
        card.FullValue = type.FullValue;
        card.MinusValue = type.MinusValue;
        return card;
    }

    private static RespCardRecord.Bean cardRecord(CardType type, String phone, String time, String status) {
        RespCardRecord.Bean record = new RespCardRecord.Bean();
        record.CouponTypeId = type.BuyCouponCode;
        record.DenominationName = type.Money;
        record.SchemeDescribe = type.Scheme;
        record.Price = type.Price;
        record.Status = status;
        record.TargetPhone = phone;
        record.TransactionTime = time;
        return record;
    }

    // ---- beans (bonus) and coupons (gold): ways to earn and details

    private void registerMoney() {
        server.userRoute("Account/GetMoneyWay", call -> {
            // The list from the seed is returned as is.
            List<RespTaskType.Bean> ways = seed.moneyWays.get(call.param("type"));
            if (ways == null) {
                throw new StubServer.Failed("不支持的类型");
            }
            return ways;
        });
        // Newest first, paged by DataTime; timetype "month" limits to the months starttime..endtime
        // (yyyyMM). Each row carries its month's totals got and used.
        server.userRoute("Account/GetMoneyDeatils", call -> {
            String type = call.param("moneytype");
            // When timetype is not "month", starttime and endtime are ignored.
            boolean byMonth = "month".equals(call.param("timetype"));
            String from = call.param("starttime");
            String to = call.param("endtime");
            String last = call.param("lastTime");
            List<Money> ledger = state(call.user).ledger;
            List<RespConsumerDetail.Bean> list = new ArrayList<>();
            // Walks from the newest end of the oldest-first ledger. Like the other pages, it stops
            // at pageCount (default 20) and takes only rows strictly older than a non-empty
            // lastTime.
            for (int i = ledger.size() - 1; i >= 0 && list.size() < call.intParam("pageCount", 20); i--) {
                Money money = ledger.get(i);
                String month = month(money.time);
                if (money.type.equals(type)
                        && (!byMonth || (month.compareTo(from) >= 0 && month.compareTo(to) <= 0))
                        && (last.isEmpty() || money.time.compareTo(last) < 0)) {
                    list.add(detail(ledger, money));
                }
            }
            return list;
        });
    }

    private static String month(String time) {
        // Keeps the four year characters and the two month characters of the TIME form, skipping
        // the dash between them, to give yyyyMM.
        return time.substring(0, 4) + time.substring(5, 7);
    }

    private RespConsumerDetail.Bean detail(List<Money> ledger, Money money) {
        RespConsumerDetail.Bean bean = new RespConsumerDetail.Bean();
        String month = month(money.time);
        bean.GroupValue = month;
        // parseInt drops a leading zero, so a month part of "07" is shown as 7 after the year and
        // 年.
        bean.GroupName = month.substring(0, 4) + "年" + Integer.parseInt(month.substring(4)) + "月";
        bean.DataTime = money.time;
        bean.Date = money.time.substring(0, 10);
        bean.Time = money.time.substring(11, 16);
        bean.MoneyType = money.type;
        bean.TagName = money.tag;
        bean.TagIcon = server.image();
        bean.ChangeCount = money.change;
        // The totals cover every ledger row of the same type and month, not only the rows on this
        // page. For example, changes of +50, -20 and +10 in one month give GetMoney 60 and
        // UseMoney 20; a change of 0 counts as got but adds nothing.
        for (Money other : ledger) {
            if (other.type.equals(money.type) && month(other.time).equals(month)) {
                if (other.change >= 0) {
                    bean.GetMoney += other.change;
                } else {
                    bean.UseMoney -= other.change;
                }
            }
        }
        return bean;
    }

    /**
     * Writes both the ledger row and the balance, so the details and the account summary agree.
     * Appending with the current time keeps the ledger oldest first.
     */
    private void addBonus(StubServer.User user, int change, String tag) {
        Money money = new Money();
        money.type = "bonus";
        money.change = change;
        money.tag = tag;
        money.time = now();
        state(user).ledger.add(money);
        user.account.BounsMoney += change;
    }

    // ---- shop orders: the shop's store (ShopApi), listed, cancelled and deleted from the my tab

    private void registerOrders() {
        // orderState is the tab: 0 all, 1 to pay, 2 to ship, 3 to receive, 4 done. Newest first,
        // paged by the Time of the last order shown.
        server.userRoute("MALL/GetOrderList", call -> {
            int tab = call.intParam("orderState", 0);
            String last = call.param("lastTime");
            List<RespShoppingOrder.Bean> list = new ArrayList<>();
            for (RespOrderDetail.Bean order : ShopApi.of(server).orders(call.user)) {
                // Every order is brought up to date, even those past the page or outside the tab,
                // so timed-out orders show as closed wherever they are read.
                expire(order);
                // Orders are taken in the order ShopApi.orders gives them, filtered by tab and by
                // a CreateTime strictly before a non-empty lastTime, up to pageCount (default 20).
                if (list.size() < call.intParam("pageCount", 20) && inTab(order.OrderState, tab)
                        && (last.isEmpty() || order.CreateTime.compareTo(last) < 0)) {
                    list.add(listBean(order));
                }
            }
            return list;
        });
        server.userRoute("MALL/GetOrderDetails", call -> order(call));
        server.userRoute("MALL/CancelOrder", call -> {
            RespOrderDetail.Bean order = order(call);
            // The order has already gone through expire(), so an unpaid order whose time ran out
            // is now state 2 and can no longer be cancelled.
            if (order.OrderState != 0) {
                throw new StubServer.Failed("该订单不能取消");
            }
            order.OrderState = 3;
            order.CountdownSecond = 0;
            return null;
        });
        server.userRoute("MALL/DeleteOrder", call -> {
            RespOrderDetail.Bean order = order(call);
            // Deletable states: 2 (closed by time-out in expire), 3 (cancelled here) and 8 (the
            // done tab).
            if (order.OrderState != 2 && order.OrderState != 3 && order.OrderState != 8) {
                throw new StubServer.Failed("该订单不能删除");
            }
            ShopApi.of(server).orders(call.user).remove(order);
            return null;
        });
    }

    /**
     * An unknown tab number shows everything, like tab 0. States 2 and 3 belong to no tab except
     * the full list.
     */
    private static boolean inTab(int state, int tab) {
        switch (tab) {
            case 1:
                return state == 0;
            case 2:
                return state == 4 || state == 9 || state == 10;
            case 3:
                return state == 5 || state == 6;
            case 4:
                return state == 8;
            default:
                return true;
        }
    }

    private RespOrderDetail.Bean order(StubServer.Call call) {
        for (RespOrderDetail.Bean order : ShopApi.of(server).orders(call.user)) {
            // A missing orderId gives -1 and so no match.
            if (order.OrderId == call.longParam("orderId", -1)) {
                return expire(order);
            }
        }
        throw new StubServer.Failed("订单不存在");
    }

    /** Brings an unpaid order's countdown up to date; one left unpaid past its time closes as timed out. */
    private static RespOrderDetail.Bean expire(RespOrderDetail.Bean order) {
        if (order.OrderState == 0) {
            // CreateTime must be in the TIME form, or parse throws. For example, an order placed
            // 10 minutes ago has its deadline 20 minutes ahead, so CountdownSecond becomes 1200.
            // After 30 minutes it drops to 0 and the state becomes 2, which this method leaves
            // alone afterwards.
            LocalDateTime deadline = LocalDateTime.parse(order.CreateTime, TIME).plusMinutes(PAY_MINUTES);
            order.CountdownSecond = (int) Math.max(0, Duration.between(LocalDateTime.now(), deadline).getSeconds());
            if (order.CountdownSecond == 0) {
                order.OrderState = 2;
            }
        }
        return order;
    }

    private static RespShoppingOrder.Bean listBean(RespOrderDetail.Bean order) {
        RespShoppingOrder.Bean bean = new RespShoppingOrder.Bean();
        bean.OrderId = order.OrderId;
        bean.OrderState = order.OrderState;
        bean.Time = order.CreateTime;
        bean.TotalPrice = order.TotalPrice;
        bean.GoodsCount = order.GoodsCount;
        bean.OrderGoodsList = new ArrayList<>();
        for (RespOrderDetail.OrderGoodsListBean goods : order.OrderGoodsList) {
            ShoppingOrder.Body body = new ShoppingOrder.Body();
            // The list item's GoodsId is narrowed to int.
            body.GoodsId = (int) goods.GoodsId;
            body.OrderId = order.OrderId;
            body.ModelName = goods.ModelName;
            body.ModelDetails = goods.ModelDetails;
            body.Cover = goods.Cover;
            body.Price = goods.Price;
            body.DiscountPrice = goods.DiscountPrice;
            body.UseGoldMoney = goods.UseGoldMoney;
            body.Count = goods.Count;
            bean.OrderGoodsList.add(body);
        }
        return bean;
    }

    // ---- tasks

    private void registerTasks() {
        server.userRoute("Account/GetMissionInfo", call -> {
            State state = state(call.user);
            List<RespTask.Bean> list = new ArrayList<>();
            for (Mission mission : seed.missions) {
                // Missions are filtered by type (default 1). The round index is always 1, because
                // only one round exists here.
                if (mission.type == call.intParam("type", 1)) {
                    RespTask.Bean bean = new RespTask.Bean();
                    bean.MissionId = mission.id;
                    bean.MissionName = mission.name;
                    bean.Description = mission.description;
                    bean.MissionRoundIndex = 1;
                    bean.State = state.missionStates.get(mission.id);
                    bean.IconUrl = server.image();
                    bean.Action = mission.action;
                    list.add(bean);
                }
            }
            return list;
        });
        server.userRoute("Account/GetMissionPrize", call -> {
            State state = state(call.user);
            for (Mission mission : seed.missions) {
                if (mission.id == call.intParam("missionId", -1)) {
                    // Only round 1 can be claimed; any other round, including a missing one, is
                    // reported as expired.
                    if (call.intParam("roundIndex", -1) != 1) {
                        throw new StubServer.Failed("任务已过期");
                    }
                    int missionState = state.missionStates.get(mission.id);
                    if (missionState == 3) {
                        throw new StubServer.Failed("奖励已领取");
                    }
                    if (missionState != 2) {
                        throw new StubServer.Failed("任务尚未完成");
                    }
                    // Marked claimed before the bonus is added, so a second claim of the same
                    // mission fails with the already-claimed message.
                    state.missionStates.put(mission.id, 3);
                    addBonus(call.user, mission.reward, mission.name);
                    return null;
                }
            }
            throw new StubServer.Failed("任务不存在");
        });
    }

    // ---- settings and the VIP centre

    private void registerSettings() {
        server.userRoute("Account/GetMemberMenefits", call -> {
            List<RespVipCenter.MemberLevelListBean> levels = seed.levels;
            int score = call.user.account.Score;
            int current = 0;
            // Leaves current at the highest index whose LevelScore the score reaches, or 0 when it
            // reaches none. For example, with LevelScores 0, 100 and 500 and a score of 120,
            // current is 1 and next is 2.
            for (int i = 0; i < levels.size(); i++) {
                if (score >= levels.get(i).LevelScore) {
                    current = i;
                }
            }
            // Capped at the last level, so at the top level the next level is the current one.
            int next = Math.min(current + 1, levels.size() - 1);
            RespVipCenter.Bean data = new RespVipCenter.Bean();
            data.CurrentLevelName = levels.get(current).LevelName;
            data.CurrentLevelScore = levels.get(current).LevelScore;
            data.NextLevelName = levels.get(next).LevelName;
            data.NextLevelScore = levels.get(next).LevelScore;
            data.MemberLevelList = levels;
            data.MenefitsList = new ArrayList<>();
            for (Benefit benefit : seed.benefits) {
                RespVipCenter.MenefitsListBean bean = new RespVipCenter.MenefitsListBean();
                bean.MenefitsName = benefit.name;
                bean.MenefitsDescription = benefit.description;
                bean.IsHave = current >= benefit.level;
                bean.MenefitsIconEnabled = server.image();
                bean.MenefitsIconDisabled = server.image();
                data.MenefitsList.add(bean);
            }
            return data;
        });
        server.userRoute("Account/ModifyPassWord", call -> {
            // The old password must match exactly and the new one must not be empty; nothing else
            // about it is checked.
            if (!call.user.password.equals(call.param("oldPwd"))) {
                throw new StubServer.Failed("原密码错误");
            }
            if (call.param("newPwd").isEmpty()) {
                throw new StubServer.Failed("请设置新的登录密码");
            }
            call.user.password = call.param("newPwd");
            return null;
        });
        // Both send routes behave the same; only the confirming route differs.
        server.userRoute("Account/SendBindPhoneVerifyCode", call -> sendCode(call));
        server.userRoute("Account/SendModifyPhoneVerifyCode", call -> sendCode(call));
        // Binding and changing share one check, which differs only in which parameter carries the
        // new phone.
        server.userRoute("Account/BindPhone", call -> changePhone(call, call.param("phone")));
        server.userRoute("Account/ModifyPhone", call -> changePhone(call, call.param("newPhone")));
        // Reached only through the WeChat sign-in, whose stand-in always answers cancelled.
        server.userRoute("Account/WechatBind", call -> {
            if (call.param("openId").isEmpty()) {
                throw new StubServer.Failed("微信授权失败");
            }
            call.user.account.WechatBind = true;
            call.user.account.WechatNickName = call.param("nickName");
            return null;
        });
        server.userRoute("Account/WechatUnbind", call -> {
            // Unbinding is refused while the account has no phone.
            if (call.user.phone == null || call.user.phone.isEmpty()) {
                throw new StubServer.Failed("请先绑定手机号");
            }
            call.user.account.WechatBind = false;
            call.user.account.WechatNickName = null;
            return null;
        });
    }

    /**
     * No SMS gateway is here: the code "sent" to a phone is its last six digits, as for
     * registration. Answers the action code the confirming call must send back.
     */
    private String sendCode(StubServer.Call call) {
        String phone = call.param("phone").trim();
        // Accepts exactly 11 digits starting with 1, after trimming spaces.
        if (!phone.matches("1\\d{10}")) {
            throw new StubServer.Failed("请输入正确的手机号");
        }
        StubServer.User owner = server.userByPhone(phone);
        // Refused when any user already has the phone, including the caller, with a different
        // message for each case.
        if (owner != null) {
            throw new StubServer.Failed(owner == call.user ? "该手机号已绑定当前账号" : "该手机号已被其他账号使用");
        }
        // A random 32-character hex string that the confirming call must echo back as Actioncode.
        String actionCode = UUID.randomUUID().toString().replace("-", "");
        // Replaces any earlier request, so only the latest phone and action code can be confirmed.
        state(call.user).sms = new String[]{phone, actionCode, phone.substring(phone.length() - 6)};
        System.out.println("stand-in SMS to " + phone + ": " + phone.substring(phone.length() - 6));
        return actionCode;
    }

    private Object changePhone(StubServer.Call call, String phone) {
        State state = state(call.user);
        String[] sms = state.sms;
        // Checks run in this order: a pending request for this same phone and action code, then
        // the code, then the login password. A wrong code or password leaves the request in place,
        // so the user can try again.
        if (sms == null || !sms[0].equals(phone) || !sms[1].equals(call.param("Actioncode"))) {
            throw new StubServer.Failed("请先获取验证码");
        }
        if (!sms[2].equals(call.param("Verifycode"))) {
            throw new StubServer.Failed("验证码错误");
        }
        if (!call.user.password.equals(call.param("password"))) {
            throw new StubServer.Failed("登录密码错误");
        }
        // Cleared only on success, so each sent code can change the phone once.
        state.sms = null;
        call.user.phone = phone;
        call.user.account.Phone = phone;
        return "";
    }
}
