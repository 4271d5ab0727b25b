/*
 * Shows a horizontal row of circular member avatars in one of two modes. In local mode, setList
 * supplies members and setView draws a larger first avatar, then avatars up to showNumber in all,
 * plus a "more" icon when the list is longer. In remote mode, setRemoteInfo replaces the children
 * with a horizontal RecyclerView. That view pages attendees 20 at a time from
 * Game/GetGameAttendPerson, uses the last loaded member's Time as the cursor, and reports
 * TotalCount to the listener. Either mode can be chosen before or after inflation, because the
 * inflated flag defers building views until onFinishInflate.
 */
package com.quanolio.weicai.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseRecyclerAdapter;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.CircleCropTransform;
import com.quanolio.weicai.common.EndlessScrollListener;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespRoomHead;
import com.quanolio.weicai.model.RoomMember;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.DensityUtil;

import java.util.List;

public class HeadImageLayout extends LinearLayout {
    /**
     * Optional. When it is null, totals are not reported.
     */
    TotalCountListener totalCountListener;
    Context context;
    /**
     * Remote-mode members. The first page replaces this list, and later pages are appended to the
     * same list object that was handed to the adapter.
     */
    List<RoomMember> members;
    /**
     * Holds the last list passed to setList, so onFinishInflate can draw it if it arrived before
     * inflation.
     */
    List<RoomMember> allMembers;
    /**
     * Counts the first avatar. setShowNumber does not redraw, so it must be called before setList
     * or before inflation to take effect.
     */
    private int showNumber = 5;
    private int itemSize = DensityUtil.dpToPx(24);
    private int firstItemSize = DensityUtil.dpToPx(27);
    private int itemMargin = DensityUtil.dpToPx(5);
    private ImageAdapter adapter;
    /**
     * Set only in onFinishInflate. Until then, setList and setRemoteInfo only store their data.
     */
    private boolean inflated;
    /**
     * Once true, this flag is never cleared, and it takes precedence over any list passed to
     * setList.
     */
    private boolean remoteMode;
    private String code, lotteryNumber;

    public void setShowNumber(int showNumber) {
        this.showNumber = showNumber;
    }

    public HeadImageLayout(Context context) {
        super(context);
        this.context = context;
    }

    public HeadImageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;
        if (!remoteMode) {
            if (allMembers != null) {
                setView(allMembers);
            }
        } else {
            setupRecyclerView();
        }
    }


    private void setupRecyclerView() {
        // Removes inflated or local-mode children, so the RecyclerView becomes the only child.
        removeAllViews();
        RecyclerView recyclerView = new RecyclerView(getContext());
        adapter = new ImageAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Near the end of scrolling, the next page is requested with the last member's Time as the
        // cursor. Nothing is requested while members is still empty.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void loadMore() {
                if (!AppUtils.isListEmpty(members)) {
                    loadAttendees(members.get(members.size() - 1).Time);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        addView(recyclerView);
        // An empty lastTime marks a first-page request, and onSuccess branches on that.
        loadAttendees("");
    }


    /**
     * Always sends an empty firstTime. The room id is read from UserSession at request time, not
     * stored in this view.
     */
    private void loadAttendees(String lastTime) {
        ProviderFactory.createApiService().setUrl("Game/GetGameAttendPerson")
                .addParam("code", code)
                .addParam("roomId", UserSession.getRoomId())
                .addParam("pageCount", 20)
                .addParam("LotteryNumber", lotteryNumber)
                .addParam("lastTime", lastTime)
                .addParam("firstTime", "")
                .send(new HttpRequest.ResponseCallback<RespRoomHead>() {

                    @Override
                    public void onSuccess(RespRoomHead resp, boolean fromCache) {
                        if (totalCountListener != null) {
                            totalCountListener.onTotalCountChanged(resp.Data.TotalCount);
                        }
                        // A first page replaces members and resets the adapter's items. A later
                        // page clears the adapter's loading flag, appends to the existing list,
                        // and notifies the adapter.
                        if (lastTime.isEmpty()) {
                            // first
                            members = resp.Data.List;
                            adapter.setItems(members);
                        } else { // load more
                            adapter.setLoading(false);
                            members.addAll(resp.Data.List);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure, the list is left unchanged and only the loading flag is
                        // cleared, so scrolling can request the page again.
                        adapter.setLoading(false);
                    }
                });
    }


    /**
     * For example, with showNumber 5 and 8 members, this adds a large first avatar, members 1 to
     * 4, and the more icon, for 6 views. With 3 members, it adds 3 avatars and no icon. An empty
     * list leaves the layout empty.
     */
    private void setView(List<RoomMember> members) {
        removeAllViews();
        if (members.size() >= 1) {
            addFirstHead(members.get(0).HeadUrl);
            if (members.size() <= showNumber) {
                for (int i = 1; i < members.size(); i++) {
                    addHead(members.get(i).HeadUrl);
                }
            } else {
                for (int i = 1; i < showNumber; i++) {
                    addHead(members.get(i).HeadUrl);
                }
                addMoreIcon();
            }
        }
    }

    private void addMoreIcon() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.more_icon);
        final LayoutParams layoutParams = new LayoutParams(itemSize, itemSize);
        // The more icon has a 10dp left margin, which is wider than the 5dp gap between avatars.
        layoutParams.leftMargin = DensityUtil.dpToPx(10);
        addView(imageView, layoutParams);
    }

    /**
     * The first avatar is 27dp square, against 24dp for the others.
     */
    private void addFirstHead(String headUrl) {
        ImageView imageView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(firstItemSize, firstItemSize);
        layoutParams.leftMargin = itemMargin;
        addView(imageView, layoutParams);
        Glide.with(getContext()).
                load(headUrl).
                placeholder(R.mipmap.head).
                bitmapTransform(new CircleCropTransform())
                .
                        into(imageView);

    }

    private void addHead(String headUrl) {
        ImageView imageView = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(itemSize, itemSize);
        layoutParams.leftMargin = itemMargin;
        addView(imageView, layoutParams);
        Glide.with(getContext()).
                load(headUrl).
                placeholder(R.mipmap.head).
                bitmapTransform(new CircleCropTransform())
                .
                        into(imageView);
    }

    /**
     * Switches to remote mode. If the view is already inflated, it rebuilds at once with a new
     * adapter and a first-page request; otherwise the rebuild waits for onFinishInflate.
     */
    public void setRemoteInfo(String code, String lotteryNumber) {
        this.remoteMode = true;
        this.code = code;
        this.lotteryNumber = lotteryNumber;

        if (inflated) {
            setupRecyclerView();
        }
    }

    /**
     * Acts only after remote setup has created the adapter. It reloads the first page, which
     * replaces the member list.
     */
    public void refresh() {
        if (adapter != null) {
            loadAttendees("");
        }
    }

    /**
     * A null list is ignored, and the previous list stays in place.
     */
    public void setList(List<RoomMember> members) {
        if (members != null) {
            allMembers = members;
            if (inflated) {
                setView(members);
            }
        }
    }

    public void setListener(TotalCountListener listener) {
        this.totalCountListener = listener;
    }

    private class ImageAdapter extends BaseRecyclerAdapter {

        /**
         * The item view is a bare ImageView. The size it finally uses is set per position in
         * bindItemViewHolder.
         */
        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(itemSize, itemSize);
            layoutParams.gravity = 17;
            layoutParams.leftMargin = itemMargin;
            return new ImageViewHolder(imageView);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
            final RoomMember member = (RoomMember) item;
            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // A new LayoutParams is set on every bind because recycled views move between
            // positions. Position 0 gets the larger size with no left margin, and every other
            // position gets the standard size and margin.
            if (position == 0) {
                LayoutParams layoutParams = new LayoutParams(firstItemSize, firstItemSize);
                imageViewHolder.imageView.setLayoutParams(layoutParams);
            } else {
                LayoutParams layoutParams = new LayoutParams(itemSize, itemSize);
                layoutParams.leftMargin = itemMargin;
                imageViewHolder.imageView.setLayoutParams(layoutParams);
            }
            // Unlike local mode, no placeholder image is set here.
            Glide.with(context).
                    load(member.HeadUrl).
                    bitmapTransform(new CircleCropTransform())
                    .
                            into(imageViewHolder.imageView);
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView;
        }
    }

    /**
     * Receives TotalCount from every successful response, including later pages.
     */
    public interface TotalCountListener {
        public void onTotalCountChanged(int count);
    }

}
