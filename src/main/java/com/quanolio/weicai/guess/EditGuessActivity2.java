/*
 * Lets the user view their guess games and, after switching to edit mode, choose and order them.
 * One request loads the user's games and the catalogue into a draggable top grid and one GridView
 * per category. Outside edit mode, tapping any game routes to its action and the catalogue add
 * buttons are hidden. In edit mode, taps add or remove games through the shared selectedGames list
 * and selectedCodes map, and selected cells show a delete icon. The right title text toggles the
 * mode; leaving edit mode saves when changed is set, shows a toast either way, and keeps the
 * screen open.
 */
package com.quanolio.weicai.guess;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.util.DensityUtil;
import com.quanolio.weicai.util.DragSwipeCallback;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ActionRouter;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.GameBean;
import com.quanolio.weicai.model.HomeItem;
import com.quanolio.weicai.model.RespGameData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EditGuessActivity2 extends BaseActivityWithTitleWhite {

  private Map<String, Boolean> selectedCodes = new HashMap<>();
  private List<GridView> gridViews = new ArrayList<>();
  private LinearLayout tipLayout;
  private RecyclerView selectedRecycler;
  private List<GameBean> selectedGames;
  private LinearLayout gameContainer;
  /**
   * Both adapters read this flag at bind time and at click time, so every toggle is followed by
   * refreshViews to redraw the cells.
   */
  private boolean editMode;
  /**
   * Set by add/remove taps in edit mode and by drag reordering and swipe removal; any of them
   * makes the next exit from edit mode save.
   */
  private boolean changed = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_guess);

    setBarTitle("编辑我的竞猜");
    setRightText("编辑");
    editMode = false;
    initViews();
    loadGames();
  }

  private void initViews() {
    tipLayout = (LinearLayout) findViewById(R.id.llTip);
    selectedRecycler = (RecyclerView) findViewById(R.id.dragGrid);
    gameContainer = (LinearLayout) findViewById(R.id.container);
  }

  /**
   * When the server list has items, this reuses that list itself. A null or empty list becomes a
   * fresh empty list. This must run before the adapter is attached, because getItemCount reads
   * selectedGames.size().
   */
  private void showSelectedGames(List<GameBean> games) {
    if (games == null || games.size() == 0) {
      tipLayout.setVisibility(View.VISIBLE);
      selectedGames = new ArrayList<>();
    } else {
      tipLayout.setVisibility(View.GONE);
      selectedGames = games;
    }
    final SelectedGamesAdapter adapter = new SelectedGamesAdapter();
    ItemTouchHelper helper = new ItemTouchHelper(new DragSwipeCallback(new DragSwipeCallback.ItemTouchListener() {
      @Override
      public boolean onItemMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // These drag and swipe handlers do not check editMode, so reordering or swiping works and
        // sets changed in either mode.
        Collections.swap(selectedGames, viewHolder.getAdapterPosition(), target.getAdapterPosition());
        adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        changed = true;
        return true;
      }

      @Override
      public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        GameBean removed = selectedGames.remove(viewHolder.getAdapterPosition());
        adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
        // The game can be added again from the grids below, and the removal is saved.
        selectedCodes.put(removed.Code, false);
        changed = true;
        for (GridView gridView : gridViews) {
          ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }

      }
    }));
    helper.attachToRecyclerView(selectedRecycler);
    selectedRecycler.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
    selectedRecycler.addItemDecoration(new DividerDecoration(DensityUtil.dp2px(15.0F)));
    selectedRecycler.setAdapter(adapter);
  }

  private void loadGames() {
    showLoading();
    getTask(1)
            .setUrl("Account/GetMyGameWithAllGameList")
            .send(new HttpRequest.ResponseCallback<RespGameData>() {
              @Override
              public void onSuccess(RespGameData response, boolean cached) {
                hideLoading();
                if (response.Data.MyGames != null) {
                  for (GameBean bean : response.Data.MyGames) {
                    selectedCodes.put(bean.Code, true);
                  }
                }
                showSelectedGames(response.Data.MyGames);

                // Drops grids from any earlier response from the notify list before the new ones
                // are added.
                gridViews.clear();
                if (response.Data.AllGames != null) {
                  for (HomeItem item : response.Data.AllGames) {
                    View itemView = LayoutInflater.from(activity).inflate(R.layout.item_game_edit, gameContainer, false);

                    TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                    GridView gv = (GridView) itemView.findViewById(R.id.gv);
                    tvTitle.setText(item.Title);
                    gv.setAdapter(new GameGridAdapter(item.ContentItemList));
                    gridViews.add(gv);
                    gameContainer.addView(itemView);
                  }
                }
              }

              @Override
              public void onError(Throwable e) {
                hideLoading();
                ToastUtils.showToast("加载失败，请稍后重试");
              }
            });
  }

  @Override
  public void onSafeClick(View v) {
    super.onSafeClick(v);
    switch (v.getId()) {
      case R.id.tvRight:
        // Leaving edit mode relabels the button and saves; entering edit mode relabels it "完成".
        // The flag flips afterwards, and refreshViews then redraws the cells with the new mode.
        if (editMode) {
          setRightText("编辑");
          saveGames();
        } else {
          setRightText("完成");
        }
        editMode = !editMode;
        // refreshViews returns early until the load has succeeded, so a toggle before then only
        // changes the label and the flag.
        refreshViews();
        break;
    }
  }

  private void saveGames() {
    // Sends nothing before the data has loaded or when no change was made, so leaving edit mode
    // then only switches the mode.
    if (selectedGames == null || !changed) {
      return;
    }
    // Joins the codes with commas. For example, codes A, B give ",A,B", and substring(1) gives
    // "A,B". An empty list sends an empty string.
    String ids = "";
    if (selectedGames.size() > 0) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < selectedGames.size(); i++) {
        sb.append(",").append(selectedGames.get(i).Code);
      }
      ids = sb.toString().substring(1);
    }

    showLoading();
    ProviderFactory.createApiService()
            .setUrl("Account/SaveMyGame")
            .addParam("gameCodes", ids)
            .send(new HttpRequest.ResponseCallback<BaseResp>() {
              @Override
              public void onSuccess(BaseResp response, boolean cached) {
                hideLoading();

                // Anything but a case-insensitive "success" shows a failure message.
                if ("success".equalsIgnoreCase(response.State)) {
                  ToastUtils.showToast("保存成功");
                  // Posts the event on the default EventBus after a successful save. The screen
                  // stays open, unlike a plain close.
                  EventBus.getDefault().post(new EventModels.EmptyEvent());
                } else {
                  ToastUtils.showToast("保存失败");
                }
              }

              @Override
              public void onError(Throwable e) {
                hideLoading();
                ToastUtils.showToast("保存失败");
              }
            });
  }

  private class SelectedGamesAdapter extends RecyclerView.Adapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

      bindSelectedItem((SelectedItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
      return selectedGames.size();
    }

    class SelectedItemHolder extends RecyclerView.ViewHolder {
      ImageView logo;
      ImageView deleteButton;
      TextView name;

      public SelectedItemHolder(View itemView) {
        super(itemView);
      }
    }

    public SelectedItemHolder createItemHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(activity).inflate(R.layout.item_guess_custom, parent, false);
      SelectedItemHolder holder = new SelectedItemHolder(view);
      holder.logo = (ImageView) view.findViewById(R.id.ivLogo);
      holder.deleteButton = (ImageView) view.findViewById(R.id.ivDelete);
      holder.name = (TextView) view.findViewById(R.id.tvName);
      return holder;
    }

    public void bindSelectedItem(SelectedItemHolder holder, int position) {
      final GameBean game = selectedGames.get(position);

      Glide.with(activity).load(game.IconUrl).into(holder.logo);
      holder.name.setText(game.Title);
      // The delete icon is visible only in edit mode.
      if (editMode) {
        holder.deleteButton.setVisibility(View.VISIBLE);
      } else {
        holder.deleteButton.setVisibility(View.GONE);
      }

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // In edit mode a tap removes the game by object and sets changed. Otherwise the cell
          // acts as a link to the game's action.
          if (editMode) {
            selectedCodes.put(game.Code, false);
            selectedGames.remove(game);
            changed = true;
            refreshViews();
          } else {
            ActionRouter.route(game.Action);
          }
        }
      });
    }
  }

  private class GameGridAdapter extends BaseAdapter {

    private List<GameBean> items;

    public GameGridAdapter(List<GameBean> items) {
      this.items = items;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      GameItemHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(activity).inflate(R.layout.item_guess2, parent, false);
        holder = new GameItemHolder();
        holder.logo = (ImageView) convertView.findViewById(R.id.ivLogo);
        holder.addButton = (ImageView) convertView.findViewById(R.id.ivAdd);
        holder.name = (TextView) convertView.findViewById(R.id.tvName);

        convertView.setTag(holder);
      } else {
        holder = (GameItemHolder) convertView.getTag();
      }
      final GameBean game = items.get(position);

      Glide.with(activity).load(game.IconUrl).into(holder.logo);
      holder.name.setText(game.Title);
      // Outside edit mode the add button is always hidden. In edit mode it is hidden only for
      // codes that selectedCodes maps to true, and the null check guards the Boolean unboxing.
      if (editMode) {
        if (selectedCodes.get(game.Code) != null && selectedCodes.get(game.Code)) {
          holder.addButton.setVisibility(View.GONE);
        } else {
          holder.addButton.setVisibility(View.VISIBLE);
        }
      } else {
        holder.addButton.setVisibility(View.GONE);
      }

      final GameItemHolder gh = holder;
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (editMode) {
            // Any catalogue tap in edit mode sets changed, including a tap on a game that is
            // already selected. The add button's visibility then decides whether the game is
            // appended.
            changed = true;
            if (gh.addButton.getVisibility() != View.GONE) {
              selectedGames.add(items.get(position));
              selectedCodes.put(items.get(position).Code, true);
              refreshViews();
            }
          } else {
            ActionRouter.route(game.Action);
          }


        }
      });

      return convertView;
    }

    class GameItemHolder {
      ImageView logo;
      ImageView addButton;
      TextView name;
    }
  }

  /**
   * Does not touch changed, so callers set it themselves. Returns early while selectedGames is
   * null, because onSafeClick can call it before the load completes. Otherwise it switches between
   * the tip and the top grid by size and redraws every catalogue grid so the add buttons follow
   * the mode and selectedCodes.
   */
  private void refreshViews() {
    if (selectedGames == null) {
      return;
    }
    if (selectedGames.size() == 0) {
      tipLayout.setVisibility(View.VISIBLE);
      selectedRecycler.setVisibility(View.GONE);
    } else {
      tipLayout.setVisibility(View.GONE);
      selectedRecycler.setVisibility(View.VISIBLE);
      selectedRecycler.getAdapter().notifyDataSetChanged();
    }

    for (int i = 0; i < gridViews.size(); i++) {
      ((BaseAdapter) gridViews.get(i).getAdapter()).notifyDataSetChanged();
    }
  }
}
