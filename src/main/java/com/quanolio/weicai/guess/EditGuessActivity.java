/*
 * Lets the user choose and order their guess games. A single request loads the user's current
 * games and the full catalogue: the current games fill a three-column draggable grid at the top,
 * and the catalogue fills one titled GridView per category below it. The selectedGames list and
 * the selectedCodes map are shared state. Tapping a catalogue game appends it and marks its code
 * true, tapping or swiping a selected game removes it and marks it false, and dragging reorders
 * the list. Each change sets editing and redraws the top grid and every catalogue grid. The right
 * title text saves the codes in list order and, on success, posts an event and closes the screen.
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

public class EditGuessActivity extends BaseActivityWithTitleWhite {

  /**
   * Maps a game code to whether it is currently in selectedGames. A missing key counts as not
   * selected, and the catalogue grids use this map to decide whether to show a cell's add button.
   */
  private Map<String, Boolean> selectedCodes = new HashMap<>();
  /**
   * Holds one grid per catalogue category so that any change can notify every grid's adapter.
   */
  private List<GridView> gridViews = new ArrayList<>();
  private LinearLayout tipLayout;
  private RecyclerView selectedRecycler;
  /**
   * Stays null until the load succeeds, and saveGames checks for that. The order of this list is
   * the order sent to the server.
   */
  private List<GameBean> selectedGames;
  private LinearLayout gameContainer;
  /**
   * Set by refreshViews on add/remove taps and by drag reordering and swipe removal, so any of
   * them makes the save button send.
   */
  private boolean editing = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_guess);

    setBarTitle("编辑我的竞猜");
    setRightText("完成");
    initViews();
    loadGames();
  }

  private void initViews() {
    tipLayout = (LinearLayout) findViewById(R.id.llTip);
    selectedRecycler = (RecyclerView) findViewById(R.id.dragGrid);
    gameContainer = (LinearLayout) findViewById(R.id.container);
  }

  /**
   * When the server list has items, this reuses that list itself, so later adds, removes and swaps
   * edit it in place. A null or empty list becomes a fresh empty list and the tip is shown. This
   * must run before the adapter is attached, because getItemCount reads selectedGames.size().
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
        // The list order is the save order, so this swap is what makes a drag persist.
        Collections.swap(selectedGames, viewHolder.getAdapterPosition(), target.getAdapterPosition());
        adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        editing = true;
        return true;
      }

      @Override
      public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        GameBean removed = selectedGames.remove(viewHolder.getAdapterPosition());
        adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
        // The game can be added again from the grids below, and the removal is saved.
        selectedCodes.put(removed.Code, false);
        editing = true;
        // Redraws the catalogue grids so the removed game's add button appears again.
        for (GridView gridView : gridViews) {
          ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }

      }
    }));
    helper.attachToRecyclerView(selectedRecycler);
    // Three columns, scrolling vertically, with a 15dp divider between cells.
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
                // Marks every current game as selected before the catalogue grids are built, so
                // their cells bind with the add button already hidden.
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
                    // Each category gets its own adapter over its ContentItemList, and all of them
                    // read the same selectedCodes and write to the same selectedGames.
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
        saveGames();
        break;
    }
  }

  private void saveGames() {
    // Sends nothing before the data has loaded or when nothing has changed, so the tap then has no
    // effect.
    if (selectedGames == null || !editing) {
      return;
    }
    // Joins the codes with commas. For example, codes A, B, C build ",A,B,C", and substring(1)
    // drops the leading comma to give "A,B,C". An empty list sends an empty string.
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

                // Only a case-insensitive "success" state shows the toast, posts the event and
                // closes the screen. Any other state only hides the loading indicator.
                if ("success".equalsIgnoreCase(response.State)) {
                  ToastUtils.showToast("保存成功");
                  EventBus.getDefault().post(new EventModels.EmptyEvent());
                  finish();
                }
              }

              @Override
              public void onError(Throwable e) {
                hideLoading();
                ToastUtils.showToast("保存失败，请稍后重试");
              }
            });
  }

  /**
   * Renders selectedGames directly, so its count and bound positions reflect the shared list at
   * the time of binding.
   */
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

    /**
     * A tap removes the game by object rather than by position, so the bound position going stale
     * after drags or swipes does not matter. It then clears the code's flag, and refreshViews
     * redraws both the top grid and the catalogue grids.
     */
    public void bindSelectedItem(SelectedItemHolder holder, int position) {
      final GameBean game = selectedGames.get(position);

      Glide.with(activity).load(game.IconUrl).into(holder.logo);
      holder.name.setText(game.Title);

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          selectedCodes.put(game.Code, false);
          selectedGames.remove(game);
          refreshViews();
        }
      });
    }
  }

  /**
   * Shows one category's games. A cell shows its add button unless selectedCodes maps the game's
   * code to true.
   */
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
      // Recycled cells keep their holder in the view tag, so the view lookups run once for each
      // inflated cell.
      if (convertView == null) {
        convertView = LayoutInflater.from(activity).inflate(R.layout.item_guess, parent, false);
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
      // The map holds Boolean values, and a code that is not in it gives null, so the null check
      // comes first to avoid unboxing null.
      if (selectedCodes.get(game.Code) != null && selectedCodes.get(game.Code)) {
        holder.addButton.setVisibility(View.GONE);
      } else {
        holder.addButton.setVisibility(View.VISIBLE);
      }

      final GameItemHolder gh = holder;
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The add button's visibility acts as the selected flag here. Tapping a game that is
          // already selected does nothing, so no duplicate is appended.
          if (gh.addButton.getVisibility() != View.GONE) {
            selectedGames.add(items.get(position));
            selectedCodes.put(items.get(position).Code, true);
            refreshViews();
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
   * Marks the screen as edited, then switches between the tip and the top grid based on the list's
   * size. It also redraws every catalogue grid so the add buttons follow selectedCodes. The top
   * grid is only notified when the list is not empty.
   */
  private void refreshViews() {
    editing = true;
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
