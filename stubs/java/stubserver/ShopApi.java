/*
 * Stand-in server, shop part: goods, tags and search, goods detail with specs, the cart, mailing
 * addresses, postage, coupons and discount cards for an order, orders and their payment (which
 * always stays unpaid), delivery tracking, after-sale requests with status and undo, and the
 * try-your-luck rounds with their records. Everything lives in memory per server; what one call
 * adds or changes, the next shows. Other areas reach the orders through of(server).orders(user).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanolio.weicai.model.RespAddress;
import com.quanolio.weicai.model.RespCartList;
import com.quanolio.weicai.model.RespExpress;
import com.quanolio.weicai.model.RespExpressDetail;
import com.quanolio.weicai.model.RespGoods;
import com.quanolio.weicai.model.RespGoodsDetail;
import com.quanolio.weicai.model.RespGoodsPay;
import com.quanolio.weicai.model.RespGoodsTag;
import com.quanolio.weicai.model.RespLuckDetail;
import com.quanolio.weicai.model.RespLuckInfo;
import com.quanolio.weicai.model.RespMyMoney;
import com.quanolio.weicai.model.RespOrderCoupon;
import com.quanolio.weicai.model.RespOrderDetail;
import com.quanolio.weicai.model.RespRefund;
import com.quanolio.weicai.model.RespTryLuck;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

class ShopApi implements StubServer.Api {

    private static final Map<StubServer, ShopApi> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String ORDER = "ORDER";
    /** An unpaid order closes after this many seconds. */
    private static final int PAY_SECONDS = 30 * 60;
    /** A full luck round is drawn this many seconds later. */
    private static final int DRAW_SECONDS = 60;

    /** The seed's shop section. */
    static class Seed {
        List<RespGoodsTag.Bean> tags;
        List<Goods> goods;
        Map<String, List<RespCartList.Bean>> carts;
        Map<String, List<RespAddress.Bean>> addresses;
        Map<String, List<RespOrderDetail.Bean>> orders;
        List<Deliver> delivers;
        List<Round> rounds;
    }

    static class Goods {
        int GoodsId;
        String GoodsName;
        List<Integer> TagIds;
        String HotTagName;
        int Orderindex;
        int ExpressFee;
        double Weight;
        boolean IsPromotion;
        boolean IsCoupon;
        int SoldCount;
        String GoodsContent;
        List<RespGoodsDetail.SumlistBean> Sumlist;
        List<RespGoodsDetail.ModelListBean> ModelList;
    }

    static class Deliver {
        long OrderId;
        String DeliverNo;
        int DeliverState;
        String DeliverCompanyName;
        String DeliverCompanyPhone;
        List<Trace> Trace;
    }

    static class Trace {
        int DaysAgo;
        String Time;
        String Description;
    }

    static class Round {
        int LuckId;
        String LuckName;
        String ShowNumber;
        int RequireBonusOnce;
        int RequireTolCount;
        String Remark;
        int OrderIndex;
        List<Attend> Attends;
        String BeginTime;
        /** 1 running, 2 full and waiting for the draw, 4 drawn. */
        int status = 1;
        long drawAt;
        Attend winner;
        String winTime;
    }

    static class Attend {
        int dealId;
        /** Null for the seeded players. */
        String user;
        String Phone;
        int AttendCount;
        String time;
    }

    /** What one user keeps in the shop. */
    private static class Shopper {
        final List<RespCartList.Bean> cart = new ArrayList<>();
        final List<RespAddress.Bean> addresses = new ArrayList<>();
        final List<RespOrderDetail.Bean> orders = new ArrayList<>();
        /** The discount cards the account area last listed for the user: an order may use these. */
        List<RespMyMoney.CouponListBean> cards = new ArrayList<>();
        final Map<Long, Long> orderTimes = new HashMap<>();
    }

    private static class AfterSale {
        int id;
        String no;
        RespOrderDetail.OrderGoodsListBean goods;
        String reason;
        String applyTime;
        String finishTime;
        int status = 1;
        final List<RespRefund.AfterSaleChangeListBean> changes = new ArrayList<>();
    }

    private StubServer server;
    private Seed seed;
    private final Map<String, Shopper> shoppers = new HashMap<>();
    private final Map<Integer, AfterSale> afterSales = new HashMap<>();
    private int nextId = 5000;

    /** The shop of a running stand-in, for the areas that show its orders. */
    static ShopApi of(StubServer server) {
        return INSTANCES.get(server);
    }

    /** The user's orders, newest first, in the shape the order screens read. */
    synchronized List<RespOrderDetail.Bean> orders(StubServer.User user) {
        return shopper(user).orders;
    }

    @Override
    public void register(final StubServer server) {
        this.server = server;
        INSTANCES.put(server, this);
        seed = server.seed("shop", Seed.class);
        String begin = format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L), "yyyy-MM-dd HH:mm");
        for (Round round : seed.rounds) {
            round.BeginTime = begin;
            for (Attend attend : round.Attends) {
                attend.dealId = ++nextId;
                attend.time = begin + ":00";
            }
            if (attended(round) >= round.RequireTolCount) {
                round.status = 2;
                round.drawAt = System.currentTimeMillis();
            }
        }

        registerGoods(server);
        registerCart(server);
        registerAddresses(server);
        registerOrders(server);
        registerAfterSale(server);
        registerLuck(server);
    }

    // ---- goods -------------------------------------------------------------------------------

    private void registerGoods(StubServer server) {
        server.route("Mall/GetGoodsTag", call -> seed.tags);
        server.route("Mall/GetGoodsList", call -> {
            int tagId = call.intParam("tagId", 0);
            String keyword = call.param("keyword").trim();
            int last = call.intParam("lastOrderindex", 0);
            int count = call.intParam("pageCount", 20);
            List<RespGoods.Bean> list = new ArrayList<>();
            for (Goods goods : seed.goods) {
                if ((tagId == 0 || goods.TagIds.contains(tagId)) && goods.GoodsName.contains(keyword)
                        && goods.Orderindex > last && list.size() < count) {
                    list.add(listItem(goods));
                }
            }
            return list;
        });
        server.route("Mall/GetGoodsDetails", call -> {
            Goods goods = goods(call.intParam("goodsId", 0));
            return detail(goods, call.param("Area").trim());
        });
    }

    private Goods goods(int goodsId) {
        for (Goods goods : seed.goods) {
            if (goods.GoodsId == goodsId) {
                return goods;
            }
        }
        throw new StubServer.Failed("商品不存在");
    }

    /** A model and the goods it belongs to. */
    private static class Model {
        Goods goods;
        RespGoodsDetail.ModelListBean model;
    }

    private Model model(int modelId) {
        for (Goods goods : seed.goods) {
            for (RespGoodsDetail.ModelListBean model : goods.ModelList) {
                if (model.Model_Id == modelId) {
                    Model found = new Model();
                    found.goods = goods;
                    found.model = model;
                    return found;
                }
            }
        }
        throw new StubServer.Failed("商品型号不存在");
    }

    private RespGoods.Bean listItem(Goods goods) {
        RespGoods.Bean bean = new RespGoods.Bean();
        bean.GoodsId = goods.GoodsId;
        bean.GoodsName = goods.GoodsName;
        bean.ModifyTime = "2024-01-01T00:00:00";
        bean.Orderindex = goods.Orderindex;
        bean.GoodsCover = server.image();
        bean.SoldCount = goods.SoldCount;
        bean.HotTagName = goods.HotTagName;
        bean.IsPromotion = goods.IsPromotion;
        bean.MinPrice = Float.MAX_VALUE;
        bean.MinDiscountPrice = Float.MAX_VALUE;
        for (RespGoodsDetail.ModelListBean model : goods.ModelList) {
            bean.MinPrice = Math.min(bean.MinPrice, model.Model_OriginalPrice);
            bean.MinDiscountPrice = Math.min(bean.MinDiscountPrice, model.Model_DiscountPrice);
            bean.RefundBonus = Math.max(bean.RefundBonus, model.RefundBonus);
            bean.MaxCouponCount = Math.max(bean.MaxCouponCount, model.MaxCouponCount);
            bean.MaxCouponDiscount = Math.max(bean.MaxCouponDiscount, model.MaxCouponDiscount);
        }
        return bean;
    }

    private RespGoodsDetail.Bean detail(Goods goods, String area) {
        RespGoods.Bean item = listItem(goods);
        RespGoodsDetail.Bean bean = new RespGoodsDetail.Bean();
        bean.GoodsId = goods.GoodsId;
        bean.GoodsName = goods.GoodsName;
        bean.HotTagName = goods.HotTagName;
        bean.GoodsVersion = 1;
        bean.ExpressFee = goods.ExpressFee;
        bean.Area = area.isEmpty() ? "全国" : area;
        bean.IsPromotion = goods.IsPromotion;
        bean.IsCoupon = goods.IsCoupon;
        bean.SoldCount = goods.SoldCount;
        bean.Orderindex = goods.Orderindex;
        bean.ModifyTime = item.ModifyTime;
        bean.GoodsCover = server.image();
        bean.ImgsUrl = new ArrayList<>(Arrays.asList(server.image(), server.image()));
        bean.GoodsContent = "<html><body>" + goods.GoodsContent + "</body></html>";
        bean.MinPrice = item.MinPrice;
        bean.MinDiscountPrice = item.MinDiscountPrice;
        bean.RefundBonus = item.RefundBonus;
        bean.MaxCouponCount = item.MaxCouponCount;
        bean.MaxCouponDiscount = item.MaxCouponDiscount;
        int minCount = Integer.MAX_VALUE, minBonus = Integer.MAX_VALUE, minDiscount = Integer.MAX_VALUE;
        float maxPrice = 0, maxOriginal = 0, minOriginal = Float.MAX_VALUE;
        for (RespGoodsDetail.ModelListBean model : goods.ModelList) {
            bean.TotalCount += model.Model_TotalCount;
            bean.MaxCouponMoney = Math.max(bean.MaxCouponMoney, (int) couponMoney(model, 1));
            minCount = Math.min(minCount, model.MaxCouponCount);
            minBonus = Math.min(minBonus, model.RefundBonus);
            minDiscount = Math.min(minDiscount, model.MaxCouponDiscount);
            maxPrice = Math.max(maxPrice, model.Model_DiscountPrice);
            maxOriginal = Math.max(maxOriginal, model.Model_OriginalPrice);
            minOriginal = Math.min(minOriginal, model.Model_OriginalPrice);
            model.Model_Description = model.Model_Name;
        }
        bean.CouponCount = range(minCount, item.MaxCouponCount);
        bean.CouponDiscount = range(minDiscount, item.MaxCouponDiscount) + "%";
        bean.RefundBonusRegion = range(minBonus, item.RefundBonus);
        bean.GoodsDiscountPrice = range(item.MinDiscountPrice, maxPrice);
        bean.GoodsOriginalPrice = range(minOriginal, maxOriginal);
        bean.Sumlist = goods.Sumlist;
        bean.ModelList = goods.ModelList;
        return bean;
    }

    private static String range(float min, float max) {
        String low = money(min), high = money(max);
        return low.equals(high) ? low : low + "-" + high;
    }

    private static String money(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.format("%.2f", value);
    }

    /** What the gold coupons a model allows knock off units of it: MaxCouponDiscount percent. */
    private static float couponMoney(RespGoodsDetail.ModelListBean model, int units) {
        return model.Model_DiscountPrice * model.MaxCouponDiscount / 100f * units;
    }

    // ---- cart --------------------------------------------------------------------------------

    private void registerCart(StubServer server) {
        server.userRoute("MALL/AddGoodsCart", call -> {
            Model found = model(call.intParam("ModelId", 0));
            Goods goods = found.goods;
            RespGoodsDetail.ModelListBean model = found.model;
            int count = call.intParam("BuyCount", 1);
            if (count < 1) {
                throw new StubServer.Failed("购买数量不正确");
            }
            List<RespCartList.Bean> cart = shopper(call.user).cart;
            for (RespCartList.Bean bean : cart) {
                if (bean.ModelId == model.Model_Id) {
                    bean.BuyCount = Math.min(bean.BuyCount + count, model.Model_TotalCount);
                    return null;
                }
            }
            RespCartList.Bean bean = new RespCartList.Bean();
            bean.CartId = ++nextId;
            bean.GoodsId = goods.GoodsId;
            bean.ModelId = model.Model_Id;
            bean.BuyCount = Math.min(count, model.Model_TotalCount);
            cart.add(0, bean);
            return null;
        });
        server.userRoute("MALL/GetGoodsCartList", call -> {
            for (RespCartList.Bean bean : shopper(call.user).cart) {
                Model found = model(bean.ModelId);
                Goods goods = found.goods;
                RespGoodsDetail.ModelListBean model = found.model;
                bean.GoodsId = goods.GoodsId;
                bean.GoodsCover = server.image();
                bean.GoodsVersion = 1;
                bean.ModelCount = model.Model_TotalCount;
                bean.ModelName = goods.GoodsName;
                bean.ModelDescription = specText(model);
                bean.DiscountPrice = model.Model_DiscountPrice;
                bean.OriginalPrice = model.Model_OriginalPrice;
                bean.IsCoupon = goods.IsCoupon;
                bean.MaxCouponCount = model.MaxCouponCount;
                bean.MaxCouponDiscount = couponMoney(model, 1);
            }
            return shopper(call.user).cart;
        });
        server.userRoute("MALL/UpdateGoodsCart", call -> {
            for (JsonElement element : JsonParser.parseString(call.param("cartList")).getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                for (RespCartList.Bean bean : shopper(call.user).cart) {
                    if (bean.CartId == item.get("CartId").getAsInt()) {
                        bean.BuyCount = Math.max(1, item.get("BuyCount").getAsInt());
                    }
                }
            }
            return null;
        });
        server.userRoute("MALL/DeleteGoodsCart", call -> {
            List<String> ids = Arrays.asList(call.param("cartIdStr").split(","));
            shopper(call.user).cart.removeIf(bean -> ids.contains(String.valueOf(bean.CartId)));
            return null;
        });
    }

    private static String specText(RespGoodsDetail.ModelListBean model) {
        StringBuilder sb = new StringBuilder();
        for (RespGoodsDetail.SpecListBean spec : model.Model_SpecList) {
            sb.append(sb.length() == 0 ? "" : " ").append(spec.Value);
        }
        return sb.toString();
    }

    // ---- addresses ---------------------------------------------------------------------------

    private void registerAddresses(StubServer server) {
        server.userRoute("Account/GetMailAddressList", call -> {
            List<RespAddress.Bean> list = new ArrayList<>(shopper(call.user).addresses);
            // The default address comes first: the order screen takes the first one.
            list.sort((a, b) -> b.DefaultAddress - a.DefaultAddress);
            return list;
        });
        server.userRoute("Account/AddMailAddress", call -> {
            RespAddress.Bean bean = new RespAddress.Bean();
            bean.AddressId = ++nextId;
            fillAddress(bean, call);
            List<RespAddress.Bean> list = shopper(call.user).addresses;
            list.add(bean);
            setDefault(list, bean, call.intParam("DefaultAddress", 0) == 1 || list.size() == 1);
            return null;
        });
        server.userRoute("Account/ModifyMailAddress", call -> {
            List<RespAddress.Bean> list = shopper(call.user).addresses;
            RespAddress.Bean bean = address(list, call.intParam("addressId", 0));
            fillAddress(bean, call);
            setDefault(list, bean, call.intParam("DefaultAddress", 0) == 1);
            return null;
        });
        server.userRoute("Account/ModifyDefaultAddress", call -> {
            List<RespAddress.Bean> list = shopper(call.user).addresses;
            setDefault(list, address(list, call.intParam("AddressId", 0)), true);
            return null;
        });
        server.userRoute("Account/DeleteMailAddress", call -> {
            List<RespAddress.Bean> list = shopper(call.user).addresses;
            RespAddress.Bean bean = address(list, call.intParam("AddressId", 0));
            list.remove(bean);
            if (bean.DefaultAddress == 1 && !list.isEmpty()) {
                list.get(0).DefaultAddress = 1;
            }
            return null;
        });
    }

    private static RespAddress.Bean address(List<RespAddress.Bean> list, int id) {
        for (RespAddress.Bean bean : list) {
            if (bean.AddressId == id) {
                return bean;
            }
        }
        throw new StubServer.Failed("地址不存在");
    }

    private static void fillAddress(RespAddress.Bean bean, StubServer.Call call) {
        if (call.param("MailName").isEmpty() || call.param("MailPhone").isEmpty()
                || call.param("Province").isEmpty() || call.param("AddressDetail").isEmpty()) {
            throw new StubServer.Failed("请填写完整的地址信息");
        }
        bean.MailName = call.param("MailName");
        bean.MailPhone = call.param("MailPhone");
        bean.Province = call.param("Province");
        bean.Prefecture = call.param("Prefecture");
        bean.County = call.param("County");
        bean.AddressDetail = call.param("AddressDetail");
        bean.PostCode = call.param("PostCode");
        bean.FullAddress = fullAddress(bean.Province, bean.Prefecture, bean.County, bean.AddressDetail);
    }

    private static String fullAddress(String province, String prefecture, String county, String detail) {
        StringBuilder sb = new StringBuilder(province);
        if (!prefecture.equals(province)) {
            sb.append(prefecture);
        }
        if (!county.equals(prefecture)) {
            sb.append(county);
        }
        return sb.append(detail).toString();
    }

    private static void setDefault(List<RespAddress.Bean> list, RespAddress.Bean bean, boolean isDefault) {
        if (isDefault) {
            for (RespAddress.Bean other : list) {
                other.DefaultAddress = 0;
            }
        }
        bean.DefaultAddress = isDefault ? 1 : 0;
    }

    // ---- orders and payment ------------------------------------------------------------------

    private void registerOrders(StubServer server) {
        // The account area keeps the balances and discount cards; the order screen reads its answer.
        server.userRoute("Account/GetAccountMoneySummary", call -> {
            RespMyMoney.Bean bean = (RespMyMoney.Bean) call.previous.handle(call);
            shopper(call.user).cards = bean.MyValidCouponList;
            return bean;
        });
        server.userRoute("Mall/GetOrderGold", call -> orderGold(call.user, call.param("modelIdStr")));
        server.userRoute("Mall/GetOrderPostage", call -> {
            RespExpress.Bean bean = new RespExpress.Bean();
            for (JsonElement element : JsonParser.parseString(call.param("goodsList")).getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                Goods goods = goods(item.get("GoodsId").getAsInt());
                bean.Weight += goods.Weight * item.get("BuyCount").getAsInt();
                bean.Postage = Math.max(bean.Postage, goods.ExpressFee);
            }
            return bean;
        });
        server.userRoute("Mall/BuildGoodsOrder", call -> {
            Map<String, Object> data = new HashMap<>();
            data.put("OrderId", buildOrder(call));
            return data;
        });
        server.userRoute("MALL/GoodsOrderReadyPay", call -> {
            RespOrderDetail.Bean order = unpaidOrder(call.user, call.longParam("goodsOrderId", 0));
            RespGoodsPay.Bean bean = new RespGoodsPay.Bean();
            bean.PayMoney = order.TotalPrice;
            bean.CountdownSecond = order.CountdownSecond;
            bean.PayTypeList = new ArrayList<>();
            bean.PayTypeList.add(payType("00001", "支付宝"));
            bean.PayTypeList.add(payType("00002", "微信"));
            return bean;
        });
        // Shop orders are paid here; other bills (a card purchase) go to the account area.
        server.userRoute("Payment/StartPayment", call -> {
            if (!ORDER.equals(call.param("BusinessCode"))) {
                return call.previous.handle(call);
            }
            JsonObject business = JsonParser.parseString(call.param("BusinessParameter")).getAsJsonObject();
            RespOrderDetail.Bean order = unpaidOrder(call.user, business.get("GoodsOrderId").getAsLong());
            long orderId = order.OrderId;
            String content = "out_trade_no=" + orderId + "&total_amount=" + order.TotalPrice + "&subject=" + ORDER;
            switch (call.param("PayTypeCode")) {
                case "00001":
                    return content;
                case "00002":
                    Map<String, Object> wechat = new LinkedHashMap<>();
                    wechat.put("OrderId", orderId);
                    wechat.put("appid", "wx0000000000000000");
                    wechat.put("partnerid", "1900000109");
                    wechat.put("prepayid", "wx" + orderId);
                    wechat.put("package", "Sign=WXPay");
                    wechat.put("noncestr", Long.toHexString(orderId * 7919));
                    wechat.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    wechat.put("sign", "unsigned");
                    return wechat;
                default:
                    throw new StubServer.Failed("暂不支持该支付方式");
            }
        });
        // No payment ever reaches the stand-in, so every shop order stays unpaid.
        server.userRoute("Payment/PaymentIsSuccess", call -> {
            if (!ORDER.equals(call.param("BusinessCode"))) {
                return call.previous.handle(call);
            }
            throw new StubServer.Failed("支付未完成");
        });
        server.userRoute("MALL/GetOrderDeliver", call -> {
            RespOrderDetail.Bean order = order(call.user, call.longParam("orderId", 0));
            RespExpressDetail.Bean bean = new RespExpressDetail.Bean();
            bean.DeliverList = new ArrayList<>();
            for (Deliver deliver : seed.delivers) {
                if (deliver.OrderId == order.OrderId) {
                    bean.DeliverList.add(deliverBean(order, deliver));
                }
            }
            bean.DeliverCount = bean.DeliverList.size();
            return bean;
        });
    }

    private static RespGoodsPay.PayTypeListBean payType(String code, String name) {
        RespGoodsPay.PayTypeListBean bean = new RespGoodsPay.PayTypeListBean();
        bean.TypeCode = code;
        bean.TypeDescription = name;
        return bean;
    }

    private RespOrderCoupon.Bean orderGold(StubServer.User user, String modelIds) {
        Map<Integer, RespOrderCoupon.ListBean> perModel = new LinkedHashMap<>();
        int count = 0;
        float money = 0;
        for (String id : modelIds.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            RespGoodsDetail.ModelListBean model = model(Integer.parseInt(id.trim())).model;
            RespOrderCoupon.ListBean item = perModel.get(model.Model_Id);
            if (item == null) {
                item = new RespOrderCoupon.ListBean();
                item.ModelId = model.Model_Id;
                perModel.put(model.Model_Id, item);
            }
            item.ModelGoldCount += model.MaxCouponCount;
            item.ModelGoldMoney = Math.round((item.ModelGoldMoney + couponMoney(model, 1)) * 100) / 100f;
            count += model.MaxCouponCount;
            money += couponMoney(model, 1);
        }
        RespOrderCoupon.Bean bean = new RespOrderCoupon.Bean();
        // The user's gold coupons cap what the order may use.
        bean.GoldCount = Math.min(count, Math.max(0, user.account.GoldMoney));
        bean.GoldMoney = count == 0 ? 0 : Math.round(money * bean.GoldCount / count * 100) / 100f;
        bean.List = new ArrayList<>(perModel.values());
        return bean;
    }

    private long buildOrder(StubServer.Call call) {
        Shopper shopper = shopper(call.user);
        RespOrderDetail.Bean order = new RespOrderDetail.Bean();
        RespAddress.Bean address = address(shopper.addresses, call.intParam("AddressId", 0));
        order.Address = new RespOrderDetail.AddressBean();
        order.Address.AddressId = address.AddressId;
        order.Address.MailName = address.MailName;
        order.Address.MailPhone = address.MailPhone;
        order.Address.Province = address.Province;
        order.Address.Prefecture = address.Prefecture;
        order.Address.County = address.County;
        order.Address.AddressDetail = address.AddressDetail;
        order.Address.FullAddress = address.FullAddress;
        order.Address.PostCode = address.PostCode;
        order.OrderGoodsList = new ArrayList<>();
        order.CouponList = new ArrayList<>();
        JsonArray items = JsonParser.parseString(call.param("GoodsArr")).getAsJsonArray();
        if (items.size() == 0) {
            throw new StubServer.Failed("请选择商品");
        }
        float goodsTotal = 0, cardGoodsTotal = 0;
        int goldWanted = 0;
        StringBuilder modelIds = new StringBuilder();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            Model found = model(item.get("ModelId").getAsInt());
            Goods goods = found.goods;
            RespGoodsDetail.ModelListBean model = found.model;
            int count = item.get("BuyCount").getAsInt();
            if (count < 1 || count > model.Model_TotalCount) {
                throw new StubServer.Failed(goods.GoodsName + " 库存不足");
            }
            RespOrderDetail.OrderGoodsListBean line = new RespOrderDetail.OrderGoodsListBean();
            line.GoodsId = goods.GoodsId;
            line.ModelId = model.Model_Id;
            line.ModelName = goods.GoodsName;
            line.ModelDetails = specText(model);
            line.Cover = server.image();
            line.Price = model.Model_OriginalPrice;
            line.DiscountPrice = model.Model_DiscountPrice;
            line.Count = count;
            order.OrderGoodsList.add(line);
            order.GoodsCount += count;
            goodsTotal += model.Model_DiscountPrice * count;
            if (goods.IsCoupon) {
                cardGoodsTotal += model.Model_DiscountPrice * count;
            }
            order.ShippingFee = Math.max(order.ShippingFee, goods.ExpressFee);
            goldWanted = Math.max(goldWanted, item.has("GoldCount") ? (int) item.get("GoldCount").getAsFloat() : 0);
            for (int i = 0; i < count; i++) {
                modelIds.append(",").append(model.Model_Id);
            }
            if (item.has("IsGoodsCart") && item.get("IsGoodsCart").getAsBoolean()) {
                shopper.cart.removeIf(bean -> bean.ModelId == model.Model_Id);
            }
        }
        float gold = 0;
        if (goldWanted > 0) {
            RespOrderCoupon.Bean allowed = orderGold(call.user, modelIds.substring(1));
            gold = allowed.GoldMoney;
            for (RespOrderDetail.OrderGoodsListBean line : order.OrderGoodsList) {
                line.UseGoldCount = allowed.GoldCount * line.Count / order.GoodsCount;
            }
        }
        float saving = 0;
        List<String> cardIds = Arrays.asList(call.param("CouponIdList").split(","));
        for (RespMyMoney.CouponListBean card : shopper.cards) {
            if (cardIds.contains(String.valueOf(card.CouponId))) {
                if (cardGoodsTotal < card.FullValue) {
                    throw new StubServer.Failed(card.DenominationName + " 不满足使用条件");
                }
                cardGoodsTotal -= card.FullValue;
                saving += card.MinusValue;
                RespOrderDetail.Coupon coupon = new RespOrderDetail.Coupon();
                coupon.DenominationName = card.DenominationName;
                coupon.MinusValue = card.MinusValue;
                coupon.Number = 1;
                order.CouponList.add(coupon);
            }
        }
        long now = System.currentTimeMillis();
        order.OrderId = ++nextId;
        order.OrderSN = "SO" + format(new Date(now), "yyyyMMdd") + order.OrderId;
        order.CreateTime = format(new Date(now), "yyyy-MM-dd HH:mm:ss");
        order.OrderState = 0;
        order.CountdownSecond = PAY_SECONDS;
        order.TotalPrice = Math.max(0, Math.round((goodsTotal + order.ShippingFee - gold - saving) * 100) / 100f);
        shopper.orders.add(0, order);
        shopper.orderTimes.put((long) order.OrderId, now);
        return order.OrderId;
    }

    private RespOrderDetail.Bean order(StubServer.User user, long orderId) {
        for (RespOrderDetail.Bean order : shopper(user).orders) {
            if (order.OrderId == orderId) {
                return order;
            }
        }
        throw new StubServer.Failed("订单不存在");
    }

    /** An order still waiting for payment, with its countdown brought up to date. */
    private RespOrderDetail.Bean unpaidOrder(StubServer.User user, long orderId) {
        RespOrderDetail.Bean order = order(user, orderId);
        Long created = shopper(user).orderTimes.get(orderId);
        if (order.OrderState == 0 && created != null) {
            order.CountdownSecond = PAY_SECONDS - (int) ((System.currentTimeMillis() - created) / 1000);
            if (order.CountdownSecond <= 0) {
                order.CountdownSecond = 0;
                order.OrderState = 2;
            }
        }
        if (order.OrderState != 0) {
            throw new StubServer.Failed("订单已关闭");
        }
        return order;
    }

    private RespExpressDetail.DeliverListBean deliverBean(RespOrderDetail.Bean order, Deliver deliver) {
        RespExpressDetail.DeliverListBean bean = new RespExpressDetail.DeliverListBean();
        bean.DeliverNo = deliver.DeliverNo;
        bean.DeliverState = deliver.DeliverState;
        bean.DeliverCompanyName = deliver.DeliverCompanyName;
        bean.DeliverCompanyPhone = deliver.DeliverCompanyPhone;
        bean.Address = order.Address.MailName + " " + order.Address.MailPhone + " " + order.Address.FullAddress;
        RespOrderDetail.OrderGoodsListBean first = order.OrderGoodsList.get(0);
        bean.GoodsFirst = new RespExpressDetail.GoodsFirstBean();
        bean.GoodsFirst.Cover = server.image();
        bean.GoodsFirst.GoodsId = (int) first.GoodsId;
        bean.GoodsFirst.ModelName = first.ModelName;
        bean.GoodsFirst.ModelDetails = first.ModelDetails;
        bean.GoodsFirst.Price = first.Price;
        bean.GoodsFirst.DiscountPrice = first.DiscountPrice;
        bean.GoodsFirst.Count = first.Count;
        bean.GoodsCount = order.GoodsCount;
        bean.Details = new ArrayList<>();
        for (Trace trace : deliver.Trace) {
            RespExpressDetail.DetailsBean detail = new RespExpressDetail.DetailsBean();
            detail.Date = format(new Date(System.currentTimeMillis() - trace.DaysAgo * 24 * 3600 * 1000L), "yyyy-MM-dd");
            detail.Time = trace.Time;
            detail.Description = trace.Description;
            bean.Details.add(detail);
        }
        return bean;
    }

    // ---- after-sale --------------------------------------------------------------------------

    private void registerAfterSale(StubServer server) {
        server.userRoute("Mall/GoodsApplyAfterSale", call -> {
            JsonObject content = JsonParser.parseString(call.param("content")).getAsJsonObject();
            RespOrderDetail.Bean order = order(call.user, content.get("OrderId").getAsLong());
            if (order.OrderState != 4 && order.OrderState != 5 && order.OrderState != 6 && order.OrderState != 8) {
                throw new StubServer.Failed("该订单不能申请售后");
            }
            RespOrderDetail.OrderGoodsListBean goods = null;
            for (RespOrderDetail.OrderGoodsListBean line : order.OrderGoodsList) {
                if (line.GoodsId == content.get("GoodsId").getAsLong()
                        && line.ModelId == content.get("GoodsModelId").getAsInt()) {
                    goods = line;
                }
            }
            if (goods == null) {
                throw new StubServer.Failed("订单中没有该商品");
            }
            if (goods.AfterSaleStatus != 0) {
                throw new StubServer.Failed("该商品已在售后中");
            }
            AfterSale sale = new AfterSale();
            sale.id = ++nextId;
            sale.no = "AS" + format(new Date(), "yyyyMMdd") + sale.id;
            sale.goods = goods;
            sale.reason = content.has("Reason") ? content.get("Reason").getAsString() : "";
            sale.applyTime = format(new Date(), "yyyy-MM-dd HH:mm:ss");
            addChange(sale, "提交" + afterSaleName(call.intParam("type", 1)) + "申请，等待平台审核");
            afterSales.put(sale.id, sale);
            goods.AfterSaleId = sale.id;
            goods.AfterSaleStatus = 1;
            goods.AfterSaleType = call.intParam("type", 1);
            return sale.id;
        });
        server.userRoute("Mall/GetGoodsAfterSaleInfo", call -> {
            AfterSale sale = afterSale(call.intParam("afterSaleId", 0));
            RespRefund.Bean bean = new RespRefund.Bean();
            bean.AfterSaleNo = sale.no;
            bean.Status = sale.status;
            bean.Reason = sale.reason;
            bean.ApplyTime = sale.applyTime;
            bean.FinishTime = sale.finishTime;
            bean.RefundInfo = new RespRefund.RefundInfoBean();
            bean.RefundInfo.TotalMoney = (int) (sale.goods.DiscountPrice * sale.goods.Count);
            bean.RefundInfo.GoldCount = sale.goods.UseGoldCount;
            bean.RefundInfo.Refund_Coupon_List = new ArrayList<>();
            bean.AfterSaleChangeList = sale.changes;
            return bean;
        });
        server.userRoute("Mall/GoodsCancelAfterSale", call -> {
            AfterSale sale = afterSale(call.intParam("afterSaleId", 0));
            if (sale.status != 1) {
                throw new StubServer.Failed("当前状态不能撤销");
            }
            sale.status = 8;
            sale.finishTime = format(new Date(), "yyyy-MM-dd HH:mm:ss");
            addChange(sale, "用户撤销了申请");
            // The item may be sent for after-sale again.
            sale.goods.AfterSaleStatus = 0;
            sale.goods.AfterSaleId = 0;
            sale.goods.AfterSaleType = 0;
            return null;
        });
    }

    private static String afterSaleName(int type) {
        switch (type) {
            case 3:
                return "换货";
            case 4:
                return "维修";
            default:
                return "退款";
        }
    }

    private AfterSale afterSale(int id) {
        AfterSale sale = afterSales.get(id);
        if (sale == null) {
            throw new StubServer.Failed("售后申请不存在");
        }
        return sale;
    }

    private static void addChange(AfterSale sale, String content) {
        RespRefund.AfterSaleChangeListBean change = new RespRefund.AfterSaleChangeListBean();
        change.Content = content;
        change.ChangeTime = format(new Date(), "yyyy-MM-dd HH:mm:ss");
        sale.changes.add(0, change);
    }

    // ---- try your luck -----------------------------------------------------------------------

    private void registerLuck(StubServer server) {
        server.route("Luck/GetLuckBaseInfo", call -> {
            int last = call.intParam("orderIndex", 0);
            int count = call.intParam("pageCount", 20);
            List<RespLuckInfo> list = new ArrayList<>();
            for (Round round : seed.rounds) {
                if (round.OrderIndex > last && list.size() < count) {
                    list.add(luckInfo(round));
                }
            }
            return list;
        });
        server.userRoute("Luck/StartLuck", call -> {
            Round round = round(call.intParam("luckId", 0));
            int count = call.intParam("attendCount", 0);
            if (round.status != 1) {
                throw new StubServer.Failed("本期已结束");
            }
            if (count < 1 || count > round.RequireTolCount - attended(round)) {
                throw new StubServer.Failed("剩余份数不足");
            }
            int cost = count * round.RequireBonusOnce;
            if (call.user.account.BounsMoney < cost) {
                throw new StubServer.Failed("猜豆不足");
            }
            call.user.account.BounsMoney -= cost;
            Attend attend = new Attend();
            attend.dealId = ++nextId;
            attend.user = key(call.user);
            attend.Phone = maskPhone(call.user.phone);
            attend.AttendCount = count;
            attend.time = format(new Date(), "yyyy-MM-dd HH:mm:ss");
            round.Attends.add(attend);
            if (attended(round) >= round.RequireTolCount) {
                round.status = 2;
                round.drawAt = System.currentTimeMillis() + DRAW_SECONDS * 1000L;
            }
            RespTryLuck.Bean bean = new RespTryLuck.Bean();
            bean.LuckStatus = round.status;
            bean.TolAttendCount = attended(round);
            bean.CountdownSecond = secondsToDraw(round);
            return bean;
        });
        server.route("Luck/GetLuckDetails", call -> {
            Round round = round(call.intParam("luckId", 0));
            int minDealId = call.intParam("minDealId", 0);
            int count = call.intParam("pageCount", 20);
            String user = call.user == null ? null : key(call.user);
            RespLuckDetail.Bean bean = new RespLuckDetail.Bean();
            bean.Status = status(round);
            bean.tolAttendCount = attended(round);
            bean.MyAttend = new RespLuckDetail.MyAttendBean();
            bean.MyAttend.HeadImgUrl = server.image();
            bean.MyAttend.AttendCount = user == null ? 0 : attendedBy(round, user);
            bean.MyAttend.IsWin = user != null && round.winner != null && user.equals(round.winner.user);
            if (round.winner != null) {
                bean.WinAttend = new RespLuckDetail.WinAttendBean();
                bean.WinAttend.Phone = round.winner.Phone;
                bean.WinAttend.AttendCount = round.winner.user == null ? round.winner.AttendCount
                        : attendedBy(round, round.winner.user);
                bean.WinAttend.AttendBonus = bean.WinAttend.AttendCount * round.RequireBonusOnce;
                bean.WinAttend.HeadImgUrl = server.image();
                bean.WinAttend.WinTime = round.winTime;
            }
            bean.AttendList = new ArrayList<>();
            // Newest first; a page continues below the last DealId shown.
            for (int i = round.Attends.size() - 1; i >= 0 && bean.AttendList.size() < count; i--) {
                Attend attend = round.Attends.get(i);
                if (minDealId == 0 || attend.dealId < minDealId) {
                    RespLuckDetail.AttendListBean item = new RespLuckDetail.AttendListBean();
                    item.DealId = attend.dealId;
                    item.Phone = attend.Phone;
                    item.AttendCount = attend.AttendCount;
                    item.AttendTime = attend.time;
                    item.HeadImgUrl = server.image();
                    bean.AttendList.add(item);
                }
            }
            return bean;
        });
        server.userRoute("Luck/GetLuckRecord", call -> {
            int type = call.intParam("type", 0);
            int dealId = call.intParam("dealId", 0);
            int count = call.intParam("pageCount", 20);
            String user = key(call.user);
            List<RespLuckInfo> records = new ArrayList<>();
            for (Round round : seed.rounds) {
                for (Attend attend : round.Attends) {
                    if (user.equals(attend.user) && (dealId == 0 || attend.dealId < dealId)) {
                        RespLuckInfo info = luckInfo(round);
                        info.DealId = attend.dealId;
                        info.AttendTime = attend.time;
                        info.AttendCount = attend.AttendCount;
                        info.IsWin = round.winner != null && user.equals(round.winner.user);
                        // 1 the won ones, 2 the drawn ones not won, 0 all.
                        if (type == 0 || (type == 1 ? info.IsWin : info.Status == 4 && !info.IsWin)) {
                            records.add(info);
                        }
                    }
                }
            }
            records.sort((a, b) -> b.DealId - a.DealId);
            return records.size() > count ? records.subList(0, count) : records;
        });
    }

    private Round round(int luckId) {
        for (Round round : seed.rounds) {
            if (round.LuckId == luckId) {
                return round;
            }
        }
        throw new StubServer.Failed("活动不存在");
    }

    private RespLuckInfo luckInfo(Round round) {
        RespLuckInfo info = new RespLuckInfo();
        info.LuckId = round.LuckId;
        info.LuckName = round.LuckName;
        info.ShowNumber = round.ShowNumber;
        info.Status = status(round);
        info.RequireBonusOnce = round.RequireBonusOnce;
        info.RequireTolCount = round.RequireTolCount;
        info.AttendCount = attended(round);
        info.Remark = round.Remark;
        info.SmallImgUrl = server.image();
        info.BigImgUrl = server.image();
        info.BeginTime = round.BeginTime;
        info.LotterySecond = secondsToDraw(round);
        info.OrderIndex = round.OrderIndex;
        return info;
    }

    /** The round's status at this moment: a full round is drawn once its countdown has run out. */
    private int status(Round round) {
        if (round.status == 2 && System.currentTimeMillis() >= round.drawAt) {
            int lucky = new Random(round.LuckId).nextInt(attended(round));
            for (Attend attend : round.Attends) {
                lucky -= attend.AttendCount;
                if (lucky < 0) {
                    round.winner = attend;
                    break;
                }
            }
            round.winTime = format(new Date(round.drawAt), "yyyy-MM-dd HH:mm:ss");
            round.status = 4;
        }
        return round.status;
    }

    private int secondsToDraw(Round round) {
        return status(round) == 2 ? (int) Math.max(0, (round.drawAt - System.currentTimeMillis()) / 1000) : 0;
    }

    private static int attended(Round round) {
        int total = 0;
        for (Attend attend : round.Attends) {
            total += attend.AttendCount;
        }
        return total;
    }

    private static int attendedBy(Round round, String user) {
        int total = 0;
        for (Attend attend : round.Attends) {
            if (user.equals(attend.user)) {
                total += attend.AttendCount;
            }
        }
        return total;
    }

    // ---- users -------------------------------------------------------------------------------

    private static String key(StubServer.User user) {
        return user.id != null ? user.id : user.phone;
    }

    private synchronized Shopper shopper(StubServer.User user) {
        Shopper shopper = shoppers.get(key(user));
        if (shopper == null) {
            shopper = new Shopper();
            String key = key(user);
            if (seed.carts.containsKey(key)) {
                for (RespCartList.Bean line : seed.carts.get(key)) {
                    line.CartId = ++nextId;
                    shopper.cart.add(line);
                }
            }
            if (seed.addresses.containsKey(key)) {
                for (RespAddress.Bean bean : seed.addresses.get(key)) {
                    bean.FullAddress = fullAddress(bean.Province, bean.Prefecture, bean.County, bean.AddressDetail);
                    shopper.addresses.add(bean);
                }
            }
            if (seed.orders.containsKey(key)) {
                for (RespOrderDetail.Bean order : seed.orders.get(key)) {
                    for (RespOrderDetail.OrderGoodsListBean line : order.OrderGoodsList) {
                        line.Cover = server.image();
                    }
                    shopper.orders.add(order);
                }
            }
            shoppers.put(key, shopper);
        }
        return shopper;
    }

    private static String maskPhone(String phone) {
        return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
