/*
 * Stand-in server, football and basketball: the games of seed.json's "ball" section (times in
 * minutes from the stand-in's start, so countdowns run and games seal and finish), paged match
 * lists and finished matches, odds from the seeded companies, head-to-head and recent form, league,
 * cup-group and conference tables computed from the finished games, schedules by group and round,
 * and the market: the position (multiples, lines, the user's beans = account BounsMoney), a market
 * opened (Game/Quote) or a bet taken (Game/Undertake) that spends the beans, shows in the quote
 * summary, the game's sums and attendees and the user's records, and is settled once its game has
 * finished (a won bet pays its stake times its multiple, a market gets its stake back). The market
 * and record URLs are shared with the lottery stand-in: calls for other codes, rounds and records go
 * on to it, and the records of all games combine both.
 */
package stubserver;

import com.google.gson.reflect.TypeToken;
import com.quanolio.weicai.model.BallGameInfo;
import com.quanolio.weicai.model.RespBasketRanking;
import com.quanolio.weicai.model.RespBetRecord;
import com.quanolio.weicai.model.RespFootballRaceNew;
import com.quanolio.weicai.model.RespFootballRaceScore;
import com.quanolio.weicai.model.RespFootballRate;
import com.quanolio.weicai.model.RespQuotationInfo;
import com.quanolio.weicai.model.RespQuotationList;
import com.quanolio.weicai.model.RespRaceGroup;
import com.quanolio.weicai.model.RespRoomHead;
import com.quanolio.weicai.model.RespTeamHistory;
import com.quanolio.weicai.model.RespTradeDetail;
import com.quanolio.weicai.model.RoomMember;
import com.quanolio.weicai.model.ScheduleListBean;
import com.quanolio.weicai.model.TeamHistoryInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the football and basketball calls from the games and entries that register builds: it
 * reads the seed, numbers each game per code, gives it a start time relative to base and a group
 * id, and turns the seed's open and bets lists into entries. Every handler that reads results or
 * money first calls settle(), so entries of games that have finished since the last call are paid
 * out. Game data stays fixed after register; only entries and the users' BounsMoney change. Calls
 * for codes and numbers this class does not own, and ids of entries it did not create, are passed
 * to call.previous.
 */
class BallApi implements StubServer.Api {

    /** One game of the seed; score is the final score, shown once the game has finished. */
    static class Game {
        /**
         * A key of CODE_NAMES; it also decides football or basketball, since only "nba" and "cba"
         * count as basketball.
         */
        String code;
        /**
         * The round or group name; together with code it identifies a row of groups and a round
         * for roundGames.
         */
        String group;
        /**
         * Stored as the group's type in groups and matched against the "type" parameter of
         * Game/GetGameGroupInfo.
         */
        int type;
        int home;
        int guest;
        int start;
        /**
         * {home, guest}; it is read only once finished(game) holds, by info, schedules, history,
         * the tables and settle.
         */
        int[] score;
        /**
         * Seeded players, added to the distinct signed-in players in info's Participation.
         */
        int people;
        boolean hot;
        boolean overtime;
        int homeSpecial;
        int guestSpecial;
        /** Others' markets and bets: {betting type bits, multiple, money}. */
        List<int[]> open;
        List<int[]> bets;
        /**
         * Derived in register as code plus a three-digit count within the code, e.g. the third
         * "zc" game is "zc003"; it is also the key of games.
         */
        transient String number;
        /**
         * "周" plus the weekday of the start plus the same three-digit count.
         */
        transient String showNumber;
        transient long startAt;
        /**
         * One-based index into groups, set by groupId(game).
         */
        transient int groupId;
    }

    /**
     * The "ball" section of the seed as Gson reads it.
     */
    static class Seed {
        /** {id, name, conference: 1 east, 2 west, 0 none}. */
        List<Object[]> teams;
        List<String> sources;
        List<Game> games;
    }

    /** A market opened or a bet taken; user null for the seeded players. */
    static class Entry {
        /**
         * Taken from nextId, so ids increase in the order entries are created.
         */
        int id;
        /**
         * Compared by identity in own, records and attendees.
         */
        StubServer.User user;
        String code;
        String number;
        /**
         * True for a market opened (Game/Quote), false for a bet taken (Game/Undertake).
         */
        boolean quote;
        int bits;
        /**
         * Per betting type bit, in hundredths: 185 is shown as 1.85 and pays 1.85 times the money.
         */
        int[] multiples = new int[6];
        /**
         * The line per bit: a handicap for bits 4-5, a total for bits 0-3.
         */
        int[] scores = new int[6];
        /**
         * The amount the caller asked for; summary and info add this, not the stake.
         */
        int money;
        /**
         * The beans taken from the account; for a bet it equals money, for a market money times
         * its highest multiple.
         */
        int stake;
        int roomId;
        long time;
        boolean settled;
        /**
         * Set only through Game/SetQuoteStatus; a paused entry drops out of summary and records
         * show it as status 2 until the game starts.
         */
        boolean paused;
        /**
         * paid minus stake, set by settle; it stays 0 until then.
         */
        int win;
    }

    /** Betting type bits 0-5 (BettingType 1, 2, 4, 8, 16, 32) and their names. */
    private static final String[] TYPES = {"small", "big", "double", "single", "guest", "home"};
    /**
     * Indexed by bit like TYPES; record writes them from bit 5 down.
     */
    private static final String[] LABELS = {"小", "大", "双", "单", "客胜", "主胜"};
    /**
     * The Game/Quote parameter that carries the multiple of each bit.
     */
    private static final String[] MULTIPLE_PARAMS = {"SmallMultiples", "BigMultiples", "DoubleMultiples",
            "SingleMultiples", "GuestMultiples", "HomeMultiples"};
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, since Sunday is 1.
     */
    private static final String WEEK = "日一二三四五六";

    private StubServer server;
    private final long base = System.currentTimeMillis();
    private final Map<Integer, String> teamNames = new LinkedHashMap<>();
    private final Map<Integer, Integer> conferences = new LinkedHashMap<>();
    private final Map<String, Game> games = new LinkedHashMap<>();
    /**
     * {code, group name, type}; a row's index plus 1 is its group id.
     */
    private final List<String[]> groups = new ArrayList<>();
    /**
     * Kept in creation order; records and attendees walk it from the end to list the latest first.
     */
    private final List<Entry> entries = new ArrayList<>();
    private List<String> sources;
    /** Far from the lottery stand-in's record ids, so a record id names one area's record. */
    private int nextId = 900001;

    @Override
    public void register(final StubServer server) {
        // Kept for seed, routing and server.image() in the builders below.
        this.server = server;
        Seed seed = server.seed("ball", new TypeToken<Seed>() {}.getType());
        // The untyped array gives numbers as Number (Gson reads them as Double), hence intValue().
        for (Object[] team : seed.teams) {
            int id = ((Number) team[0]).intValue();
            teamNames.put(id, (String) team[1]);
            conferences.put(id, ((Number) team[2]).intValue());
        }
        sources = seed.sources;
        // Counts the games seen per code, so numbers restart at 001 for each code.
        Map<String, Integer> perCode = new LinkedHashMap<>();
        for (Game game : seed.games) {
            // merge returns the new count, so the first game of a code gets 1.
            int index = perCode.merge(game.code, 1, Integer::sum);
            game.number = game.code + String.format("%03d", index);
            // E.g. start -30 puts the start 30 minutes before base, and a football game ends 80
            // minutes after base.
            game.startAt = base + game.start * 60000L;
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(game.startAt);
            // Uses the device's default time zone for the weekday.
            game.showNumber = "周" + WEEK.charAt(day.get(Calendar.DAY_OF_WEEK) - 1) + String.format("%03d", index);
            // Set before put; groupId may append a new group row.
            game.groupId = groupId(game);
            games.put(game.number, game);
            // A game without open or bets lists leaves them null; seedEntries ignores null.
            seedEntries(game, game.open, true);
            seedEntries(game, game.bets, false);
        }

        server.route("Game/GetFootballScheduleList", this::schedule);
        server.route("Game/GetBasketballScheduleList", this::schedule);
        server.route("Game/GetFootballDataInfo", this::finishedList);
        server.route("Game/GetBasketballDataInfo", this::finishedList);
        // Lists the game's attending players, paged backwards in time: with lastTime set only
        // members earlier than it, at most pageCount of them, while TotalCount counts them all.
        server.route("Game/GetGameAttendPerson", call -> {
            if (!ours(call.param("code"), call.param("LotteryNumber"))) {
                return call.previous.handle(call);
            }
            settle();
            RespRoomHead.Bean bean = new RespRoomHead.Bean();
            List<RoomMember> members = attendees(call.param("LotteryNumber"), call.intParam("roomId", 0));
            bean.TotalCount = members.size();
            bean.List = new ArrayList<>();
            String last = call.param("lastTime");
            for (RoomMember member : members) {
                // Time strings are fixed-width "yyyy-MM-dd HH:mm:ss", so comparing them as strings
                // orders them in time.
                if ((last.isEmpty() || member.Time.compareTo(last) < 0) && bean.List.size() < call.intParam("pageCount", 20)) {
                    bean.List.add(member);
                }
            }
            return bean;
        });
        server.route("Game/GetFootballMultiple", this::odds);
        server.route("Game/GetBasketballMultiple", this::odds);
        server.route("Game/GetFootballMatchHistory", call -> {
            RespTeamHistory.Bean bean = new RespTeamHistory.Bean();
            int home = call.intParam("homeTeamId", 0);
            int guest = call.intParam("guestTeamId", 0);
            bean.AgainstHistory = history(home, guest, true);
            // Other team 0 means no opponent filter, giving each team's own recent games.
            bean.HomeRecordHistory = history(home, 0, true);
            bean.GuestRecordHistory = history(guest, 0, true);
            return bean;
        });
        server.route("Game/GetBasketballMatchHistory", call -> {
            Game game = game(call.param("lotteryNumber"));
            RespBasketRanking.Bean bean = new RespBasketRanking.Bean();
            // A game whose home team has no seeded conference makes conferences.get return null
            // and fails here.
            bean.HomeRankingList = conference(game.code, conferences.get(game.home));
            // Teams of one conference share one table, so the guest list reuses the home list.
            bean.ShowGuestRankingList = !conferences.get(game.home).equals(conferences.get(game.guest));
            bean.GuestRankingList = bean.ShowGuestRankingList ? conference(game.code, conferences.get(game.guest))
                    : bean.HomeRankingList;
            bean.AgainstHistory = history(game.home, game.guest, false);
            bean.HomeRecordHistory = history(game.home, 0, false);
            bean.GuestRecordHistory = history(game.guest, 0, false);
            return bean;
        });
        server.route("Game/GetGameGroupInfo", call -> {
            RespRaceGroup.Bean bean = new RespRaceGroup.Bean();
            bean.ErrorCode = "";
            bean.GroupList = new ArrayList<>();
            boolean current = false;
            // Groups are walked in the order register created them, i.e. the order of their first
            // game in the seed.
            for (int id = 0; id < groups.size(); id++) {
                String[] group = groups.get(id);
                if (group[0].equals(call.param("code")) && group[2].equals(String.valueOf(call.intParam("type", 0)))) {
                    RespRaceGroup.GroupListBean item = new RespRaceGroup.GroupListBean();
                    // Matches Game.groupId, which is the row index plus 1.
                    item.GameGroupId = id + 1;
                    item.GameGroupTitle = group[1];
                    item.GameGroupType = Integer.parseInt(group[2]);
                    List<Game> list = groupGames(id + 1);
                    item.GameGroupInfo = list.size() + "场";
                    // 0 while any game of the group has not finished, 1 once all have.
                    item.Status = list.stream().anyMatch(g -> !finished(g)) ? 0 : 1;
                    // Only the first unfinished group in that order is marked current; current
                    // keeps later ones from being marked too.
                    item.IsCurrentGroup = item.Status == 0 && !current;
                    current |= item.IsCurrentGroup;
                    bean.GroupList.add(item);
                }
            }
            return bean;
        });
        server.route("Game/GetFootballScheduleListByGroup", call -> schedules(groupGames(call.intParam("groupid", 0))));
        server.route("GAME/GetFootballSchedule", call -> {
            RespFootballRaceNew.Bean bean = new RespFootballRaceNew.Bean();
            bean.ShowNumberList = new ArrayList<>();
            for (String[] group : groups) {
                if (group[0].equals(call.param("code"))) {
                    bean.ShowNumberList.add(group[1]);
                }
            }
            if (bean.ShowNumberList.isEmpty()) {
                // A code without rounds fails rather than answering with an empty list.
                throw new StubServer.Failed("暂无赛程");
            }
            // Defaults to the last round, kept when every round has finished.
            bean.ShowNumber = bean.ShowNumberList.get(bean.ShowNumberList.size() - 1);
            for (String round : bean.ShowNumberList) {
                if (roundGames(call.param("code"), round).stream().anyMatch(g -> !finished(g))) {
                    bean.ShowNumber = round;
                    break;
                }
            }
            bean.ScheduleList = schedules(roundGames(call.param("code"), bean.ShowNumber));
            return bean;
        });
        server.route("GAME/GetFootballTurnDetails", call -> schedules(roundGames(call.param("code"), call.param("showNumber"))));
        // A league table over every game of the code, whichever round it belongs to.
        server.route("GAME/GetFootballTeamLeagueScoreByGroup", call -> {
            List<Game> list = new ArrayList<>();
            for (Game game : games.values()) {
                if (game.code.equals(call.param("code"))) {
                    list.add(game);
                }
            }
            return table(list);
        });
        server.route("GAME/GetFootballTeamCupScoreByGroup", call -> table(groupGames(call.intParam("groupid", 0))));

        // Answers the market panel: fixed lines, official multiples, the 100-300 multiple range
        // and the caller's beans.
        server.userRoute("Game/GetPositionInfo", call -> {
            if (!ours(call.param("Code"), call.param("LotteryNumber"))) {
                return call.previous.handle(call);
            }
            settle();
            Game game = game(call.param("LotteryNumber"));
            RespQuotationInfo.Bean bean = new RespQuotationInfo.Bean();
            boolean football = isFootball(game);
            // Football gives the home side a one-goal handicap with a total line of 2; basketball
            // uses 5 points and 210.
            bean.HomeOrGuestScore = football ? 1 : 5;
            bean.BigOrSmallScore = football ? 2 : 210;
            String unit = football ? "球" : "分";
            bean.HomeScoreDescribe = "主让" + bean.HomeOrGuestScore + unit;
            bean.GuestScoreDescribe = "客受让" + bean.HomeOrGuestScore + unit;
            bean.BigScoreDescribe = (football ? "大于" : "总分大于") + bean.BigOrSmallScore + unit;
            bean.SmallScoreDescribe = (football ? "小于" : "总分小于") + bean.BigOrSmallScore + unit;
            bean.HomeMultiple = reference(game, 5);
            bean.GuestMultiple = reference(game, 4);
            bean.BigMultiple = reference(game, 1);
            bean.SmallMultiple = reference(game, 0);
            // In hundredths: 1.00 to 3.00.
            bean.MinHomeMultiple = bean.MinGuestMultiple = bean.MinBigMultiple = bean.MinSmallMultiple = 100;
            bean.MaxHomeMultiple = bean.MaxGuestMultiple = bean.MaxBigMultiple = bean.MaxSmallMultiple = 300;
            bean.BonusMoney = call.user.account.BounsMoney;
            return bean;
        });
        // Open to callers who are not signed in; its parameter names are lower case, unlike
        // Game/GetPositionInfo.
        server.route("Game/GetQuoteOrUndertakeSummaryInfo", call -> {
            if (!ours(call.param("code"), call.param("lotterynumber"))) {
                return call.previous.handle(call);
            }
            settle();
            Game game = game(call.param("lotterynumber"));
            RespQuotationList.Bean bean = new RespQuotationList.Bean();
            bean.QuoteList = summary(game, true);
            bean.UndertakeList = summary(game, false);
            return bean;
        });
        server.userRoute("Game/Quote", call -> ours(call.param("Code"), call.param("LotteryNumber"))
                ? place(call, true) : call.previous.handle(call));
        server.userRoute("Game/Undertake", call -> ours(call.param("Code"), call.param("LotteryNumber"))
                ? place(call, false) : call.previous.handle(call));
        server.userRoute("Game/GetMyGameRecord", this::records);
        server.userRoute("Game/GetMyGameRecordDetails", call -> {
            Entry entry = own(call.intParam("id", 0), call.user);
            if (entry == null) {
                return call.previous.handle(call);
            }
            settle();
            RespBetRecord.Bean record = record(entry);
            RespTradeDetail.Bean bean = new RespTradeDetail.Bean();
            bean.DealMoney = record.DealMoney;
            bean.WinMoney = entry.win;
            bean.Status = record.Status;
            bean.List = new ArrayList<>();
            // A bet is taken in full by the official market; no one takes a player's market here.
            if (!entry.quote && call.intParam("dealid", 0) == 0) {
                RespTradeDetail.ListBean row = new RespTradeDetail.ListBean();
                row.AccountBettingType = record.BettingType;
                row.AccountDealMoney = entry.money;
                // The official side's result is the opposite of the user's win.
                row.AccountWinMoney = -entry.win;
                row.AccountHead = server.image();
                row.AccountPhone = "官方";
                row.CreateTime = record.LotteryTime;
                row.DealId = entry.id;
                bean.List.add(row);
            }
            // With one row at most, this is 0 for markets and for a dealid other than 0, otherwise
            // 1.
            bean.Participation = bean.List.size();
            return bean;
        });
        server.userRoute("Game/SetQuoteStatus", call -> {
            Entry entry = own(call.intParam("quoteId", 0), call.user);
            if (entry == null) {
                return call.previous.handle(call);
            }
            // Only markets can be paused, and only until the game has started (status 3) or been
            // settled (status 5).
            if (!entry.quote || record(entry).Status > 2) {
                throw new StubServer.Failed("该场已封盘");
            }
            // Status 2 pauses; any other value, including the default 1, resumes.
            entry.paused = call.intParam("status", 1) == 2;
            return null;
        });
    }

    /** A call for a football or basketball game (by its code, or by the round when no code is sent). */
    private boolean ours(String code, String number) {
        return CODE_NAMES.containsKey(code) || games.containsKey(number);
    }

    private Entry own(int id, StubServer.User user) {
        for (Entry entry : entries) {
            if (entry.id == id && entry.user == user) {
                return entry;
            }
        }
        return null;
    }

    /** The user's records of a code, latest first, paged before lotteryTime; for all games, with the lottery's. */
    private Object records(StubServer.Call call) throws Exception {
        String code = call.param("Code");
        // An empty code and "all" both ask for every game.
        boolean all = code.isEmpty() || "all".equals(code);
        if (!all && !CODE_NAMES.containsKey(code)) {
            return call.previous.handle(call);
        }
        settle();
        boolean quote = "quote".equals(call.param("type"));
        int count = call.intParam("pagecount", 20);
        List<RespBetRecord.Bean> list = new ArrayList<>();
        String last = call.param("lotteryTime");
        // Walks from the newest entry and stops once count records are found; lotteryTime pages to
        // earlier records.
        for (int i = entries.size() - 1; i >= 0 && list.size() < count; i--) {
            Entry entry = entries.get(i);
            if (entry.user == call.user && entry.quote == quote && (all || code.equals(entry.code))
                    && (last.isEmpty() || time(entry.time).compareTo(last) < 0)) {
                list.add(record(entry));
            }
        }
        if (all) {
            // Blanks the code so call.previous also treats the call as all games, then the two
            // lists are merged.
            call.params.put("Code", "");
            @SuppressWarnings("unchecked")
            List<RespBetRecord.Bean> others = (List<RespBetRecord.Bean>) call.previous.handle(call);
            list.addAll(others);
            // Sorted newest first by the time string; the merged list is then cut back to one
            // page.
            list.sort(Comparator.comparing((RespBetRecord.Bean b) -> b.LotteryTime).reversed());
        }
        return list.subList(0, Math.min(count, list.size()));
    }

    // ---- games

    private boolean isFootball(Game game) {
        return !"nba".equals(game.code) && !"cba".equals(game.code);
    }

    private long end(Game game) {
        // E.g. a football game starting at base ends, and so settles, 110 minutes after base; a
        // basketball game 150 minutes after.
        return game.startAt + (isFootball(game) ? 110 : 150) * 60000L;
    }

    private boolean finished(Game game) {
        return System.currentTimeMillis() >= end(game);
    }

    private Game game(String number) {
        Game game = games.get(number);
        if (game == null) {
            // An unknown number fails the call with a message instead of answering.
            throw new StubServer.Failed("没有这场比赛");
        }
        return game;
    }

    private int groupId(Game game) {
        for (int i = 0; i < groups.size(); i++) {
            String[] group = groups.get(i);
            // The type is not compared, so a group keeps the type of its first game.
            if (group[0].equals(game.code) && group[1].equals(game.group)) {
                return i + 1;
            }
        }
        // A new group is appended; its id is the new size, i.e. its index plus 1.
        groups.add(new String[]{game.code, game.group, String.valueOf(game.type)});
        return groups.size();
    }

    private List<Game> groupGames(int groupId) {
        List<Game> list = new ArrayList<>();
        for (Game game : games.values()) {
            if (game.groupId == groupId) {
                list.add(game);
            }
        }
        return list;
    }

    private List<Game> roundGames(String code, String round) {
        List<Game> list = new ArrayList<>();
        for (Game game : games.values()) {
            if (game.code.equals(code) && game.group.equals(round)) {
                list.add(game);
            }
        }
        return list;
    }

    private BallGameInfo info(Game game, StubServer.Call call) {
        BallGameInfo info = new BallGameInfo();
        // Whole seconds to the start, cut toward zero; negative once started.
        int seconds = (int) ((game.startAt - System.currentTimeMillis()) / 1000);
        info.BetSealCountdownSeconds = Math.max(seconds, 0);
        // 0 before the start, 1 from the start on, finished games included.
        info.Status = seconds > 0 ? 0 : 1;
        info.IsHot = game.hot;
        info.Title = CODE_NAMES.getOrDefault(game.code, game.code) + " " + game.group;
        // Scores stay at their defaults until the game has finished.
        if (finished(game)) {
            info.HometeamScore = game.score[0];
            info.GuestteamScore = game.score[1];
        }
        info.StartTime = minutes(game.startAt);
        info.EndTime = minutes(end(game));
        info.LotteryNumber = game.number;
        info.ShowNumber = game.showNumber;
        info.SeasonType = game.group;
        info.HometeamId = game.home;
        info.GuestteamId = game.guest;
        info.HometeamName = teamNames.get(game.home);
        info.GuestteamName = teamNames.get(game.guest);
        info.HomeFlagUrl = server.image();
        info.GuestFlagUrl = server.image();
        info.HomeSpecial = game.homeSpecial;
        info.GuestSpecial = game.guestSpecial;
        info.IsOvertime = game.overtime;
        int[] open = new int[6];
        int[] taken = new int[6];
        List<StubServer.User> players = new ArrayList<>();
        for (Entry entry : entries) {
            if (!entry.number.equals(game.number)) {
                continue;
            }
            for (int bit = 0; bit < 6; bit++) {
                // An entry covering several bits adds its whole money to each of them, but is
                // counted once in OpenAmount or WagerAmount.
                if ((entry.bits & 1 << bit) != 0) {
                    (entry.quote ? open : taken)[bit] += entry.money;
                }
            }
            if (entry.quote) {
                info.OpenAmount += entry.money;
            } else {
                info.WagerAmount += entry.money;
            }
            if (entry.user != null && !players.contains(entry.user)) {
                players.add(entry.user);
            }
        }
        for (int bit = 0; bit < 6; bit++) {
            // What is matched per type: e.g. 300 open and 100 taken on home gives 100.
            info.DealAmount += Math.min(open[bit], taken[bit]);
        }
        // Seeded entries have no user, so only signed-in players are added to the seeded count.
        info.Participation = game.people + players.size();
        info.Attend = call.user != null && players.contains(call.user);
        info.AttendList = attendees(game.number, call.intParam("roomId", 0));
        return info;
    }

    /**
     * The codes this class answers for; Title shows the name, or the code itself if it is missing
     * here.
     */
    private static final Map<String, String> CODE_NAMES = new LinkedHashMap<>();

    static {
        CODE_NAMES.put("zc", "中超");
        CODE_NAMES.put("yc", "英超");
        CODE_NAMES.put("ogb", "欧冠杯");
        CODE_NAMES.put("nba", "NBA");
        CODE_NAMES.put("cba", "CBA");
    }

    /** Games of the code not yet finished, soonest first, paged after lastLotteryNumber. */
    private Object schedule(StubServer.Call call) {
        // Settles first so that the bean counts shown alongside are current.
        settle();
        List<Game> list = new ArrayList<>();
        for (Game game : games.values()) {
            if (game.code.equals(call.param("code")) && !finished(game)) {
                list.add(game);
            }
        }
        // Soonest first; finishedList sorts by negated start for latest first.
        list.sort(Comparator.comparingLong(g -> g.startAt));
        return page(list, call);
    }

    /** Finished games of the code, latest first, paged after lastLotteryNumber. */
    private Object finishedList(StubServer.Call call) {
        settle();
        List<Game> list = new ArrayList<>();
        for (Game game : games.values()) {
            if (game.code.equals(call.param("code")) && finished(game)) {
                list.add(game);
            }
        }
        list.sort(Comparator.comparingLong(g -> -g.startAt));
        return page(list, call);
    }

    private List<BallGameInfo> page(List<Game> list, StubServer.Call call) {
        String last = call.param("lastLotteryNumber");
        // Without lastLotteryNumber the page starts at the first game.
        boolean after = last.isEmpty();
        List<BallGameInfo> page = new ArrayList<>();
        for (Game game : list) {
            if (after && page.size() < call.intParam("pagecount", 20)) {
                page.add(info(game, call));
            }
            // The flag turns on after the game named by lastLotteryNumber, so that game itself is
            // not repeated; an unknown number gives an empty page.
            after |= game.number.equals(last);
        }
        return page;
    }

    private List<ScheduleListBean> schedules(List<Game> list) {
        List<ScheduleListBean> beans = new ArrayList<>();
        for (Game game : list) {
            ScheduleListBean bean = new ScheduleListBean();
            // Drops the year, leaving "MM-dd HH:mm".
            bean.StartTime = minutes(game.startAt).substring(5);
            bean.HometeamName = teamNames.get(game.home);
            bean.GuestteamName = teamNames.get(game.guest);
            bean.HomeFlagUrl = server.image();
            bean.GuestFlagUrl = server.image();
            if (finished(game)) {
                bean.HometeamScore = String.valueOf(game.score[0]);
                bean.GuestteamScore = String.valueOf(game.score[1]);
            }
            beans.add(bean);
        }
        return beans;
    }

    /** The seeded companies' odds of one page: 1 win/draw/lose, 2 handicap, 3 goals. */
    private Object odds(StubServer.Call call) {
        Game game = game(call.param("lotteryNumber"));
        int type = call.intParam("type", 1);
        boolean football = isFootball(game);
        // A lean of 0 to 4 from the team ids: home 3, guest 4 gives 15 % 5 = 0; reference uses the
        // same formula.
        int lean = (game.home + game.guest * 3) % 5;
        List<RespFootballRate.Bean> list = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            RespFootballRate.Bean bean = new RespFootballRate.Bean();
            bean.Source = sources.get(i);
            if (type == 1) {
                // Win/draw/lose odds in hundredths; basketball has no draw, so its middle value is
                // 0.
                bean.InitialScore1 = 150 + lean * 20 + i * 5;
                bean.InitialScore2 = football ? 320 + i * 10 : 0;
                bean.InitialScore3 = 450 - lean * 40 - i * 5;
            } else {
                bean.InitialScore1 = 90 + i * 2;
                // The line in hundredths: handicap (type 2) 100 or 500, totals 200 or 21000.
                bean.InitialScore2 = (type == 2 ? (football ? 1 : 5) : (football ? 2 : 210)) * 100;
                bean.InitialScore3 = 95 - i * 2;
            }
            // Shifts live odds by -5, 0 or +5: i 1, type 1, lean 0 gives (2 % 3 - 1) * 5 = 5,
            // moving the first value up and the third down.
            int drift = ((i + type + lean) % 3 - 1) * 5;
            bean.RealTimeScore1 = bean.InitialScore1 + drift;
            bean.RealTimeScore2 = bean.InitialScore2;
            bean.RealTimeScore3 = bean.InitialScore3 - drift;
            list.add(bean);
        }
        return list;
    }

    // ---- history and tables

    /** Up to ten finished games of the team (against the other team when given), latest first. */
    private TeamHistoryInfo history(int team, int other, boolean football) {
        List<Game> list = new ArrayList<>();
        for (Game game : games.values()) {
            boolean plays = game.home == team || game.guest == team;
            boolean against = other == 0 || game.home == other || game.guest == other;
            // Only games of the asked sport count, so a team's football and basketball games never
            // mix.
            if (plays && against && finished(game) && isFootball(game) == football) {
                list.add(game);
            }
        }
        list.sort(Comparator.comparingLong(g -> -g.startAt));
        TeamHistoryInfo info = new TeamHistoryInfo();
        info.List = new ArrayList<>();
        int won = 0;
        int drawn = 0;
        for (Game game : list.subList(0, Math.min(10, list.size()))) {
            TeamHistoryInfo.ListBean bean = new TeamHistoryInfo.ListBean();
            bean.Date = minutes(game.startAt).substring(0, 10);
            bean.HometeamId = game.home;
            bean.GuestteamId = game.guest;
            bean.HometeamName = teamNames.get(game.home);
            bean.GuestteamName = teamNames.get(game.guest);
            bean.HometeamScore = game.score[0];
            bean.GuestteamScore = game.score[1];
            // 1 home win, 2 guest win, 0 draw.
            bean.WinState = game.score[0] > game.score[1] ? 1 : game.score[0] < game.score[1] ? 2 : 0;
            bean.WinTeamId = bean.WinState == 1 ? game.home : bean.WinState == 2 ? game.guest : 0;
            bean.IsOvertime = game.overtime;
            bean.HomeSpecial = game.homeSpecial;
            bean.GuestSpecial = game.guestSpecial;
            bean.SeasonType = game.group;
            bean.HomeFlagUrl = server.image();
            bean.GuestFlagUrl = server.image();
            info.List.add(bean);
            won += bean.WinTeamId == team ? 1 : 0;
            drawn += bean.WinState == 0 ? 1 : 0;
        }
        // Draws are counted separately, so losses are the rest; for basketball draws are left out
        // of the record text.
        int lost = info.List.size() - won - drawn;
        String record = football ? won + "胜" + drawn + "平" + lost + "负" : won + "胜" + lost + "负";
        // E.g. 3 wins, 1 draw, 1 loss over five football games gives "<team>近5场 3胜1平1负".
        info.Title = other == 0 ? teamNames.get(team) + "近" + info.List.size() + "场 " + record
                : "近" + info.List.size() + "场交锋，" + teamNames.get(team) + record;
        return info;
    }

    /** League or group table over the finished ones of the games: 3 points a win, 1 a draw. */
    private List<RespFootballRaceScore.Bean> table(List<Game> list) {
        Map<Integer, RespFootballRaceScore.Bean> rows = new LinkedHashMap<>();
        for (Game game : list) {
            // A row is made for every team in the list, so teams without a finished game appear
            // with zeros.
            for (int team : new int[]{game.home, game.guest}) {
                if (!rows.containsKey(team)) {
                    RespFootballRaceScore.Bean bean = new RespFootballRaceScore.Bean();
                    bean.TeamName = teamNames.get(team);
                    bean.TeamFlagUrl = server.image();
                    rows.put(team, bean);
                }
            }
            if (!finished(game)) {
                continue;
            }
            for (int side = 0; side < 2; side++) {
                RespFootballRaceScore.Bean bean = rows.get(side == 0 ? game.home : game.guest);
                int own = game.score[side];
                int against = game.score[1 - side];
                bean.MatchCount++;
                bean.WinCount += own > against ? 1 : 0;
                bean.DrawCount += own == against ? 1 : 0;
                bean.LoseCount += own < against ? 1 : 0;
                bean.GetScore += own;
                bean.LoseScore += against;
            }
        }
        List<RespFootballRaceScore.Bean> table = new ArrayList<>(rows.values());
        for (RespFootballRaceScore.Bean bean : table) {
            // E.g. 2 wins and 1 draw give 7 points.
            bean.Score = bean.WinCount * 3 + bean.DrawCount;
            bean.NetScore = bean.GetScore - bean.LoseScore;
        }
        // Points, then goal difference, then goals scored; List.sort is stable, so full ties keep
        // the order the teams first appeared in.
        table.sort(Comparator.comparingInt((RespFootballRaceScore.Bean b) -> -b.Score)
                .thenComparingInt(b -> -b.NetScore).thenComparingInt(b -> -b.GetScore));
        for (int i = 0; i < table.size(); i++) {
            table.get(i).Ranking = i + 1;
        }
        return table;
    }

    /** One conference's standings over the code's finished games. */
    private ArrayList<RespBasketRanking.RankingBean> conference(String code, int location) {
        Map<Integer, RespBasketRanking.RankingBean> rows = new LinkedHashMap<>();
        Map<Integer, Integer> pointsFor = new LinkedHashMap<>();
        Map<Integer, Integer> pointsAgainst = new LinkedHashMap<>();
        Map<Integer, List<Boolean>> results = new LinkedHashMap<>();
        List<Game> list = new ArrayList<>();
        for (Game game : games.values()) {
            if (game.code.equals(code) && finished(game)) {
                list.add(game);
            }
        }
        // Oldest first, so the streak and last-ten form below follow the games in order.
        list.sort(Comparator.comparingLong(g -> g.startAt));
        for (Map.Entry<Integer, Integer> team : conferences.entrySet()) {
            // Only teams of this conference with at least one finished game of the code get a row.
            if (team.getValue() != location || list.stream().noneMatch(g -> g.home == team.getKey() || g.guest == team.getKey())) {
                continue;
            }
            RespBasketRanking.RankingBean bean = new RespBasketRanking.RankingBean();
            bean.TeamId = team.getKey();
            bean.TeamName = teamNames.get(team.getKey());
            bean.LocationId = location;
            bean.LocationName = location == 1 ? "东部" : "西部";
            bean.LocationScoreList = new ArrayList<>();
            // Index 0 is east and index 1 west, so a conference value minus 1 picks the row.
            for (int l = 1; l <= 2; l++) {
                RespBasketRanking.LocationScore score = new RespBasketRanking.LocationScore();
                score.LocationName = l == 1 ? "东部" : "西部";
                score.IsMyLocation = l == location;
                bean.LocationScoreList.add(score);
            }
            rows.put(team.getKey(), bean);
            pointsFor.put(team.getKey(), 0);
            pointsAgainst.put(team.getKey(), 0);
            results.put(team.getKey(), new ArrayList<>());
        }
        for (Game game : list) {
            for (int side = 0; side < 2; side++) {
                int team = side == 0 ? game.home : game.guest;
                RespBasketRanking.RankingBean bean = rows.get(team);
                // The opponent from the other conference has no row here and is skipped.
                if (bean == null) {
                    continue;
                }
                // A tie counts as a loss for both sides.
                boolean won = game.score[side] > game.score[1 - side];
                bean.WinCount += won ? 1 : 0;
                bean.LoseCount += won ? 0 : 1;
                if (side == 0) {
                    bean.HomeWinCount += won ? 1 : 0;
                    bean.HomeLoseCount += won ? 0 : 1;
                } else {
                    bean.GuestWinCount += won ? 1 : 0;
                    bean.GuestLoseCount += won ? 0 : 1;
                }
                RespBasketRanking.LocationScore against = bean.LocationScoreList.get(conferences.get(side == 0 ? game.guest : game.home) - 1);
                against.LocationWinCount += won ? 1 : 0;
                against.LocationLoseCount += won ? 0 : 1;
                // Positive for a run of wins, negative for losses: W, W, L gives 1, 2, -1.
                bean.ContinueWinCount = won ? Math.max(bean.ContinueWinCount, 0) + 1 : Math.min(bean.ContinueWinCount, 0) - 1;
                results.get(team).add(won);
                pointsFor.merge(team, game.score[side], Integer::sum);
                pointsAgainst.merge(team, game.score[1 - side], Integer::sum);
            }
        }
        ArrayList<RespBasketRanking.RankingBean> standings = new ArrayList<>(rows.values());
        for (RespBasketRanking.RankingBean bean : standings) {
            // At least 1, so a team with no counted games divides by 1.
            int played = Math.max(bean.WinCount + bean.LoseCount, 1);
            // Two decimals: 7 of 9 gives 77.78, rounded to 78, then 0.78.
            bean.WinRate = Math.round(bean.WinCount * 100f / played) / 100f;
            bean.WinScoreAvg = pointsFor.get(bean.TeamId) / (float) played;
            bean.LoseScoreAvg = pointsAgainst.get(bean.TeamId) / (float) played;
            List<Boolean> form = results.get(bean.TeamId);
            for (boolean won : form.subList(Math.max(0, form.size() - 10), form.size())) {
                bean.Near10WinCount += won ? 1 : 0;
                bean.Near10LoseCount += won ? 0 : 1;
            }
        }
        standings.sort(Comparator.comparingDouble((RespBasketRanking.RankingBean b) -> -b.WinRate)
                .thenComparingInt(b -> -b.WinCount));
        for (int i = 0; i < standings.size(); i++) {
            RespBasketRanking.RankingBean bean = standings.get(i);
            RespBasketRanking.RankingBean leader = standings.get(0);
            bean.Ranking = i + 1;
            // Games behind the leader: leader 10-2, team 8-4 gives (2 + 2) / 2 = 2.
            bean.Victories = (leader.WinCount - bean.WinCount + bean.LoseCount - leader.LoseCount) / 2f;
        }
        return standings;
    }

    // ---- the market

    /** The official multiple of a betting type. */
    private int reference(Game game, int bit) {
        int lean = (game.home + game.guest * 3) % 5;
        // Bit 5 home 175 + 5 * lean, bit 4 guest 205 - 5 * lean, bit 1 big 190, any other bit 185;
        // lean 2 gives home 185, guest 195.
        return bit == 5 ? 175 + lean * 5 : bit == 4 ? 205 - lean * 5 : bit == 1 ? 190 : 185;
    }

    /**
     * Seeded entries get no user, so they neither show as attendees nor are paid when settled.
     */
    private void seedEntries(Game game, List<int[]> list, boolean quote) {
        if (list == null) {
            return;
        }
        for (int[] item : list) {
            Entry entry = new Entry();
            // Consumes ids in seed order, before any placed entry.
            entry.id = nextId++;
            entry.code = game.code;
            entry.number = game.number;
            entry.quote = quote;
            entry.bits = item[0];
            entry.money = item[2];
            entry.stake = item[2];
            // An hour before base, so placed entries sort after them.
            entry.time = base - 3600000L;
            for (int bit = 0; bit < 6; bit++) {
                // The seed gives one multiple, used for every bit.
                entry.multiples[bit] = item[1];
                entry.scores[bit] = bit >= 4 ? (isFootball(game) ? 1 : 5) : (isFootball(game) ? 2 : 210);
            }
            entries.add(entry);
        }
    }

    /** Opens a market or takes a bet for the caller: spends the stake from the user's beans. */
    private Object place(StubServer.Call call, boolean quote) {
        settle();
        Game game = game(call.param("LotteryNumber"));
        // Entries close once the game has started, sealed as record status 3.
        if (game.startAt <= System.currentTimeMillis()) {
            throw new StubServer.Failed("已封盘");
        }
        Entry entry = new Entry();
        entry.user = call.user;
        entry.code = game.code;
        entry.number = game.number;
        entry.quote = quote;
        entry.bits = call.intParam("BettingType", 0);
        entry.money = call.intParam(quote ? "QuoteMoney" : "BettingMoney", 0);
        entry.roomId = call.intParam("RoomId", 0);
        int highest = 0;
        for (int bit = 0; bit < 6; bit++) {
            if ((entry.bits & 1 << bit) != 0) {
                // A market sends a multiple per type, a bet one Multiples for all its bits.
                entry.multiples[bit] = quote ? call.intParam(MULTIPLE_PARAMS[bit], 0) : call.intParam("Multiples", 0);
                entry.scores[bit] = quote ? call.intParam(bit >= 4 ? "HomeOrGuestScore" : "BigOrSmallScore", 0)
                        : call.intParam("Score", 0);
                highest = Math.max(highest, entry.multiples[bit]);
            }
        }
        // Checked after parsing: bits must be 1 to 63, i.e. at least one of the six types.
        if (entry.bits <= 0 || entry.bits >= 64 || entry.money <= 0) {
            throw new StubServer.Failed("请选择投注内容和金额");
        }
        // A market holds its amount at its highest multiple, as the bet panel shows it.
        entry.stake = quote ? Math.round(entry.money * highest / 100f) : entry.money;
        if (entry.stake > call.user.account.BounsMoney) {
            throw new StubServer.Failed("猜豆不足");
        }
        call.user.account.BounsMoney -= entry.stake;
        entry.id = nextId++;
        // Kept at least one second after the previous entry, so second-precision time strings stay
        // distinct and lotteryTime paging does not skip entries.
        entry.time = Math.max(System.currentTimeMillis(), entries.isEmpty() ? 0 : entries.get(entries.size() - 1).time + 1000);
        entries.add(entry);
        return record(entry);
    }

    private List<RespQuotationList.QuoteListBean> summary(Game game, boolean quote) {
        List<RespQuotationList.QuoteListBean> list = new ArrayList<>();
        // Home, guest, big, small; double and single entries never appear in the summary.
        for (int bit : new int[]{5, 4, 1, 0}) {
            RespQuotationList.QuoteListBean bean = new RespQuotationList.QuoteListBean();
            bean.BettingType = TYPES[bit];
            bean.DetailsList = new ArrayList<>();
            Map<String, RespQuotationList.DetailBean> details = new LinkedHashMap<>();
            for (Entry entry : entries) {
                if (entry.number.equals(game.number) && entry.quote == quote
                        && (entry.bits & 1 << bit) != 0 && !entry.settled && !entry.paused) {
                    String key = entry.multiples[bit] + "/" + entry.scores[bit];
                    RespQuotationList.DetailBean detail = details.get(key);
                    if (detail == null) {
                        detail = new RespQuotationList.DetailBean();
                        detail.Multiple = entry.multiples[bit];
                        detail.Score = String.valueOf(entry.scores[bit]);
                        details.put(key, detail);
                        bean.DetailsList.add(detail);
                    }
                    detail.Money += entry.money;
                    bean.ReferenceMoney += entry.money;
                }
            }
            // The largest amount first.
            bean.DetailsList.sort(Comparator.comparingInt(d -> -d.Money));
            bean.ReferenceMultiple = reference(game, bit);
            bean.ReferenceScore = String.valueOf(bit >= 4 ? (isFootball(game) ? 1 : 5) : (isFootball(game) ? 2 : 210));
            list.add(bean);
        }
        return list;
    }

    /** Members of the room (every player when roomId is 0) who opened or bet on the game, latest first. */
    private List<RoomMember> attendees(String number, int roomId) {
        List<RoomMember> members = new ArrayList<>();
        List<StubServer.User> seen = new ArrayList<>();
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            if (entry.user != null && entry.number.equals(number) && (roomId == 0 || entry.roomId == roomId)
                    && !seen.contains(entry.user)) {
                seen.add(entry.user);
                RoomMember member = new RoomMember();
                member.HeadUrl = server.image();
                member.Time = time(entry.time);
                members.add(member);
            }
        }
        return members;
    }

    /** Settles the entries of finished games: a won bet pays stake times multiple, a push its stake. */
    private void settle() {
        for (Entry entry : entries) {
            Game game = games.get(entry.number);
            // Each entry settles once, the first time a call finds its game finished.
            if (entry.settled || !finished(game)) {
                continue;
            }
            entry.settled = true;
            // A market gets its stake back, so its win is 0.
            int paid = entry.stake;
            if (!entry.quote) {
                // Only the lowest set bit of a bet decides it.
                int bit = Integer.numberOfTrailingZeros(entry.bits);
                // Handicap bits compare home minus guest minus the line; the other bits compare
                // the total with the line.
                int margin = bit >= 4 ? game.score[0] - game.score[1] - entry.scores[bit]
                        : game.score[0] + game.score[1] - entry.scores[bit];
                // Home and big win on a positive margin; every other bit wins on a negative one.
                int outcome = bit == 5 || bit == 1 ? Integer.signum(margin) : -Integer.signum(margin);
                paid = outcome > 0 ? Math.round(entry.money * entry.multiples[bit] / 100f) : outcome == 0 ? entry.money : 0;
            }
            entry.win = paid - entry.stake;
            // Only signed-in users are credited.
            if (entry.user != null) {
                entry.user.account.BounsMoney += paid;
            }
        }
    }

    private RespBetRecord.Bean record(Entry entry) {
        Game game = games.get(entry.number);
        RespBetRecord.Bean bean = new RespBetRecord.Bean();
        bean.Id = entry.id;
        bean.LotteryNumber = entry.number;
        bean.ShowNumber = game.showNumber;
        bean.LotteryTime = time(entry.time);
        StringBuilder type = new StringBuilder();
        // Types run from bit 5 down: bits 33 at 185 and 190 read "主胜1.85 小1.90".
        for (int bit = 5; bit >= 0; bit--) {
            if ((entry.bits & 1 << bit) != 0) {
                type.append(type.length() == 0 ? "" : " ").append(LABELS[bit])
                        .append(entry.multiples[bit] / 100).append('.').append(String.format("%02d", entry.multiples[bit] % 100));
            }
        }
        bean.BettingType = type.toString();
        bean.Money = entry.money;
        // Markets have no matched amount here, bets are matched in full.
        bean.DealMoney = entry.quote ? 0 : entry.money;
        bean.WinMoney = entry.win;
        bean.RoomId = entry.roomId;
        bean.Remark = teamNames.get(game.home) + " VS " + teamNames.get(game.guest);
        // 5 settled, 3 started, 2 paused, 1 open, checked in that order.
        bean.Status = entry.settled ? 5 : game.startAt <= System.currentTimeMillis() ? 3 : entry.paused ? 2 : 1;
        return bean;
    }

    private static String minutes(long millis) {
        // Fixed-width pattern in the default time zone; a new formatter is made for each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
