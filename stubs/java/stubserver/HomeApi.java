/*
 * Stand-in server, home area: sign-in and registration (with a stand-in for the SMS gateway: no
 * message can be sent here, so the code "sent" to a phone is its last six digits), the server-built
 * home panels and their content, notices, the guess switch, my games, the daily check-in, and
 * rooms with their members. Rooms, members, games and check-ins are kept in memory, per user
 * where they are the user's, so what one call changes the next call shows.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanolio.weicai.model.ActionBean;
import com.quanolio.weicai.model.GameBean;
import com.quanolio.weicai.model.HomeItem;
import com.quanolio.weicai.model.HouseInfo;
import com.quanolio.weicai.model.LoginInfo;
import com.quanolio.weicai.model.RespCheckin;
import com.quanolio.weicai.model.RespCheckinHistory;
import com.quanolio.weicai.model.RespGameData;
import com.quanolio.weicai.model.RespHomeMsg;
import com.quanolio.weicai.model.RespPhoneCheck;
import com.quanolio.weicai.model.RespRegister;
import com.quanolio.weicai.model.RespRoomMember;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * When it registers, the class copies the seed into in-memory maps: games by code, people by id,
 * and rooms, with each seeded member's join time taken from the room's creation date. It then adds
 * the sign-in, home, check-in and room routes, which all work on these shared maps. Register only
 * succeeds after SendRegistVerifyCode has stored an action code for that phone, and a new user's
 * id is one above the highest existing id, starting at 1001. A check-in streak drops to zero once
 * the last check-in is older than yesterday. Room lists page newest first by creation time and
 * members by join time, and stamp keeps new times distinct so they can serve as paging cursors.
 */
class HomeApi implements StubServer.Api {

    /** The "home" part of seed.json. */
    static class Seed {
        String version;
        boolean guessOpen;
        List<Game> games;
        List<Group> categories;
        List<String> myGames;
        List<Group> index;
        JsonObject layout;
        List<RespHomeMsg.Bean> notices;
        List<Integer> checkinBonus;
        int checkinExtra;
        List<Person> people;
        List<SeedRoom> rooms;
    }

    static class Game {
        String Code;
        String Title;
        ActionBean Action;
    }

    /** A named list of games: a category of the game picker or a home panel's content. */
    static class Group {
        String PanelCode;
        String Title;
        List<String> Codes;
    }

    /** Someone in the rooms who is not a user of this stand-in. */
    static class Person {
        int id;
        String name;
    }

    static class SeedRoom {
        int RoomId;
        String RoomName;
        int owner;
        String password;
        boolean showInfo;
        String CreateTime;
        int QuoteCount;
        int UndertakeCount;
        int DealCount;
        List<Integer> members;
        List<Integer> online;
    }

    static class Room {
        int id;
        String name;
        int owner;
        String password;
        boolean showInfo;
        String createTime;
        int quotes;
        int undertakes;
        int deals;
        boolean disbanded;
        /** The owner removed the disbanded room from the rooms they created. */
        boolean deletedByOwner;
        /** Account id to the time they joined. */
        final Map<Integer, String> members = new LinkedHashMap<>();
        final Set<Integer> blocked = new HashSet<>();
        final Set<Integer> kicked = new HashSet<>();
    }

    static class Checkin {
        LocalDate last;
        int streak;
    }

    private StubServer server;
    private Seed seed;
    private final Map<String, Game> games = new LinkedHashMap<>();
    private final TreeMap<Integer, Room> rooms = new TreeMap<>();
    /** Account id to the room they are in. */
    private final Map<Integer, Integer> currentRoom = new HashMap<>();
    /** Account id to the other users' rooms they have joined. */
    private final Map<Integer, Set<Integer>> joined = new HashMap<>();
    private final Map<Integer, String> people = new HashMap<>();
    private final Map<String, List<String>> myGames = new HashMap<>();
    private final Map<String, Checkin> checkins = new HashMap<>();
    /** Phone to the action code and the SMS code of its registration. */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private long lastStamp;

    @Override
    public void register(final StubServer server) {
        this.server = server;
        seed = server.seed("home", Seed.class);
        for (Game game : seed.games) {
            games.put(game.Code, game);
        }
        for (Person person : seed.people) {
            people.put(person.id, person.name);
        }
        for (SeedRoom s : seed.rooms) {
            Room room = new Room();
            room.id = s.RoomId;
            room.name = s.RoomName;
            room.owner = s.owner;
            room.password = s.password;
            room.showInfo = s.showInfo;
            room.createTime = s.CreateTime;
            room.quotes = s.QuoteCount;
            room.undertakes = s.UndertakeCount;
            room.deals = s.DealCount;
            room.members.put(s.owner, s.CreateTime);
            for (int i = 0; i < s.members.size(); i++) {
                int member = s.members.get(i);
                room.members.put(member, s.CreateTime.substring(0, 11) + String.format("1%d:30:00", i));
                joined(member).add(room.id);
            }
            for (int member : s.online) {
                currentRoom.put(member, room.id);
            }
            rooms.put(room.id, room);
        }

        registerAccount();
        registerHome();
        registerCheckin();
        registerRooms();
    }

    // ---- sign-in and registration

    private void registerAccount() {
        server.route("Account/Login", call -> {
            StubServer.User user = server.userByPhone(call.param("phone"));
            if (user == null || !user.password.equals(call.param("password"))) {
                throw new StubServer.Failed("手机号或密码错误");
            }
            LoginInfo.DataBean data = new LoginInfo.DataBean();
            data.UserUUID = server.newToken(user);
            data.PusherUUID = user.id;
            data.LastJoinTime = StubServer.now();
            data.ServerId = 1;
            // The name may be changed once: true while it still may.
            data.UserNameIsModify = !user.userNameModified;
            return data;
        });
        server.route("Account/CheckPhone", call -> {
            RespPhoneCheck.Bean data = new RespPhoneCheck.Bean();
            data.IsRegisted = server.userByPhone(phone(call)) != null;
            return data;
        });
        server.route("Account/SendRegistVerifyCode", call -> {
            String phone = phone(call);
            if (server.userByPhone(phone) != null) {
                throw new StubServer.Failed("该手机号已注册");
            }
            String actionCode = UUID.randomUUID().toString().replace("-", "");
            String code = phone.substring(phone.length() - 6);
            smsCodes.put(phone, new String[]{actionCode, code});
            System.out.println("stand-in SMS to " + phone + ": " + code);
            return actionCode;
        });
        server.route("Account/Register", call -> {
            String phone = call.param("Phone");
            if (server.userByPhone(phone) != null) {
                throw new StubServer.Failed("该手机号已注册");
            }
            String[] sent = smsCodes.get(phone);
            if (sent == null || !sent[0].equals(call.param("Actioncode"))) {
                throw new StubServer.Failed("请先获取验证码");
            }
            if (!sent[1].equals(call.param("Verifycode"))) {
                throw new StubServer.Failed("验证码错误");
            }
            if (call.param("password").isEmpty() || call.param("password").equals(md5(""))) {
                throw new StubServer.Failed("请设置登录密码");
            }
            smsCodes.remove(phone);
            StubServer.User user = new StubServer.User();
            int id = 1000;
            for (StubServer.User other : server.users) {
                id = Math.max(id, Integer.parseInt(other.id));
            }
            user.id = String.valueOf(id + 1);
            user.phone = phone;
            user.password = call.param("password");
            user.account.AccountName = "彩友" + phone.substring(phone.length() - 4);
            user.account.Phone = phone;
            user.account.Sex = "";
            user.account.Birth = "";
            user.account.AccountLevelName = "VIP0";
            server.users.add(user);
            RespRegister.DataBean data = new RespRegister.DataBean();
            data.UserUUID = server.newToken(user);
            data.PusherUUID = user.id;
            data.LastJoinTime = StubServer.now();
            data.ServerId = 1;
            return data;
        });
    }

    private static String phone(StubServer.Call call) {
        String phone = call.param("phone").trim();
        if (!phone.matches("1\\d{10}")) {
            throw new StubServer.Failed("请输入正确的手机号");
        }
        return phone;
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    // ---- home panels, notices, the guess switch and my games

    private void registerHome() {
        server.route("Layout/GetViewLayout", call -> {
            call.version(seed.version);
            JsonObject group = new JsonObject();
            group.addProperty("Type", "default");
            JsonArray layouts = new JsonArray();
            layouts.add(seed.layout);
            group.add("Layout_List", layouts);
            JsonArray groups = new JsonArray();
            groups.add(group);
            JsonObject data = new JsonObject();
            data.addProperty("App_Version", 1);
            data.addProperty("layout_Version", seed.version);
            data.add("LayoutGroup_List", groups);
            return data;
        });
        server.route("Content/GetIndexContent", call -> {
            call.version(seed.version);
            List<HomeItem> items = new ArrayList<>();
            for (Group panel : seed.index) {
                HomeItem item = new HomeItem();
                item.PanelCode = panel.PanelCode;
                item.Title = panel.Title;
                item.IconUrl = server.image();
                item.ContentItemList = games(panel.Codes);
                items.add(item);
            }
            return items;
        });
        server.route("Content/GetNoticeContent", call -> seed.notices);
        server.route("FunctionSwitch/GuessIsClose", call -> seed.guessOpen);
        server.userRoute("Account/GetMyGame", call -> games(myGames(call.user)));
        server.userRoute("Account/GetMyGameWithAllGameList", call -> {
            RespGameData.Bean data = new RespGameData.Bean();
            data.AllGames = new ArrayList<>();
            for (Group category : seed.categories) {
                HomeItem item = new HomeItem();
                item.Title = category.Title;
                item.ContentItemList = games(category.Codes);
                data.AllGames.add(item);
            }
            data.MyGames = games(myGames(call.user));
            return data;
        });
        server.userRoute("Account/SaveMyGame", call -> {
            List<String> codes = new ArrayList<>();
            for (String code : call.param("gameCodes").split(",")) {
                if (code.isEmpty() || codes.contains(code)) {
                    continue;
                }
                if (!games.containsKey(code)) {
                    throw new StubServer.Failed("没有这个游戏：" + code);
                }
                codes.add(code);
            }
            myGames.put(call.user.id, codes);
            return null;
        });
    }

    private List<String> myGames(StubServer.User user) {
        List<String> codes = myGames.get(user.id);
        if (codes == null) {
            codes = new ArrayList<>(seed.myGames);
            myGames.put(user.id, codes);
        }
        return codes;
    }

    private List<GameBean> games(List<String> codes) {
        List<GameBean> list = new ArrayList<>();
        for (String code : codes) {
            Game game = games.get(code);
            GameBean bean = new GameBean();
            bean.Code = game.Code;
            bean.Title = game.Title;
            bean.Action = game.Action;
            bean.IconUrl = server.image();
            list.add(bean);
        }
        return list;
    }

    // ---- daily check-in: a 7-day row of rewards, then the extra reward every further day

    private void registerCheckin() {
        server.userRoute("Account/IsCheckin", call -> !checkin(call.user).last.equals(LocalDate.now()));
        server.userRoute("Account/GetCheckinList", call -> {
            Checkin checkin = checkin(call.user);
            int streak = streak(checkin);
            RespCheckinHistory.Data data = new RespCheckinHistory.Data();
            data.TotalCount = streak;
            data.CheckInDays = new ArrayList<>();
            for (int i = 0; i < seed.checkinBonus.size(); i++) {
                data.CheckInDays.add(day("第" + (i + 1) + "天", seed.checkinBonus.get(i), i < streak));
            }
            data.ExtraCheckInDay = day("连续签到", seed.checkinExtra,
                    streak > seed.checkinBonus.size() && checkin.last.equals(LocalDate.now()));
            return data;
        });
        server.userRoute("Account/Checkin", call -> {
            Checkin checkin = checkin(call.user);
            if (checkin.last.equals(LocalDate.now())) {
                throw new StubServer.Failed("今天已经签到过了");
            }
            int streak = streak(checkin) + 1;
            int bonus = streak <= seed.checkinBonus.size() ? seed.checkinBonus.get(streak - 1) : seed.checkinExtra;
            checkin.last = LocalDate.now();
            checkin.streak = streak;
            call.user.account.BounsMoney += bonus;
            RespCheckin.Bean data = new RespCheckin.Bean();
            data.CheckInDate = checkin.last.toString();
            data.State = 1;
            data.BonusType = 1;
            data.BonusValue = bonus;
            return data;
        });
    }

    private Checkin checkin(StubServer.User user) {
        Checkin checkin = checkins.get(user.id);
        if (checkin == null) {
            checkin = new Checkin();
            checkin.last = LocalDate.MIN;
            checkins.put(user.id, checkin);
        }
        return checkin;
    }

    /** Days in a row up to today, or up to yesterday when today is not checked in yet. */
    private static int streak(Checkin checkin) {
        LocalDate today = LocalDate.now();
        return checkin.last.equals(today) || checkin.last.equals(today.minusDays(1)) ? checkin.streak : 0;
    }

    private static RespCheckinHistory.CheckinBenefitsBean day(String title, int bonus, boolean claimed) {
        RespCheckinHistory.CheckinBenefitsBean day = new RespCheckinHistory.CheckinBenefitsBean();
        day.Title = title;
        day.Description = bonus + "猜豆";
        day.State = claimed ? 1 : 0;
        day.BonusType = 1;
        day.BonusValue = bonus;
        return day;
    }

    // ---- rooms

    private void registerRooms() {
        server.userRoute("Room/GetMyAttendRoom", call -> {
            int me = id(call.user);
            List<Room> list = new ArrayList<>();
            if (call.intParam("type", 1) == 1) {
                for (Room room : rooms.values()) {
                    if (room.owner == me && !room.deletedByOwner) {
                        list.add(room);
                    }
                }
            } else {
                for (int id : joined(me)) {
                    list.add(rooms.get(id));
                }
            }
            list.sort(Comparator.comparing((Room room) -> room.createTime).reversed());
            String lastTime = call.param("lastTime");
            List<HouseInfo> page = new ArrayList<>();
            for (Room room : list) {
                if (page.size() < call.intParam("pageCount", 20)
                        && (lastTime.isEmpty() || room.createTime.compareTo(lastTime) < 0)) {
                    page.add(info(room, me));
                }
            }
            return page;
        });
        server.userRoute("Room/GetRoomById", call -> {
            Room room = rooms.get(call.intParam("roomId", 0));
            return room == null ? null : info(room, id(call.user));
        });
        server.userRoute("Room/CreateRoom", call -> {
            String name = call.param("RoomName").trim();
            if (name.isEmpty()) {
                throw new StubServer.Failed("请输入房间名称");
            }
            Room room = new Room();
            room.id = rooms.isEmpty() ? 100001 : rooms.lastKey() + 1;
            room.name = name;
            room.owner = id(call.user);
            room.password = call.param("RoomPassword").trim();
            room.showInfo = Boolean.parseBoolean(call.param("IsShowAccountInfo"));
            room.createTime = stamp();
            room.members.put(room.owner, room.createTime);
            rooms.put(room.id, room);
            return null;
        });
        server.userRoute("Room/ModifyRoom", call -> {
            Room room = ownRoom(call, "RoomId");
            String name = call.param("RoomName").trim();
            if (name.isEmpty()) {
                throw new StubServer.Failed("请输入房间名称");
            }
            room.name = name;
            room.password = call.param("RoomPassword").trim();
            room.showInfo = Boolean.parseBoolean(call.param("IsShowAccountInfo"));
            return null;
        });
        server.userRoute("Room/DisbandRoom", call -> {
            ownRoom(call, "RoomId").disbanded = true;
            return null;
        });
        server.userRoute("Room/DeleteRoom", call -> {
            int me = id(call.user);
            int id = call.intParam("RoomId", 0);
            if (id == -1) {
                joined(me).clear();
                return null;
            }
            Room room = rooms.get(id);
            if (room != null && room.owner == me) {
                if (!room.disbanded) {
                    throw new StubServer.Failed("请先解散房间");
                }
                room.deletedByOwner = true;
            }
            joined(me).remove(id);
            return null;
        });
        server.userRoute("Room/EnterRoom", call -> {
            int me = id(call.user);
            Room room = room(call.intParam("RoomId", 0));
            if (room.disbanded) {
                throw new StubServer.Failed("房间已解散");
            }
            if (room.blocked.contains(me)) {
                throw new StubServer.Failed("你已被房主拉黑");
            }
            if (room.kicked.contains(me)) {
                throw new StubServer.Failed("你已被踢出该房间");
            }
            if (room.owner != me && !room.password.isEmpty() && !room.password.equals(call.param("password"))) {
                throw new StubServer.Failed("房间密码错误");
            }
            currentRoom.put(me, room.id);
            if (!room.members.containsKey(me)) {
                room.members.put(me, stamp());
            }
            if (room.owner != me) {
                joined(me).add(room.id);
            }
            return room.owner == me;
        });
        server.userRoute("Room/GetRoomEnter", call -> {
            int me = id(call.user);
            Integer in = currentRoom.get(me);
            Room room = in == null ? null : rooms.get(in);
            if (room == null || room.disbanded) {
                return null;
            }
            if (room.blocked.contains(me)) {
                throw new StubServer.Failed("你已被房主拉黑");
            }
            if (room.kicked.contains(me)) {
                throw new StubServer.Failed("你已被房主踢出房间");
            }
            return info(room, me);
        });
        server.userRoute("Room/QuitRoom", call -> {
            int me = id(call.user);
            Integer in = currentRoom.get(me);
            if (in != null && in == call.intParam("RoomId", 0)) {
                currentRoom.remove(me);
            }
            return null;
        });
        server.userRoute("Room/GetRoomAccount", call -> {
            Room room = room(call.intParam("roomId", 0));
            RespRoomMember.Bean data = new RespRoomMember.Bean();
            data.AttendCount = room.members.size();
            data.AttendonlineCount = online(room).size();
            data.List = new ArrayList<>();
            String lastTime = call.param("lastTime");
            for (Map.Entry<Integer, String> member : members(room)) {
                if (data.List.size() < call.intParam("pageCount", 20)
                        && (lastTime.isEmpty() || member.getValue().compareTo(lastTime) > 0)) {
                    RespRoomMember.ListBean bean = new RespRoomMember.ListBean();
                    bean.AccountId = member.getKey();
                    bean.AccountName = name(member.getKey());
                    bean.AccountHead = server.image();
                    bean.VipIcon = server.image();
                    bean.Time = member.getValue();
                    bean.IsEnter = online(room).contains(member.getKey());
                    bean.IsOwner = member.getKey() == room.owner;
                    data.List.add(bean);
                }
            }
            return data;
        });
        server.userRoute("Room/RoomAccountOperation", call -> {
            Room room = ownRoom(call, "roomId");
            int account = call.intParam("accountId", 0);
            if (account == room.owner) {
                throw new StubServer.Failed("不能对房主操作");
            }
            if (!room.members.containsKey(account)) {
                throw new StubServer.Failed("该玩家不在房间中");
            }
            int operation = call.intParam("operationType", 0);
            if (operation == 3) {
                room.blocked.add(account);
            } else if (operation == 4) {
                room.kicked.add(account);
            } else {
                throw new StubServer.Failed("未知操作");
            }
            room.members.remove(account);
            return null;
        });
    }

    private static int id(StubServer.User user) {
        return Integer.parseInt(user.id);
    }

    private Set<Integer> joined(int account) {
        Set<Integer> set = joined.get(account);
        if (set == null) {
            set = new HashSet<>();
            joined.put(account, set);
        }
        return set;
    }

    private Room room(int id) {
        Room room = rooms.get(id);
        if (room == null) {
            throw new StubServer.Failed("房间不存在");
        }
        return room;
    }

    /** A room of the caller's own, for what only its owner may do. */
    private Room ownRoom(StubServer.Call call, String param) {
        Room room = room(call.intParam(param, 0));
        if (room.owner != id(call.user)) {
            throw new StubServer.Failed("只有房主可以操作");
        }
        return room;
    }

    /** Members in the order they joined, the owner first. */
    private static List<Map.Entry<Integer, String>> members(Room room) {
        List<Map.Entry<Integer, String>> list = new ArrayList<>(room.members.entrySet());
        list.sort(Map.Entry.comparingByValue());
        return list;
    }

    private Set<Integer> online(Room room) {
        Set<Integer> online = new HashSet<>();
        if (!room.disbanded) {
            for (Map.Entry<Integer, Integer> entry : currentRoom.entrySet()) {
                if (entry.getValue() == room.id && room.members.containsKey(entry.getKey())) {
                    online.add(entry.getKey());
                }
            }
        }
        return online;
    }

    private String name(int account) {
        for (StubServer.User user : server.users) {
            if (Integer.parseInt(user.id) == account) {
                return user.account.AccountName;
            }
        }
        String name = people.get(account);
        return name == null ? "" : name;
    }

    /**
     * The room as the given user sees it. Status: 1 in the room, 2 may enter, 3 blocked, 4 kicked,
     * 5 disbanded. Only the owner gets the password; others learn that there is one.
     */
    private HouseInfo info(Room room, int viewer) {
        HouseInfo info = new HouseInfo();
        info.RoomId = room.id;
        info.RoomName = room.name;
        info.CreateTime = room.createTime;
        info.OwnerAccountName = name(room.owner);
        info.AttendCount = room.members.size();
        Set<Integer> online = online(room);
        info.AttendonlineCount = online.size();
        info.QuoteCount = room.quotes;
        info.UndertakeCount = room.undertakes;
        info.DealCount = room.deals;
        info.IsOwner = room.owner == viewer;
        info.IsNeedPassword = !room.password.isEmpty();
        info.RoomPassword = room.password.isEmpty() || info.IsOwner ? room.password : "******";
        info.IsShowAccountInfo = room.showInfo;
        info.AttendHeadList = new ArrayList<>();
        for (int i = 0; i < online.size() && i < 5; i++) {
            info.AttendHeadList.add(server.image());
        }
        Integer in = currentRoom.get(viewer);
        if (room.disbanded) {
            info.Status = 5;
        } else if (room.blocked.contains(viewer)) {
            info.Status = 3;
        } else if (room.kicked.contains(viewer)) {
            info.Status = 4;
        } else if (in != null && in == room.id) {
            info.Status = 1;
        } else {
            info.Status = 2;
        }
        return info;
    }

    /** Now, or a second after the last stamp, so times used as paging cursors never repeat. */
    private String stamp() {
        lastStamp = Math.max(System.currentTimeMillis() / 1000 * 1000, lastStamp + 1000);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastStamp));
    }
}
