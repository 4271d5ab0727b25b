/*
 * Displays a user's shopping orders in a RecyclerView. Each order sits in the inherited items list
 * as one header, its body rows and one footer, in that order. getItemViewType picks a layout from
 * each item's class, createItemViewHolder inflates the matching holder, and bindItemViewHolder
 * fills it, choosing the footer's buttons by order state. Cancel and delete requests go through
 * the API service, and on success the order is found again in items by its id, then has its state
 * changed or its rows removed before the list is refreshed. The scanning methods depend on that
 * header, bodies, footer grouping.
 */
package com.quanolio.weicai.my;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivity;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.buy.ExpressActivity;
import com.quanolio.weicai.buy.PayBillActivity;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.ShoppingOrder;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;

import java.util.Iterator;

/**
 * Builds on the base adapter, which owns the items list this class reads and rewrites; the
 * activity is used for inflating layouts, loading images, reading colours, showing dialogs and
 * starting other screens.
 */
public class ShoppingRecordAdapter extends BaseRecyclerAdapter {

    /**
     * The three view types are compile-time constants, so bindItemViewHolder can use them directly
     * as case labels; they must differ from any type the base adapter reports itself.
     */
    private final int headerViewType = 11;

    private final int bodyViewType = 12;

    private final int footerViewType = 13;

    private BaseActivity activity;

    public ShoppingRecordAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's class is inspected only when the base adapter reports this value; any other
        // type is returned unchanged.
        final int orderItemsType = 1001;
        int type = super.getItemViewType(position);
        if (type == orderItemsType) {
            if (items.get(position) instanceof ShoppingOrder.Header)
                return headerViewType;
            else if (items.get(position) instanceof ShoppingOrder.Body)
                return bodyViewType;
            else if (items.get(position) instanceof ShoppingOrder.Footer)
                return footerViewType;
            // An order item of any other class falls back to the body layout.
            return bodyViewType;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the three handled below.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == headerViewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_shopping_record_head, parent, false);
            viewHolder = new HeaderViewHolder(itemView);
        } else if (viewType == bodyViewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_shopping_record_body, parent, false);
            viewHolder = new BodyViewHolder(itemView);
        } else if (viewType == footerViewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_shopping_record_foot, parent, false);
            viewHolder = new FooterViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        // The type is recomputed from the position, so it follows the same branch that created the
        // holder; the casts below rely on that match.
        int type = getItemViewType(position);
        switch (type) {
            case headerViewType: {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                ShoppingOrder.Header data = (ShoppingOrder.Header) item;
                headerViewHolder.orderIdText.setText("订单编号：" + data.OrderId);
                // States 2 and 3 share one label, as do 5 and 6; a value outside 0 to 8 sets no
                // text here.
                switch (data.OrderState) {
                    case 0:
                        headerViewHolder.statusText.setText("待支付");
                        break;
                    case 1:
                        headerViewHolder.statusText.setText("商品下架");
                        break;
                    case 2:
                    case 3:
                        headerViewHolder.statusText.setText("交易关闭");
                        break;
                    case 4:
                        headerViewHolder.statusText.setText("待发货");
                        break;
                    case 5:
                    case 6:
                        headerViewHolder.statusText.setText("待收货");
                        break;
                    case 7:
                        headerViewHolder.statusText.setText("订单错误");
                        break;
                    case 8:
                        headerViewHolder.statusText.setText("已完成");
                        break;
                }
                break;
            }
            case bodyViewType: {
                final ShoppingOrder.Body data = (ShoppingOrder.Body) item;
                BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;
                Glide.with(activity).load(data.Cover).into(bodyViewHolder.pictureView);
                bodyViewHolder.discountPriceText.setText("￥" + data.DiscountPrice);
                // The strike-through bit is ORed into the existing paint flags, so rebinding a
                // recycled view keeps the flag set once and leaves the other flags intact.
                bodyViewHolder.priceText.getPaint().setFlags(bodyViewHolder.priceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                bodyViewHolder.priceText.setText("￥" + data.Price);
                bodyViewHolder.nameText.setText(data.ModelName);
                bodyViewHolder.numberText.setText("x " + data.Count);
                bodyViewHolder.typeText.setText(data.ModelDetails);
                // A tap anywhere on a product row opens the order detail screen with the order id
                // taken from the body item.
                bodyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(activity, ShoppingOrderDetailActivity.class).putExtra("id", data.OrderId));
                    }
                });
                break;
            }
            case footerViewType: {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                final ShoppingOrder.Footer data = (ShoppingOrder.Footer) item;
                footerViewHolder.totalNumberText.setText("共" + data.GoodsCount);
                String totalPrice = StringUtils.formatDecimal(data.TotalPrice);
                // The formatted total is split so that its last three characters go to the smaller
                // decimal view; with "128.50", "128" goes here and ".50" below. The string needs
                // at least three characters, or substring throws.
                footerViewHolder.totalPriceText.setText(totalPrice.substring(0, totalPrice.length() - 3));
                footerViewHolder.totalPriceDecimalText.setText(totalPrice.substring(totalPrice.length() - 3));
                // Holders are recycled across orders in different states, so visibility, tip,
                // button style and listeners are reset here before the switch changes only what
                // the current state needs.
                footerViewHolder.operateLayout.setVisibility(View.VISIBLE);
                footerViewHolder.operateButton1.setVisibility(View.VISIBLE);
                footerViewHolder.operateButton2.setVisibility(View.VISIBLE);
                footerViewHolder.tipText.setText(null);
                footerViewHolder.operateButton2.setBackgroundResource(R.drawable.stroke_round_rect_grey);
                footerViewHolder.operateButton2.setTextColor(activity.getResources().getColor(R.color.app_text));
                footerViewHolder.operateButton1.setOnClickListener(null);
                footerViewHolder.operateButton2.setOnClickListener(null);
                // States 1 and 4 hide the whole button row, and state 7 shows one button with no
                // listener.
                switch (data.OrderState) {
                    case 1:
                        footerViewHolder.operateLayout.setVisibility(View.GONE);
                        break;
                    case 0:
                        footerViewHolder.operateButton1.setText("取消订单");
                        footerViewHolder.operateButton2.setText("去支付");
                        footerViewHolder.operateButton2.setBackgroundResource(R.drawable.solid_round_white5);
                        footerViewHolder.operateButton2.setTextColor(activity.getResources().getColor(R.color.red3));
                        // position and data are captured at bind time. cancelOrder finds the
                        // order again by data.OrderId when the request succeeds.
                        footerViewHolder.operateButton1.setOnClickListener(v -> new ConfirmDialogBuilder(activity)
                                .setMessage("确认取消订单？").setNegativeDismiss()
                                .setPositiveCallback(dialog -> cancelOrder(position, data)).show());
                        footerViewHolder.operateButton2.setOnClickListener(v ->
                                activity.startActivity(new Intent(activity, PayBillActivity.class).putExtra("id", data.OrderId)));
                        break;
                    case 2:
                        // State 2 differs from state 3 only by this timeout tip; both offer
                        // deletion alone.
                        footerViewHolder.tipText.setText("支付超时");
                        footerViewHolder.operateButton1.setText("删除订单");
                        footerViewHolder.operateButton2.setVisibility(View.GONE);
                        footerViewHolder.operateButton1.setOnClickListener(v -> new ConfirmDialogBuilder(activity)
                                .setMessage("确认删除订单？").setNegativeDismiss()
                                .setPositiveCallback(dialog -> deleteOrder(position, data)).show());
                        break;
                    case 3:
                        footerViewHolder.operateButton1.setText("删除订单");
                        footerViewHolder.operateButton2.setVisibility(View.GONE);
                        footerViewHolder.operateButton1.setOnClickListener(v -> new ConfirmDialogBuilder(activity)
                                .setMessage("确认删除订单？").setNegativeDismiss()
                                .setPositiveCallback(dialog -> deleteOrder(position, data)).show());
                        break;
                    case 4:
                        footerViewHolder.operateLayout.setVisibility(View.GONE);
                        break;
                    case 5:
                    case 6:
                        footerViewHolder.operateButton1.setText("查看物流");
                        footerViewHolder.operateButton1.setOnClickListener(v ->
                                activity.startActivity(new Intent(activity, ExpressActivity.class).putExtra("id", data.OrderId)));
                        footerViewHolder.operateButton2.setVisibility(View.GONE);
                        break;
                    case 7:
                        footerViewHolder.operateButton1.setText("查看原因");
                        footerViewHolder.operateButton2.setVisibility(View.GONE);
                        break;
                    case 8:
                        footerViewHolder.operateButton1.setText("删除订单");
                        footerViewHolder.operateButton2.setText("查看物流");
                        // A completed order offers deletion and the logistics screen, and its
                        // second button keeps the grey default style set above.
                        footerViewHolder.operateButton1.setOnClickListener(v -> new ConfirmDialogBuilder(activity)
                                .setMessage("确认删除订单？").setNegativeDismiss()
                                .setPositiveCallback(dialog -> deleteOrder(position, data)).show());
                        footerViewHolder.operateButton2.setOnClickListener(v ->
                                activity.startActivity(new Intent(activity, ExpressActivity.class).putExtra("id", data.OrderId)));
                        break;
                }
                break;
            }
        }
    }

    /**
     * 删除历史订单记录
     */
    private void deleteOrder(final int position, final ShoppingOrder.Footer data) {
        // Sends the order id to the delete endpoint; on success it shows a toast and removes that
        // order's header, bodies and footer from items.
        ProviderFactory.createApiService().setUrl("MALL/DeleteOrder")
                .addParam("orderId", data.OrderId)
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp response, boolean hit) {
                        ToastUtils.showToast("订单删除成功");
                        removeOrder(data.OrderId);
                    }

                    // A failed request shows nothing and leaves items unchanged.
                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    /**
     * Like deleteOrder, this finds the order by id, so it does not depend on a bound position.
     */
    public void deleteOrderById(final long orderId) {
        // Lets callers that hold only an id delete an order, using the same endpoint and the same
        // success handling as deleteOrder.
        ProviderFactory.createApiService().setUrl("MALL/DeleteOrder")
                .addParam("orderId", orderId)
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp response, boolean hit) {
                        ToastUtils.showToast("订单删除成功");
                        removeOrder(orderId);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    /**
     * 取消订单
     */
    private void cancelOrder(final int position, final ShoppingOrder.Footer data) {
        // A cancelled order stays in the list; state 3 makes its header read 交易关闭 and its footer
        // offer only deletion on the next bind.
        ProviderFactory.createApiService().setUrl("MALL/CancelOrder")
                .addParam("orderId", data.OrderId)
                .send(new HttpRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp response, boolean hit) {
                        ToastUtils.showToast("订单取消成功");
                        updateOrderState(data.OrderId, 3);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    /**
     * Scans items in order. The header with the matching id gets the new state and sets matched,
     * and the first footer after it, which the grouping makes that order's own footer, gets the
     * same state. Body rows carry no state and are skipped. If no header matches, nothing changes
     * but the list is still refreshed.
     */
    public void updateOrderState(long orderId, int newState) {
        boolean matched = false;
        for (Object item : items) {
            if (item instanceof ShoppingOrder.Header) {
                if (((ShoppingOrder.Header) item).OrderId == orderId) {
                    ((ShoppingOrder.Header) item).OrderState = newState;
                    matched = true;
                }
            } else if (item instanceof ShoppingOrder.Footer && matched) {
                ((ShoppingOrder.Footer) item).OrderState = newState;
                // matched is never reset, so without this break every later footer would also take
                // the new state.
                break;
            }
        }
        // Rebinding every row lets the header label and the footer buttons pick up the new state.
        notifyDataSetChanged();
    }

    /**
     * position is the footer's index, and the header sits bodyCount + 1 rows above it. Each
     * removal at the header's index shifts the next row into that slot, so bodyCount + 2 removals
     * take the header, its bodies and the footer. For example, a footer at 7 with 2 bodies removes
     * index 4 four times.
     */
    private void removeOrderItems(int position, int bodyCount) {
        for (int i = 0; i < bodyCount + 2; i++)
            items.remove(position - bodyCount - 1);
        notifyDataSetChanged();
    }

    /**
     * Uses the same index arithmetic: the header is at position - bodyCount - 1 and the footer at
     * position, and both get state 3.
     */
    private void setOrderClosed(int position, int bodyCount) {
        ((ShoppingOrder.Header) items.get(position - bodyCount - 1)).OrderState = 3;
        ((ShoppingOrder.Footer) items.get(position)).OrderState = 3;
        notifyDataSetChanged();
    }

    /**
     * Removes the matching header, each body after it and the following footer. Rows of earlier
     * orders are kept because matched is still false while the scan passes them.
     */
    private void removeOrder(long orderId) {
        boolean matched = false;
        // Removal goes through the iterator so the list can shrink while it is being walked.
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof ShoppingOrder.Header) {
                if (((ShoppingOrder.Header) item).OrderId == orderId) {
                    iterator.remove();
                    matched = true;
                }
            } else if (item instanceof ShoppingOrder.Body) {
                if (matched) iterator.remove();
            } else if (item instanceof ShoppingOrder.Footer) {
                if (matched) {
                    iterator.remove();
                    // matched is never reset, so without this break the bodies and footers of the
                    // following orders would be removed too.
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 底部ViewHolder
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private TextView totalNumberText;

        private TextView totalPriceText;

        /**
         * Receives the last three characters of the formatted total.
         */
        private TextView totalPriceDecimalText;

        /**
         * Holds both action buttons and is hidden for states 1 and 4.
         */
        private LinearLayout operateLayout;

        /**
         * Its text and listener are set per order state in bindItemViewHolder, and its listener is
         * cleared on each bind.
         */
        private TextView operateButton1;

        private TextView operateButton2;

        /**
         * Shows the timeout note for state 2 and is cleared on every other footer bind.
         */
        private TextView tipText;

        /**
         * Looks up each child view once per holder, so binding only sets values.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
            totalNumberText = (TextView) itemView.findViewById(R.id.tvTotalNumber);
            totalPriceText = (TextView) itemView.findViewById(R.id.tvTotalPrice);
            totalPriceDecimalText = (TextView) itemView.findViewById(R.id.tvTotalPriceDecimal);
            operateLayout = (LinearLayout) itemView.findViewById(R.id.vOperate);
            operateButton1 = (TextView) itemView.findViewById(R.id.tvOperate1);
            operateButton2 = (TextView) itemView.findViewById(R.id.tvOperate2);
            tipText = (TextView) itemView.findViewById(R.id.tvTip);
        }
    }

    /**
     * 头部ViewHolder
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView orderIdText;

        private TextView statusText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            orderIdText = (TextView) itemView.findViewById(R.id.tvOrderId);
            statusText = (TextView) itemView.findViewById(R.id.tvStatus);
        }
    }

    /**
     * 中间ViewHolder
     */
    private class BodyViewHolder extends RecyclerView.ViewHolder {

        private ImageView pictureView;

        private TextView nameText;

        private TextView typeText;

        private TextView discountPriceText;

        /**
         * Original price, drawn with a strike-through beside the discount price.
         */
        private TextView priceText;

        private TextView numberText;

        public BodyViewHolder(View itemView) {
            super(itemView);
            pictureView = (ImageView) itemView.findViewById(R.id.ivPic);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            discountPriceText = (TextView) itemView.findViewById(R.id.tvPriceDiscount);
            priceText = (TextView) itemView.findViewById(R.id.tvPrice);
            numberText = (TextView) itemView.findViewById(R.id.tvNumber);
        }
    }
}
