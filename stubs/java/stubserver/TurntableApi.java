/*
 * Stand-in server, prize wheels: the wheels with their skins (a zip of plain solid-colour pictures
 * under the names each wheel's layout gives, served with its md5), the latest win notices, a spin
 * with the stand-in's own draw that spends the user's beans (account BounsMoney) and pays the prize,
 * the daily spins left with the wait before the next one, and the user's spin records (all / won /
 * not won, paged by LogId).
 */
package stubserver;

import com.google.gson.reflect.TypeToken;
import com.quanolio.weicai.model.RespTurntableBase;
import com.quanolio.weicai.model.RespTurntableCount;
import com.quanolio.weicai.model.RespTurntableRecord;
import com.quanolio.weicai.model.RespTurntableResult;
import com.quanolio.weicai.model.TurntableInfo;
import com.quanolio.weicai.model.TurntableInfo.TurntableBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class TurntableApi implements StubServer.Api {

    /** One wheel of seed.json's "turntable" section. */
    static class Wheel {
        int TurntableId;
        String TurntableName;
        int DrainMoney;
        int DailyCount;
        int IntervalSecond;
        int IdleMode;
        String BodyColor;
        String Description;
        List<Prize> Prizes;
    }

    /** A prize and the wheel sections that show it; no beans and no gold is "no win". */
    static class Prize {
        int PrizeId;
        String PrizeName;
        List<Integer> Sections;
        int Weight;
        int Bonus;
        int Gold;
    }

    static class Seed {
        List<Wheel> wheels;
        List<String> notices;
    }

    /** What one user has done with the wheels. */
    static class Spins {
        final List<RespTurntableRecord.Bean> records = new ArrayList<>();
        final Map<Integer, Integer> today = new HashMap<>();
        final Map<Integer, Long> last = new HashMap<>();
        String day = "";
    }

    private static final int SECTIONS = 8;

    private final Random random = new Random(7);
    private final Map<StubServer.User, Spins> spins = new HashMap<>();
    private final Map<Integer, Wheel> wheels = new LinkedHashMap<>();
    private List<String> notices;
    private int nextLogId = 1;

    @Override
    public void register(final StubServer server) {
        Seed seed = server.seed("turntable", new TypeToken<Seed>() {}.getType());
        notices = new ArrayList<>(seed.notices);
        final List<RespTurntableBase.Bean> bases = new ArrayList<>();
        for (Wheel wheel : seed.wheels) {
            wheels.put(wheel.TurntableId, wheel);
            bases.add(base(server, wheel));
        }

        server.route("Turntable/GetTurntableBaseInfo", call -> {
            // The skin URLs name this stand-in's port, so a copy cached from another run is not current.
            call.version("turntable-" + Integer.toHexString(server.url.hashCode()));
            return bases;
        });
        server.route("Turntable/GetLastNotify", call -> {
            int count = call.intParam("count", 10);
            return new ArrayList<>(notices.subList(0, Math.min(count, notices.size())));
        });
        server.userRoute("Turntable/GetDailyTurntableCount", call -> {
            Wheel wheel = wheel(call);
            Spins user = spins(call.user);
            RespTurntableCount.Bean count = new RespTurntableCount.Bean();
            count.DailyRemainCount = wheel.DailyCount - user.today.getOrDefault(wheel.TurntableId, 0);
            count.IntervalSecond = waitSeconds(wheel, user);
            return count;
        });
        server.userRoute("Turntable/StartTurn", call -> turn(server, call, wheel(call)));
        server.userRoute("Turntable/GetPriceRecord", call -> {
            int type = call.intParam("type", 0);
            int minLogId = call.intParam("minLogId", 0);
            int pageCount = call.intParam("pageCount", 20);
            List<RespTurntableRecord.Bean> page = new ArrayList<>();
            for (RespTurntableRecord.Bean record : spins(call.user).records) {
                boolean wanted = type == 0 || (type == 1) == record.IsPrize;
                if (wanted && (minLogId == 0 || record.LogId < minLogId) && page.size() < pageCount) {
                    page.add(record);
                }
            }
            return page;
        });
    }

    private Wheel wheel(StubServer.Call call) {
        Wheel wheel = wheels.get(call.intParam("TurntableId", 0));
        if (wheel == null) {
            throw new StubServer.Failed("转盘不存在");
        }
        return wheel;
    }

    private Spins spins(StubServer.User user) {
        Spins done = spins.computeIfAbsent(user, u -> new Spins());
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (!day.equals(done.day)) {
            done.day = day;
            done.today.clear();
        }
        return done;
    }

    private static int waitSeconds(Wheel wheel, Spins user) {
        Long last = user.last.get(wheel.TurntableId);
        if (last == null) {
            return 0;
        }
        long left = wheel.IntervalSecond - (System.currentTimeMillis() - last) / 1000;
        return (int) Math.max(0, left);
    }

    /** One spin: checks count, wait and beans, draws a prize by weight, pays it and records it. */
    private RespTurntableResult.Bean turn(StubServer server, StubServer.Call call, Wheel wheel) {
        Spins user = spins(call.user);
        int done = user.today.getOrDefault(wheel.TurntableId, 0);
        if (done >= wheel.DailyCount) {
            throw new StubServer.Failed("今日次数已用完");
        }
        if (waitSeconds(wheel, user) > 0) {
            throw new StubServer.Failed("转得太快了，请稍后再试");
        }
        if (call.user.account.BounsMoney < wheel.DrainMoney) {
            throw new StubServer.Failed("猜豆余额不足");
        }
        int total = 0;
        for (Prize prize : wheel.Prizes) {
            total += prize.Weight;
        }
        int pick = random.nextInt(total);
        Prize prize = wheel.Prizes.get(0);
        for (Prize p : wheel.Prizes) {
            if (pick < p.Weight) {
                prize = p;
                break;
            }
            pick -= p.Weight;
        }
        boolean win = prize.Bonus > 0 || prize.Gold > 0;
        call.user.account.BounsMoney += prize.Bonus - wheel.DrainMoney;
        call.user.account.GoldMoney += prize.Gold;
        user.today.put(wheel.TurntableId, done + 1);
        user.last.put(wheel.TurntableId, System.currentTimeMillis());

        RespTurntableRecord.Bean record = new RespTurntableRecord.Bean();
        record.LogId = nextLogId++;
        record.TurntableName = wheel.TurntableName;
        record.LogoUrl = server.image();
        record.PrizeName = prize.PrizeName;
        record.TurnTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        record.DrainMoney = String.valueOf(wheel.DrainMoney);
        record.IsPrize = win;
        user.records.add(0, record);
        if (win) {
            notices.add(0, "恭喜用户" + mask(call.user.phone) + "在" + wheel.TurntableName + "抽中" + prize.PrizeName);
        }

        RespTurntableResult.Bean result = new RespTurntableResult.Bean();
        result.PrizeId = prize.PrizeId;
        result.IsWin = win;
        result.StatementTxt = win ? "恭喜您抽中" + prize.PrizeName : "很遗憾，未中奖";
        result.IntervalSecond = wheel.IntervalSecond;
        result.DailyRemainCount = wheel.DailyCount - done - 1;
        result.WinImgUrl = server.image();
        return result;
    }

    private static String mask(String phone) {
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** The wheel as GetTurntableBaseInfo lists it; its skin zip is served beside it. */
    private static RespTurntableBase.Bean base(StubServer server, Wheel wheel) {
        Map<String, byte[]> pictures = new LinkedHashMap<>();
        TurntableInfo info = layout(wheel, pictures);
        byte[] zip = zip(pictures);
        String path = "turntable/skin_" + wheel.TurntableId + ".zip";
        server.file(path, zip);

        RespTurntableBase.Bean bean = new RespTurntableBase.Bean();
        bean.TurntableId = wheel.TurntableId;
        bean.TurntableName = wheel.TurntableName;
        bean.TurntableType = 1;
        bean.DrainMoney = wheel.DrainMoney;
        bean.LogoUrl = server.image();
        bean.ResUrl = server.url + path;
        bean.ResMD5 = md5(zip);
        bean.LayoutJson = info;
        bean.Description = wheel.Description;
        return bean;
    }

    /** The wheel's layout, each picture it names put into pictures under that name. */
    private static TurntableInfo layout(Wheel wheel, Map<String, byte[]> pictures) {
        int body = (int) Long.parseLong(wheel.BodyColor, 16);
        TurntableInfo info = new TurntableInfo();
        info.turntable_bk = picture(pictures, "bk.png", rect(36, 64, 0xFF3A1450));
        info.help_img = picture(pictures, "help.png", circle(32, 0xFF2F6FB0));

        info.bonus = new TurntableInfo.BonusBean();
        info.bonus.bonus_bk = picture(pictures, "bonus_bk.png", rect(32, 8, 0xFF9C2B2B));
        info.bonus.bonus_img = picture(pictures, "bonus_img.png", circle(24, 0xFFF2C14E));
        info.bonus.bonus_actionimg = picture(pictures, "bonus_action.png", rect(8, 12, 0xFFFFFFFF));
        info.bonus.bonus_textcolor = "#FFF2C14E";
        info.gold = new TurntableInfo.GoldBean();
        info.gold.gold_bk = picture(pictures, "gold_bk.png", rect(32, 8, 0xFF9C2B2B));
        info.gold.gold_img = picture(pictures, "gold_img.png", circle(24, 0xFFE0603A));
        info.gold.gold_actionimg = picture(pictures, "gold_action.png", rect(8, 12, 0xFFFFFFFF));
        info.gold.gold_textcolor = "#FFF2C14E";
        info.notice = new TurntableInfo.NoticeBean();
        info.notice.notice_bk = picture(pictures, "notice_bk.png", rect(32, 4, 0xFF5C1414));
        info.notice.notice_textcolor = "#FFFFFFFF";
        info.bottom = new TurntableInfo.BottomBean();
        info.bottom.bottom_enabled = picture(pictures, "tab_on.png", rect(16, 8, 0xFFD9822B));
        info.bottom.bottom_disabled = picture(pictures, "tab_off.png", rect(16, 8, 0xFF5C1414));
        info.bottom.bottom_arrowleft = picture(pictures, "arrow_left.png", rect(8, 16, 0xFFF2C14E));
        info.bottom.bottom_arrowright = picture(pictures, "arrow_right.png", rect(8, 16, 0xFFF2C14E));
        info.bottom.bottom_textcolor = "#FFFFFFFF";

        TurntableBean turntable = new TurntableBean();
        info.turntable = turntable;
        turntable.turntable_frame = new TurntableBean.TurntableFrameBean();
        turntable.turntable_frame.frame_file_name = picture(pictures, "frame.png", circle(64, 0xFFF2C14E));
        turntable.turntable_frame.frame_file_name2 = picture(pictures, "frame2.png", circle(64, 0xFFD9822B));
        turntable.turntable_frame.frame_or_width = 96;
        turntable.turntable_body = new TurntableBean.TurntableBodyBean();
        turntable.turntable_body.body_file_name = picture(pictures, "body.png", circle(64, body));
        turntable.turntable_body.body_or_width = 80;
        turntable.turntable_body.body_sections = SECTIONS;
        turntable.turntable_body.body_sp_relation = new ArrayList<>();
        for (Prize prize : wheel.Prizes) {
            for (int section : prize.Sections) {
                TurntableBean.TurntableBodyBean.BodySpRelationBean relation =
                        new TurntableBean.TurntableBodyBean.BodySpRelationBean();
                relation.section_idx = section;
                relation.prize_id = prize.PrizeId;
                turntable.turntable_body.body_sp_relation.add(relation);
            }
        }
        turntable.button = new TurntableBean.ButtonBean();
        turntable.button.button_file_name = picture(pictures, "button.png", circle(32, 0xFFC62828));
        turntable.button.button_or_width = 25;
        turntable.arrow = new TurntableBean.ArrowBean();
        // A bar whose upper half is drawn: it turns about the wheel's centre and points at a section.
        turntable.arrow.arrow_file_name = picture(pictures, "arrow.png",
                png(6, 64, 0xFFFFFFFF, (x, y) -> y < 32));
        turntable.arrow.arrow_or_width = 8;
        turntable.ani_idle = new TurntableBean.AniIdleBean();
        turntable.ani_idle.ani_idle_mode = wheel.IdleMode;
        turntable.ani_idle.ani_idle_time = 500;
        // Mode 1 flashes the two frames; mode 2 turns this light round the wheel.
        turntable.ani_idle.ani_idle_file_name = wheel.IdleMode == 2
                ? picture(pictures, "idle.png", dot(64, 0xFFFFFFFF)) : "";
        turntable.ani_hit = new TurntableBean.AniHitBean();
        turntable.ani_hit.ani_hit_file_name1 = picture(pictures, "hit1.png", dot(64, 0xFFFFEB3B));
        turntable.ani_hit.ani_hit_file_name2 = picture(pictures, "hit2.png", dot(64, 0xFFFFFFFF));
        turntable.ani_hit.ani_hit_time = 200;
        turntable.ani_hit.ani_hit_loops = 6;
        return info;
    }

    private static String picture(Map<String, byte[]> pictures, String name, byte[] png) {
        pictures.put(name, png);
        return name;
    }

    interface Shape {
        boolean inside(int x, int y);
    }

    private static byte[] rect(int w, int h, int argb) {
        return png(w, h, argb, (x, y) -> true);
    }

    private static byte[] circle(int size, int argb) {
        float r = size / 2f;
        return png(size, size, argb, (x, y) -> (x + .5f - r) * (x + .5f - r) + (y + .5f - r) * (y + .5f - r) <= r * r);
    }

    /** A small round light at the top of a square as big as the wheel. */
    private static byte[] dot(int size, int argb) {
        float r = size / 10f;
        float cx = size / 2f;
        float cy = r * 1.5f;
        return png(size, size, argb, (x, y) -> (x + .5f - cx) * (x + .5f - cx) + (y + .5f - cy) * (y + .5f - cy) <= r * r);
    }

    /** A w x h RGBA PNG: argb where the shape is, transparent elsewhere. */
    private static byte[] png(int w, int h, int argb, Shape shape) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream pixels = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    pixels.write(0);
                    for (int x = 0; x < w; x++) {
                        boolean in = shape.inside(x, y);
                        pixels.write(argb >> 16);
                        pixels.write(argb >> 8);
                        pixels.write(argb);
                        pixels.write(in ? argb >>> 24 : 0);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] header = new byte[13];
            put(header, 0, w);
            put(header, 4, h);
            header[8] = 8;
            header[9] = 6;
            chunk(out, "IHDR", header);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] four = new byte[4];
        put(four, 0, data.length);
        out.write(four);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(typeBytes);
        out.write(data);
        put(four, 0, (int) crc.getValue());
        out.write(four);
    }

    private static void put(byte[] into, int at, int value) {
        into[at] = (byte) (value >>> 24);
        into[at + 1] = (byte) (value >>> 16);
        into[at + 2] = (byte) (value >>> 8);
        into[at + 3] = (byte) value;
    }

    private static byte[] zip(Map<String, byte[]> files) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    ZipEntry entry = new ZipEntry(file.getKey());
                    entry.setTime(1577836800000L);
                    zip.putNextEntry(entry);
                    zip.write(file.getValue());
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
