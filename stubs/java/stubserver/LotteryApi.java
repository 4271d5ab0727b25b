/*
 * Stand-in server, fast lotteries and topic guessing. The three lottery games draw every few
 * minutes around the clock; a round's number is its date and its index in the day, its result is
 * computed from the number, and everything the lobby shows (last draw, countdowns, days, rounds)
 * follows from the time of the request. Each round has a market: seeded makers' quotes, the
 * users' quotes (开盘) and bets (投注). A bet is matched against the best open quotes of others
 * and the rest against the house; stakes leave the user's BounsMoney at once and come back, with
 * the win, when the round is drawn. Topics and topic records come from the seed and grow with
 * each stake placed.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanolio.weicai.model.RespBetRecord;
import com.quanolio.weicai.model.RespGpcHistory;
import com.quanolio.weicai.model.RespKuaisan;
import com.quanolio.weicai.model.RespKuaisanList;
import com.quanolio.weicai.model.RespQuotationInfo;
import com.quanolio.weicai.model.RespQuotationList;
import com.quanolio.weicai.model.RespRoomHead;
import com.quanolio.weicai.model.RespTopicList;
import com.quanolio.weicai.model.RespTopicRecord;
import com.quanolio.weicai.model.RespTradeDetail;
import com.quanolio.weicai.model.RoomMember;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

class LotteryApi implements StubServer.Api {

    /** The "lottery" section of seed.json. */
    static class Seed {
        List<Game> games;
        int sealSeconds;
        float tax;
        Reference reference;
        List<Maker> makers;
        List<Topic> topics;
        List<TopicRecord> topicRecords;
    }

    static class Game {
        String Code;
        String Name;
        /**
         * Minutes between draws; draws fall on whole multiples of it from midnight. At least 2, so
         * a round's index in the day keeps three digits.
         */
        int Interval;
    }

    /** The house's offer: multiple (in hundredths), money, and the bounds of a quoted multiple. */
    static class Reference {
        int Multiple;
        int Money;
        int Min;
        int Max;
    }

    /** A player who quotes every type of every round. */
    static class Maker {
        String Name;
        String Phone;
        int Multiple;
        int Money;
    }

    static class Topic {
        int Id;
        String Title;
        /** An open topic is drawn this many days from today. */
        int Days;
        boolean Closed;
        String OpenTime;
        String Result;
        boolean MultiSelect;
        int Images;
        boolean Video;
        List<Integer> BetNumberList;
        List<TopicOption> Options;
    }

    static class TopicOption {
        int OptionId;
        String OptionText;
        float OptionOdds;
        boolean Correct;
    }

    /** A user's stake on a topic; seeded ones name the user by id. */
    static class TopicRecord {
        int Id;
        String User;
        int TopicId;
        String Time;
        List<TopicBet> Bets;
    }

    static class TopicBet {
        int OptionId;
        int Number;
    }

    /** A quote (开盘) or a bet (投注) in one round. Makers' quotes have no user. */
    static class Record {
        int id;
        String code;
        String number;
        StubServer.User user;
        String phone;
        String head;
        boolean quote;
        /** Per type (see NAMES), in hundredths; 0 where the record does not cover the type. */
        int[] multiples = new int[NAMES.length];
        /** The stake of a bet, or the most a quote takes in bets. */
        int money;
        /** What a quote holds back from the balance until the draw. */
        int frozen;
        int roomId;
        String time;
        boolean paused;
        boolean settled;
        int win;
        int fee;
        List<Deal> deals = new ArrayList<>();
    }

    /** Part of a bet taken by a quote, or by the house when quote is null. */
    static class Deal {
        int id;
        Record quote;
        Record bet;
        int type;
        int multiple;
        int money;
        String time;
    }

    static class Market {
        String code;
        String number;
        boolean settled;
        List<Record> records = new ArrayList<>();
    }

    /** BettingType bits, with the type names of the market lists and their labels. */
    private static final int[] BITS = {2, 1, 8, 4, 32, 16};
    private static final String[] NAMES = {"big", "small", "single", "double", "home", "guest"};
    private static final String[] LABELS = {"大", "小", "单", "双", "主胜", "客胜"};
    private static final String[] PARAMS = {"BigMultiples", "SmallMultiples", "SingleMultiples",
            "DoubleMultiples", "HomeMultiples", "GuestMultiples"};
    /** Per game: the schedule, last draw, draw history and trend URLs. */
    private static final Map<String, String[]> URLS = new HashMap<>();

    static {
        URLS.put("gxks", new String[]{"Game/GetScheduleList", "Game/GetKuaisanDataInfo",
                "Game/GetLotteryResult", "Game/GetLotteryTrend"});
        URLS.put("cqssc", new String[]{"Game/GetShishicaiScheduleList", "Game/GetShishicaiDataInfo",
                "Game/GetShishicaiLotteryResult", "Game/GetShishicaiLotteryTrend"});
        URLS.put("gdklsf", new String[]{"Game/GetkuaileshifenScheduleList", "Game/GetkuaileshifenDataInfo",
                "Game/GetKuaileshifenLotteryResult", "Game/GetKuaileshifenLotteryTrend"});
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private StubServer server;
    private Seed seed;
    private final Map<String, Game> games = new HashMap<>();
    private final Map<String, Market> markets = new LinkedHashMap<>();
    /** Every user record, oldest first. */
    private final List<Record> records = new ArrayList<>();
    /** Record ids stay apart from the ball games' entries, which share the record URLs. */
    private int lastId = 100000;
    private int lastDealId;
    private LocalDateTime lastStamp = LocalDateTime.MIN;

    @Override
    public void register(StubServer server) {
        this.server = server;
        seed = server.seed("lottery", Seed.class);
        seed.topics.sort((a, b) -> b.Id - a.Id);
        for (int i = 0; i < seed.topicRecords.size(); i++) {
            seed.topicRecords.get(i).Id = i + 1;
        }
        for (Game game : seed.games) {
            games.put(game.Code, game);
            String[] urls = URLS.get(game.Code);
            server.route(urls[0], call -> schedule(game, call));
            server.route(urls[1], call -> lastDraw(game));
            server.route(urls[2], call -> history(game, call));
            server.route(urls[3], call -> history(game, call));
        }
        server.route("Game/GetQuoteOrUndertakeSummaryInfo",
                call -> summary(market(call.param("code"), call.param("lotterynumber"))));
        // The heads of a room's people in one round, paged on after lastTime.
        server.route("Game/GetGameAttendPerson", call -> {
            List<RoomMember> all = heads(market(call.param("code"), call.param("LotteryNumber")),
                    call.intParam("roomId", 0));
            String last = call.param("lastTime");
            RespRoomHead.Bean data = new RespRoomHead.Bean();
            data.TotalCount = all.size();
            data.List = new ArrayList<>();
            for (RoomMember member : all) {
                if ((last.isEmpty() || member.Time.compareTo(last) > 0) && data.List.size() < call.intParam("pageCount", 20)) {
                    data.List.add(member);
                }
            }
            return data;
        });
        server.userRoute("Game/GetPositionInfo",
                call -> position(market(call.param("Code"), call.param("LotteryNumber")), call.user));
        server.userRoute("Game/Quote", this::quote);
        server.userRoute("Game/Undertake", this::undertake);
        server.userRoute("Game/GetMyGameRecord", this::myRecords);
        server.userRoute("Game/GetMyGameRecordDetails", this::recordDetails);
        server.userRoute("Game/SetQuoteStatus", call -> {
            Record record = find(call.intParam("quoteId", 0), call.user);
            if (record == null || !record.quote) {
                throw new StubServer.Failed("开盘记录不存在");
            }
            if (status(record) > 2) {
                throw new StubServer.Failed("该期已封盘");
            }
            record.paused = call.intParam("status", 1) == 2;
            return null;
        });
        server.route("TalkGuess/GetTalkGuessList", this::topics);
        server.userRoute("TalkGuess/AddTalkGuessRecord", this::addTopicRecord);
        server.userRoute("TalkGuess/GetTalkGuessRecordList", this::topicRecords);
    }

    // ---- rounds and draws

    private LocalDateTime now() {
        LocalDateTime now = LocalDateTime.now();
        settle(now);
        return now;
    }

    private static String number(LocalDate day, int index) {
        return day.format(DAY) + String.format("%03d", index);
    }

    private static LocalDate day(String number) {
        return LocalDate.parse(number.substring(0, 8), DAY);
    }

    private static int index(String number) {
        return Integer.parseInt(number.substring(8));
    }

    private static int perDay(Game game) {
        return 1440 / game.Interval;
    }

    private static LocalDateTime drawTime(Game game, String number) {
        return day(number).atStartOfDay().plusMinutes((long) index(number) * game.Interval);
    }

    /** The first round not yet drawn at this time. */
    private static String next(Game game, LocalDateTime time) {
        return number(time.toLocalDate(), (time.getHour() * 60 + time.getMinute()) / game.Interval + 1);
    }

    private static String previous(Game game, String number) {
        int index = index(number);
        return index > 1 ? number(day(number), index - 1) : number(day(number).minusDays(1), perDay(game));
    }

    /** Seconds from now to then, rounded up. */
    private static int seconds(LocalDateTime now, LocalDateTime then) {
        return (int) ((Duration.between(now, then).toMillis() + 999) / 1000);
    }

    /** The drawn numbers, the same for every call: 3 dice, 5 digits or 8 of 1..20. */
    private static int[] draw(String code, String number) {
        Random random = new Random((code + number).hashCode());
        int[] result;
        if ("gxks".equals(code)) {
            result = new int[3];
            for (int i = 0; i < 3; i++) {
                result[i] = random.nextInt(6) + 1;
            }
        } else if ("cqssc".equals(code)) {
            result = new int[5];
            for (int i = 0; i < 5; i++) {
                result[i] = random.nextInt(10);
            }
        } else {
            List<Integer> pool = new ArrayList<>();
            for (int i = 1; i <= 20; i++) {
                pool.add(i);
            }
            Collections.shuffle(pool, random);
            result = new int[8];
            for (int i = 0; i < 8; i++) {
                result[i] = pool.get(i);
            }
            Arrays.sort(result);
        }
        return result;
    }

    private static int sum(int[] result) {
        int sum = 0;
        for (int value : result) {
            sum += value;
        }
        return sum;
    }

    /** A sum from the upper half of the game's range is big. */
    private static boolean big(String code, int sum) {
        return sum >= ("gxks".equals(code) ? 11 : "cqssc".equals(code) ? 23 : 85);
    }

    /** The BettingType bits the draw makes win. */
    private static int outcome(String code, String number) {
        int sum = sum(draw(code, number));
        return (big(code, sum) ? 2 : 1) | (sum % 2 == 1 ? 8 : 4);
    }

    private static int at(int[] result, int i) {
        return i < result.length ? result[i] : 0;
    }

    private Object lastDraw(Game game) {
        LocalDateTime now = now();
        String next = next(game, now);
        String last = previous(game, next);
        int[] result = draw(game.Code, last);
        int sum = sum(result);
        RespKuaisan.Bean data = new RespKuaisan.Bean();
        data.Title = game.Name;
        data.NextCountdownSeconds = seconds(now, drawTime(game, next));
        data.PreInfo = new RespKuaisan.PreInfoBean();
        data.PreInfo.PreLotteryNumber = last;
        data.PreInfo.PreShowNumber = last;
        data.PreInfo.PreResult1 = at(result, 0);
        data.PreInfo.PreResult2 = at(result, 1);
        data.PreInfo.PreResult3 = at(result, 2);
        data.PreInfo.PreResult4 = at(result, 3);
        data.PreInfo.PreResult5 = at(result, 4);
        data.PreInfo.PreResult6 = at(result, 5);
        data.PreInfo.PreResult7 = at(result, 6);
        data.PreInfo.PreResult8 = at(result, 7);
        data.PreInfo.PreSumResult = sum;
        data.PreInfo.BigOrSmall = big(game.Code, sum) ? "big" : "small";
        data.PreInfo.SingleOrDouble = sum % 2 == 1 ? "single" : "double";
        return data;
    }

    /** Drawn rounds, newest first, from before the lotterynumber cursor; a week back at most. */
    private Object history(Game game, StubServer.Call call) {
        LocalDateTime now = now();
        String cursor = call.param("lotterynumber");
        String number = previous(game, cursor.isEmpty() ? next(game, now) : cursor);
        LocalDate oldest = now.toLocalDate().minusDays(7);
        List<RespGpcHistory.Bean> list = new ArrayList<>();
        while (list.size() < call.intParam("pagecount", 20) && !day(number).isBefore(oldest)) {
            int[] result = draw(game.Code, number);
            RespGpcHistory.Bean bean = new RespGpcHistory.Bean();
            bean.LotteryNumber = number;
            bean.ShowNumber = number;
            bean.Result1 = at(result, 0);
            bean.Result2 = at(result, 1);
            bean.Result3 = at(result, 2);
            bean.Result4 = at(result, 3);
            bean.Result5 = at(result, 4);
            bean.Result6 = at(result, 5);
            bean.Result7 = at(result, 6);
            bean.Result8 = at(result, 7);
            bean.SumResult = sum(result);
            bean.BigOrSmall = big(game.Code, bean.SumResult) ? "big" : "small";
            bean.SingleOrDouble = bean.SumResult % 2 == 1 ? "single" : "double";
            list.add(bean);
            number = previous(game, number);
        }
        return list;
    }

    /**
     * The undrawn rounds of one day, after the lotterynumber cursor. The first day is that of the
     * next draw; two more can be browsed.
     */
    private Object schedule(Game game, StubServer.Call call) {
        LocalDateTime now = now();
        String next = next(game, now);
        LocalDate today = day(next);
        String date = call.param("date");
        LocalDate shown = date.isEmpty() ? today : LocalDate.parse(date.substring(0, 10));
        String cursor = call.param("lotterynumber");
        RespKuaisanList.Bean data = new RespKuaisanList.Bean();
        data.ThisDate = today.atStartOfDay().format(ISO);
        data.MaxDate = today.plusDays(2).atStartOfDay().format(ISO);
        data.CurrentDate = shown.toString();
        data.ScheduleList = new ArrayList<>();
        for (int i = 1; i <= perDay(game) && data.ScheduleList.size() < call.intParam("pagecount", 20); i++) {
            String number = number(shown, i);
            if (number.compareTo(next) >= 0 && number.compareTo(cursor) > 0) {
                data.ScheduleList.add(scheduleRow(game, market(game.Code, number), now, call));
            }
        }
        return data;
    }

    private RespKuaisanList.ScheduleListBean scheduleRow(Game game, Market market, LocalDateTime now,
                                                         StubServer.Call call) {
        RespKuaisanList.ScheduleListBean row = new RespKuaisanList.ScheduleListBean();
        LocalDateTime drawTime = drawTime(game, market.number);
        row.LotteryNumber = market.number;
        row.ShowNumber = market.number;
        row.LotteryTime = drawTime.format(ISO);
        row.BetSealCountdownSeconds = seconds(now, drawTime.minusSeconds(seed.sealSeconds));
        row.Statue = row.BetSealCountdownSeconds > 0 ? 0 : 1;
        Set<String> people = new HashSet<>();
        for (Record record : market.records) {
            if (record.quote) {
                row.OpenAmount += record.money;
            } else {
                row.WagerAmount += record.money;
                row.DealAmount += record.money;
            }
            if (record.user != null || !record.deals.isEmpty()) {
                people.add(record.phone);
            }
            if (record.user != null && record.user == call.user) {
                row.Attend = true;
            }
        }
        row.AttendList = heads(market, call.intParam("roomId", 0));
        row.Participation = people.size();
        return row;
    }

    /** The people of a room who took part in a round, first comers first. */
    private static List<RoomMember> heads(Market market, int roomId) {
        List<RoomMember> list = new ArrayList<>();
        Set<StubServer.User> seen = new HashSet<>();
        for (Record record : market.records) {
            if (roomId != 0 && record.roomId == roomId && record.user != null && seen.add(record.user)) {
                RoomMember member = new RoomMember();
                member.HeadUrl = record.head;
                member.Time = record.time;
                list.add(member);
            }
        }
        return list;
    }

    // ---- markets

    private Market market(String code, String number) {
        String key = code + ":" + number;
        Market market = markets.get(key);
        if (market == null) {
            market = new Market();
            market.code = code;
            market.number = number;
            for (Maker maker : seed.makers) {
                Record quote = new Record();
                quote.id = ++lastId;
                quote.code = code;
                quote.number = number;
                quote.phone = maker.Phone;
                quote.head = server.image();
                quote.quote = true;
                Arrays.fill(quote.multiples, maker.Multiple);
                quote.money = maker.Money;
                quote.time = "";
                market.records.add(quote);
            }
            markets.put(key, market);
        }
        return market;
    }

    /** Pays out every market whose round has been drawn. */
    private void settle(LocalDateTime now) {
        for (Market market : markets.values()) {
            Game game = games.get(market.code);
            if (market.settled || game == null || drawTime(game, market.number).isAfter(now)) {
                continue;
            }
            market.settled = true;
            int hit = outcome(market.code, market.number);
            for (Record record : market.records) {
                int net = 0;
                for (Deal deal : record.deals) {
                    net += record.quote ? -result(deal, hit) : result(deal, hit);
                }
                record.win = net;
                record.fee = net > 0 ? Math.round(net * seed.tax) : 0;
                record.settled = true;
                if (record.user != null) {
                    record.user.account.BounsMoney += (record.quote ? record.frozen : record.money) + net - record.fee;
                }
            }
        }
    }

    /** The bettor's result of one deal: the gain at its multiple, or the stake lost. */
    private static int result(Deal deal, int hit) {
        return (hit & deal.type) != 0 ? deal.money * (deal.multiple - 100) / 100 : -deal.money;
    }

    private static int dealt(Record record) {
        int money = 0;
        for (Deal deal : record.deals) {
            money += deal.money;
        }
        return money;
    }

    private static boolean open(Record quote, int type, StubServer.User taker) {
        return quote.quote && !quote.paused && quote.multiples[type] > 0 && quote.user != taker
                && dealt(quote) < quote.money;
    }

    private int best(Market market, int type, StubServer.User taker) {
        int best = 0;
        for (Record record : market.records) {
            if (open(record, type, taker)) {
                best = Math.max(best, record.multiples[type]);
            }
        }
        return best > 0 ? best : seed.reference.Multiple;
    }

    private Object summary(Market market) {
        now();
        RespQuotationList.Bean data = new RespQuotationList.Bean();
        data.QuoteList = new ArrayList<>();
        data.UndertakeList = new ArrayList<>();
        for (int type = 0; type < NAMES.length; type++) {
            RespQuotationList.QuoteListBean quotes = quoteList(type, seed.reference.Money);
            RespQuotationList.QuoteListBean bets = quoteList(type, 0);
            Map<Integer, Integer> taken = new TreeMap<>(Collections.reverseOrder());
            for (Record record : market.records) {
                if (record.multiples[type] == 0) {
                    continue;
                }
                if (record.quote && !record.paused && dealt(record) < record.money) {
                    quotes.DetailsList.add(detail(record.multiples[type], record.money - dealt(record)));
                } else if (!record.quote) {
                    taken.merge(record.multiples[type], record.money, Integer::sum);
                    bets.ReferenceMoney += record.money;
                }
            }
            quotes.DetailsList.sort((a, b) -> b.Multiple - a.Multiple);
            for (Map.Entry<Integer, Integer> entry : taken.entrySet()) {
                bets.DetailsList.add(detail(entry.getKey(), entry.getValue()));
            }
            data.QuoteList.add(quotes);
            data.UndertakeList.add(bets);
        }
        return data;
    }

    private RespQuotationList.QuoteListBean quoteList(int type, int money) {
        RespQuotationList.QuoteListBean bean = new RespQuotationList.QuoteListBean();
        bean.BettingType = NAMES[type];
        bean.ReferenceMultiple = seed.reference.Multiple;
        bean.ReferenceMoney = money;
        bean.DetailsList = new ArrayList<>();
        return bean;
    }

    private static RespQuotationList.DetailBean detail(int multiple, int money) {
        RespQuotationList.DetailBean bean = new RespQuotationList.DetailBean();
        bean.Multiple = multiple;
        bean.Money = money;
        return bean;
    }

    /** The best multiple a bet gets now per type, the bounds of a quote, and the balance. */
    private Object position(Market market, StubServer.User user) {
        now();
        Reference ref = seed.reference;
        RespQuotationInfo.Bean info = new RespQuotationInfo.Bean();
        info.BigMultiple = best(market, 0, user);
        info.SmallMultiple = best(market, 1, user);
        info.SingleMultiple = best(market, 2, user);
        info.DoubleMultiple = best(market, 3, user);
        info.HomeMultiple = best(market, 4, user);
        info.GuestMultiple = best(market, 5, user);
        info.MinBigMultiple = info.MinSmallMultiple = info.MinSingleMultiple = info.MinDoubleMultiple = ref.Min;
        info.MinHomeMultiple = info.MinGuestMultiple = ref.Min;
        info.MaxBigMultiple = info.MaxSmallMultiple = info.MaxSingleMultiple = info.MaxDoubleMultiple = ref.Max;
        info.MaxHomeMultiple = info.MaxGuestMultiple = ref.Max;
        // Shared with the ball games' non-user route: a signed-out caller gets no balance.
        info.BonusMoney = user == null ? 0 : user.account.BounsMoney;
        return info;
    }

    /** Fails once the round's bets are sealed; rounds of other games never seal here. */
    private Market openMarket(StubServer.Call call, LocalDateTime now) {
        Market market = market(call.param("Code"), call.param("LotteryNumber"));
        Game game = games.get(market.code);
        if (game != null && !now.isBefore(drawTime(game, market.number).minusSeconds(seed.sealSeconds))) {
            throw new StubServer.Failed("该期已封盘");
        }
        return market;
    }

    private static void spend(StubServer.User user, int amount) {
        if (amount > user.account.BounsMoney) {
            throw new StubServer.Failed("猜豆不足");
        }
        user.account.BounsMoney -= amount;
    }

    private String stamp() {
        LocalDateTime time = LocalDateTime.now().withNano(0);
        if (!time.isAfter(lastStamp)) {
            time = lastStamp.plusSeconds(1);
        }
        lastStamp = time;
        return time.format(TIME);
    }

    private Record newRecord(Market market, StubServer.Call call, boolean quote) {
        Record record = new Record();
        record.id = ++lastId;
        record.code = market.code;
        record.number = market.number;
        record.user = call.user;
        record.phone = call.user.phone;
        record.head = call.user.account.AccountIconUrl != null ? call.user.account.AccountIconUrl : server.image();
        record.quote = quote;
        record.roomId = call.intParam("RoomId", 0);
        record.time = stamp();
        return record;
    }

    /** Opens a quote on the types of BettingType; it holds back QuoteMoney times its top multiple. */
    private Object quote(StubServer.Call call) {
        Market market = openMarket(call, now());
        Record quote = newRecord(market, call, true);
        int type = call.intParam("BettingType", 0);
        int top = 0;
        for (int i = 0; i < NAMES.length; i++) {
            if ((type & BITS[i]) != 0) {
                quote.multiples[i] = call.intParam(PARAMS[i], 0);
                top = Math.max(top, quote.multiples[i]);
            }
        }
        quote.money = call.intParam("QuoteMoney", 0);
        if (top <= 0 || quote.money <= 0) {
            throw new StubServer.Failed("请输入开盘金额和赔率");
        }
        quote.frozen = Math.round(quote.money * top / 100f);
        spend(call.user, quote.frozen);
        market.records.add(quote);
        records.add(quote);
        return null;
    }

    /** Takes a bet: the best open quotes of others at or above Multiples first, the house the rest. */
    private Object undertake(StubServer.Call call) {
        Market market = openMarket(call, now());
        int bit = call.intParam("BettingType", 0);
        int type = 0;
        while (type < BITS.length && BITS[type] != bit) {
            type++;
        }
        Record bet = newRecord(market, call, false);
        bet.money = call.intParam("BettingMoney", 0);
        if (type == BITS.length || bet.money <= 0) {
            throw new StubServer.Failed("请选择投注类型和金额");
        }
        spend(call.user, bet.money);
        int asked = call.intParam("Multiples", seed.reference.Multiple);
        bet.multiples[type] = asked;
        List<Record> quotes = new ArrayList<>();
        for (Record record : market.records) {
            if (open(record, type, call.user) && record.multiples[type] >= asked) {
                quotes.add(record);
            }
        }
        final int t = type;
        quotes.sort((a, b) -> b.multiples[t] - a.multiples[t]);
        int left = bet.money;
        for (Record quote : quotes) {
            int take = Math.min(left, quote.money - dealt(quote));
            if (take > 0) {
                deal(quote, bet, type, quote.multiples[type], take);
                left -= take;
            }
        }
        if (left > 0) {
            deal(null, bet, type, asked, left);
        }
        market.records.add(bet);
        records.add(bet);
        return null;
    }

    private void deal(Record quote, Record bet, int type, int multiple, int money) {
        Deal deal = new Deal();
        deal.id = ++lastDealId;
        deal.quote = quote;
        deal.bet = bet;
        deal.type = BITS[type];
        deal.multiple = multiple;
        deal.money = money;
        deal.time = bet.time;
        bet.deals.add(deal);
        if (quote != null) {
            quote.deals.add(deal);
        }
    }

    // ---- the user's records

    private Record find(int id, StubServer.User user) {
        for (Record record : records) {
            if (record.id == id && record.user == user) {
                return record;
            }
        }
        return null;
    }

    /** 1 open (2 paused for a quote), 3 sealed, 5 drawn. */
    private int status(Record record) {
        if (record.settled) {
            return 5;
        }
        Game game = games.get(record.code);
        if (game != null && !LocalDateTime.now().isBefore(drawTime(game, record.number).minusSeconds(seed.sealSeconds))) {
            return 3;
        }
        return record.quote && record.paused ? 2 : 1;
    }

    private static String rate(int multiple) {
        return String.format("%d.%02d", multiple / 100, multiple % 100);
    }

    private static int typeIndex(int bit) {
        int type = 0;
        while (BITS[type] != bit) {
            type++;
        }
        return type;
    }

    /**
     * Records of the signed-in user of one kind (type quote|undertake), newest first, before
     * lotteryTime; Code empty or "all" takes every game.
     */
    private Object myRecords(StubServer.Call call) {
        now();
        boolean quotes = "quote".equals(call.param("type"));
        String code = call.param("Code");
        String cursor = call.param("lotteryTime");
        List<RespBetRecord.Bean> list = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0 && list.size() < call.intParam("pagecount", 20); i--) {
            Record record = records.get(i);
            if (record.user != call.user || record.quote != quotes
                    || !(code.isEmpty() || "all".equals(code) || code.equals(record.code))
                    || !(cursor.isEmpty() || record.time.compareTo(cursor) < 0)) {
                continue;
            }
            RespBetRecord.Bean bean = new RespBetRecord.Bean();
            bean.Id = record.id;
            bean.LotteryNumber = record.number;
            bean.ShowNumber = record.number;
            bean.LotteryTime = record.time;
            StringBuilder types = new StringBuilder();
            for (int type = 0; type < NAMES.length; type++) {
                if (record.multiples[type] > 0) {
                    types.append(types.length() == 0 ? "" : " ").append(LABELS[type])
                            .append(record.quote ? "" : " ").append(rate(record.multiples[type]));
                }
            }
            bean.BettingType = types.toString();
            bean.Money = record.money;
            bean.WinMoney = record.win;
            bean.FeeMoney = record.fee;
            bean.Tax = seed.tax;
            bean.DealMoney = dealt(record);
            bean.Status = status(record);
            bean.Remark = record.settled && games.containsKey(record.code)
                    ? "开奖 " + Arrays.toString(draw(record.code, record.number)).replaceAll("[\\[\\],]", "") : "待开奖";
            bean.RoomId = record.roomId;
            list.add(bean);
        }
        return list;
    }

    /** One record's deals, newest first, before the dealid cursor; each row shows the other side. */
    private Object recordDetails(StubServer.Call call) {
        now();
        Record record = find(call.intParam("id", 0), call.user);
        if (record == null) {
            throw new StubServer.Failed("记录不存在");
        }
        int cursor = call.intParam("dealid", 0);
        int hit = record.settled ? outcome(record.code, record.number) : 0;
        RespTradeDetail.Bean data = new RespTradeDetail.Bean();
        data.DealMoney = dealt(record);
        data.FeeMoney = record.fee;
        data.Tax = seed.tax;
        data.WinMoney = record.win;
        data.Status = status(record);
        data.List = new ArrayList<>();
        Set<String> people = new HashSet<>();
        for (int i = record.deals.size() - 1; i >= 0; i--) {
            Deal deal = record.deals.get(i);
            Record other = record.quote ? deal.bet : deal.quote;
            people.add(other == null ? "" : other.phone);
            if ((cursor != 0 && deal.id >= cursor) || data.List.size() >= call.intParam("pagecount", 20)) {
                continue;
            }
            RespTradeDetail.ListBean row = new RespTradeDetail.ListBean();
            row.AccountBettingType = LABELS[typeIndex(deal.type)] + " " + rate(deal.multiple);
            row.AccountDealMoney = deal.money;
            int bettor = record.settled ? result(deal, hit) : 0;
            row.AccountWinMoney = record.quote ? bettor : -bettor;
            row.AccountHead = other == null ? server.image() : other.head;
            row.AccountPhone = other == null ? "官方" : other.phone.substring(0, 3) + "****" + other.phone.substring(7);
            row.CreateTime = deal.time;
            row.DealId = deal.id;
            data.List.add(row);
        }
        data.Participation = people.size();
        return data;
    }

    // ---- topics

    private Topic topic(int id) {
        for (Topic topic : seed.topics) {
            if (topic.Id == id) {
                return topic;
            }
        }
        return null;
    }

    private static TopicOption option(Topic topic, int id) {
        for (TopicOption option : topic.Options) {
            if (option.OptionId == id) {
                return option;
            }
        }
        return null;
    }

    /** Topics by Id, newest first; queryType 1 pages on from before startId. */
    private Object topics(StubServer.Call call) {
        int startId = call.intParam("queryType", 0) == 1 ? call.intParam("startId", 0) : Integer.MAX_VALUE;
        List<RespTopicList.Bean> list = new ArrayList<>();
        for (Topic topic : seed.topics) {
            if (topic.Id >= startId || list.size() >= call.intParam("queryCount", 20)) {
                continue;
            }
            RespTopicList.Bean bean = new RespTopicList.Bean();
            bean.Id = topic.Id;
            bean.Title = topic.Title;
            bean.VideoUrl = topic.Video ? server.url + "video/topic" + topic.Id + ".mp4" : null;
            bean.OpenTime = topic.Closed ? topic.OpenTime : LocalDate.now().plusDays(topic.Days) + " 20:00";
            Set<String> users = new HashSet<>();
            for (TopicRecord record : seed.topicRecords) {
                if (record.TopicId == topic.Id) {
                    users.add(record.User);
                }
            }
            bean.BetUserCount = users.size();
            bean.IsClosed = topic.Closed;
            bean.MultiSelect = topic.MultiSelect;
            bean.BetNumberList = topic.BetNumberList;
            bean.ImageList = new ArrayList<>();
            for (int i = 0; i < topic.Images; i++) {
                bean.ImageList.add(server.image());
            }
            bean.Options = new ArrayList<>();
            for (TopicOption option : topic.Options) {
                RespTopicList.OptionsBean item = new RespTopicList.OptionsBean();
                item.OptionId = option.OptionId;
                item.OptionText = option.OptionText;
                item.OptionOdds = option.OptionOdds;
                bean.Options.add(item);
            }
            list.add(bean);
        }
        return list;
    }

    /** Stakes on an open topic: orderInfo is a JSON array of {OptionId, Number}. */
    private Object addTopicRecord(StubServer.Call call) {
        Topic topic = topic(call.intParam("talkId", 0));
        if (topic == null || topic.Closed) {
            throw new StubServer.Failed("该话题已截止");
        }
        TopicRecord record = new TopicRecord();
        record.User = call.user.id;
        record.TopicId = topic.Id;
        record.Bets = new ArrayList<>();
        int total = 0;
        try {
            for (JsonElement element : JsonParser.parseString(call.param("orderInfo")).getAsJsonArray()) {
                JsonObject order = element.getAsJsonObject();
                TopicBet bet = new TopicBet();
                bet.OptionId = order.get("OptionId").getAsInt();
                bet.Number = order.get("Number").getAsInt();
                if (option(topic, bet.OptionId) == null || bet.Number <= 0) {
                    throw new IllegalArgumentException();
                }
                record.Bets.add(bet);
                total += bet.Number;
            }
        } catch (RuntimeException e) {
            throw new StubServer.Failed("投注信息有误");
        }
        if (record.Bets.isEmpty() || (!topic.MultiSelect && record.Bets.size() > 1)) {
            throw new StubServer.Failed("投注信息有误");
        }
        spend(call.user, total);
        record.Id = seed.topicRecords.size() + 1;
        record.Time = stamp();
        seed.topicRecords.add(record);
        return null;
    }

    /** The user's topic records by Id, newest first; queryType 1 pages on from before startId. */
    private Object topicRecords(StubServer.Call call) {
        int startId = call.intParam("queryType", 0) == 1 ? call.intParam("startId", 0) : Integer.MAX_VALUE;
        List<TopicRecord> mine = new ArrayList<>();
        for (TopicRecord record : seed.topicRecords) {
            if (call.user.id.equals(record.User) && record.Id < startId) {
                mine.add(record);
            }
        }
        mine.sort((a, b) -> b.Id - a.Id);
        List<RespTopicRecord.Bean> list = new ArrayList<>();
        for (TopicRecord record : mine.subList(0, Math.min(mine.size(), call.intParam("queryCount", 20)))) {
            Topic topic = topic(record.TopicId);
            RespTopicRecord.Bean bean = new RespTopicRecord.Bean();
            bean.Id = record.Id;
            bean.Title = topic.Title;
            bean.IsOpened = topic.Closed && topic.Result != null;
            bean.Result = topic.Result;
            bean.OrderCreateTime = record.Time;
            bean.OrderNo = "TG" + record.Time.replaceAll("\\D", "") + record.Id;
            bean.Options = new ArrayList<>();
            for (TopicBet bet : record.Bets) {
                TopicOption option = option(topic, bet.OptionId);
                RespTopicRecord.OptionsBean item = new RespTopicRecord.OptionsBean();
                item.OptionId = option.OptionId;
                item.OptionText = option.OptionText;
                item.OptionOdds = option.OptionOdds;
                item.IsCorrect = bean.IsOpened && option.Correct;
                item.BetNumber = bet.Number;
                item.WinNumber = item.IsCorrect ? Math.round(bet.Number * option.OptionOdds) : 0;
                bean.BetNumber += bet.Number;
                bean.WinNumber += item.WinNumber;
                bean.Options.add(item);
            }
            list.add(bean);
        }
        return list;
    }
}
