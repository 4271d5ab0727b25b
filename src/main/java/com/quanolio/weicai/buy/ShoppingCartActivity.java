/*
 * Shows the user's cart from the server and lets them pick items for checkout or, in edit mode,
 * mark items for deletion and change buy counts. Each bean carries two flags, isSelected for
 * checkout and needDelete for deletion, mirrored by selectedList and deleteList. Row clicks keep
 * each flag and its list in step, then call refreshState, which recounts the flags for the current
 * mode, updates the action button and select-all control, and recomputes the total. Count changes
 * stay local until edit mode is left, when updateCart uploads them, and every successful loadCart
 * resets both selections.
 */
package com.quanolio.weicai.buy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BaseActivityWithTitleWhite;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.DividerDecoration;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.model.BaseResp;
import com.quanolio.weicai.model.RespCartList;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends BaseActivityWithTitleWhite {

	private ImageView selectAllIcon;
	private TextView optButton, selectAllText, totalCostText, findButton;
	private RecyclerView recyclerView;
	private CartAdapter adapter;
	/**
	 * Replaced wholesale by loadCart; the adapter reads this field on every call, so the new list
	 * is picked up once it is notified.
	 */
	private ArrayList<RespCartList.Bean> cartList = new ArrayList<>();
	/**
	 * Beans whose isSelected is set; passed to OrderActivity and summed by updateTotal.
	 */
	private ArrayList<RespCartList.Bean> selectedList = new ArrayList<>();
	/**
	 * Beans whose needDelete is set; their CartIds are what deleteSelected sends.
	 */
	private List<RespCartList.Bean> deleteList = new ArrayList<>();
	private boolean isEditing;
	/**
	 * Set by refreshState from the count of flagged beans in the current mode, and read by
	 * toggleSelectAll to decide whether to mark or unmark every bean.
	 */
	private boolean allSelected;
	private View emptyView;
	private View moneyLayout;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		setBarTitle(R.string.shopping_cart);
		setRightTextRes(R.string.edit);

		initViews();
		initRecycler();

		showLoading();
		loadCart();

		EventBus.getDefault().register(this);
	}

	@Subscribe
	public void onEvent(EventModels.ExitEvent event) {
		showLoading();
		loadCart();
	}

	@Subscribe
	public void onEvent(EventModels.RefreshEvent event) {
		finish();
	}

	private void initViews() {
		selectAllIcon = (ImageView) findViewById(R.id.ivSelectAll);
		optButton = (TextView) findViewById(R.id.tvOpt);
		selectAllText = (TextView) findViewById(R.id.tvSelectAll);
		totalCostText = (TextView) findViewById(R.id.tvTotalCost);
		findButton = (TextView) findViewById(R.id.tvFind);
		emptyView = findViewById(R.id.llEmpty);
		moneyLayout = findViewById(R.id.llMoney);

		selectAllIcon.setOnClickListener(this);
		optButton.setOnClickListener(this);
		findButton.setOnClickListener(this);
	}

	@Override
	public void onSafeClick(View v) {
		super.onSafeClick(v);
		switch (v.getId()) {
			case R.id.tvRight:
				toggleEditMode();
				break;

			case R.id.tvFind:
				finish();
				break;

			case R.id.ivSelectAll:
				toggleSelectAll();
				break;

			case R.id.tvOpt:
				onOptClick();
				break;
		}
	}

	/**
	 * Also notifies the adapter, so callers that changed cartList get the rows redrawn along with
	 * the empty placeholder.
	 */
	void updateEmptyView() {
		if (cartList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	/**
	 * The same button deletes in edit mode and goes to checkout otherwise; refreshState disables
	 * it while nothing is flagged in the current mode.
	 */
	private void onOptClick() {
		if (isEditing) {
			confirmDelete();
		} else {
			goToOrder();
		}
	}

	private void goToOrder() {
		startActivity(new Intent(this, OrderActivity.class)
				.putParcelableArrayListExtra("list", selectedList)
				.putExtra("cart", true));
	}

	private void confirmDelete() {
		new ConfirmDialogBuilder(this)
				.setTitle("您确认要删除选中的商品吗？")
				.setNegativeDismiss()
				.setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
					@Override
					public void onAction(ConfirmDialogBuilder dialog) {
						deleteSelected();
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Runs only after the server confirmed the delete; beans are removed from both lists by
	 * equality, then deleteList is emptied so the next delete starts fresh.
	 */
	private void removeDeleted() {
		for (RespCartList.Bean bean : deleteList) {
			cartList.remove(bean);
			selectedList.remove(bean);
		}

		deleteList.clear();

		refreshState();
		updateEmptyView();
	}

	/**
	 * Acts on needDelete and deleteList in edit mode and on isSelected and selectedList otherwise;
	 * the list is cleared first and refilled with every bean when marking, so this path leaves no
	 * duplicates.
	 */
	private void toggleSelectAll() {
		if (isEditing) {
			deleteList.clear();
			if (allSelected) {
				for (RespCartList.Bean bean : cartList) {
					bean.needDelete = false;
				}
			} else {
				for (RespCartList.Bean bean : cartList) {
					bean.needDelete = true;
				}
				deleteList.addAll(cartList);
			}
		} else {
			selectedList.clear();
			if (allSelected) {
				for (RespCartList.Bean bean : cartList) {
					bean.isSelected = false;
				}
			} else {
				for (RespCartList.Bean bean : cartList) {
					bean.isSelected = true;
				}
				selectedList.addAll(cartList);
			}
		}

		refreshState();
	}

	/**
	 * isEditing flips only after the branch, so the branch sees the old mode while refreshState
	 * and the rebind see the new one; leaving edit mode uploads counts first, and the checkout
	 * label returns through refreshState.
	 */
	private void toggleEditMode() {
		if (isEditing) {
			setRightTextRes(R.string.edit);
			moneyLayout.setVisibility(View.VISIBLE);
			updateCart();
		} else {
			setRightTextRes(R.string.complete);
			optButton.setText("删除");
			moneyLayout.setVisibility(View.GONE);
		}

		isEditing = !isEditing;
		refreshState();
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	// Uploads the changed buy counts when leaving edit mode
	private void updateCart() {
		// Every bean is sent, changed or not, as a JSON array such as [{"CartId":5,"BuyCount":2}];
		// an empty cart sends no request.
		if (!AppUtils.isListEmpty(cartList)) {
			JSONArray array = new JSONArray();
			try {
				for (RespCartList.Bean bean : cartList) {
					JSONObject json = new JSONObject();
					json.put("CartId", bean.CartId);
					json.put("BuyCount", bean.BuyCount);
					array.put(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			getTask(3)
					.setUrl("MALL/UpdateGoodsCart")
					.addParam("cartList", array.toString())
					.sendPut(new HttpRequest.ResponseCallback<BaseResp>() {
						@Override
						public void onSuccess(BaseResp data, boolean isFromCache) {
						}

						@Override
						public void onError(Throwable e) {
							// Reloading restores the server's counts on screen, and also clears
							// both selections.
							ToastUtils.showToast("更新失败");
							loadCart();
						}
					});
		}
	}

	private void initRecycler() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerDecoration());
		adapter = new CartAdapter();
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Both outcomes hide the loading indicator that onCreate and the ExitEvent handler show before
	 * calling.
	 */
	public void loadCart() {
		getTask(1)
				.setUrl("MALL/GetGoodsCartList")
				.send(new HttpRequest.ResponseCallback<RespCartList>() {
					@Override
					public void onSuccess(RespCartList list, boolean isFromCache) {
						hideLoading();
						// The response replaces the list with new, unmarked beans, so the picks
						// made on the old ones are dropped with them.
						cartList = (ArrayList<RespCartList.Bean>) list.Data;
						selectedList.clear();
						deleteList.clear();
						adapter.notifyDataSetChanged();
						updateEmptyView();
						updateTotal();
						refreshState();
					}

					@Override
					public void onError(Throwable e) {
						hideLoading();
					}
				});
	}

	private void deleteItem(final int cartId) {
		getTask(2)
				.setUrl("MALL/DeleteGoodsCart")
				.addParam("cartIdStr", cartId + "")
				.sendDelete(new HttpRequest.ResponseCallback<BaseResp>() {
					@Override
					public void onSuccess(BaseResp data, boolean isFromCache) {
						// The break is needed: removing from cartList inside its own for-each
						// would make the next iteration throw ConcurrentModificationException.
						for (RespCartList.Bean bean : cartList) {
							if (bean.CartId == cartId) {
								cartList.remove(bean);
								selectedList.remove(bean);
								deleteList.remove(bean);
								break;
							}
						}
						refreshState();
						updateEmptyView();
					}

					@Override
					public void onError(Throwable e) {
						ToastUtils.showToast("删除失败");
					}
				});
	}

	private void deleteSelected() {
		// Joins the marked CartIds, e.g. 12 and 15 give ",12,15" and then "12,15"; substring(1)
		// needs at least one marked item, and the delete button is disabled while none is.
		StringBuilder sb = new StringBuilder();
		for (RespCartList.Bean bean : deleteList) {
			sb.append(",").append(bean.CartId);
		}
		getTask(2)
				.setUrl("MALL/DeleteGoodsCart")
				.addParam("cartIdStr", sb.toString().substring(1))
				.sendDelete(new HttpRequest.ResponseCallback<BaseResp>() {
					@Override
					public void onSuccess(BaseResp data, boolean isFromCache) {
						ToastUtils.showToast("删除成功");
						// The local lists change only on success; after a failure every item stays
						// marked.
						removeDeleted();
					}

					@Override
					public void onError(Throwable e) {
						ToastUtils.showToast("删除失败");
					}
				});
	}

	private void refreshState() {
		// Counts the current mode's flag over cartList rather than using the mirror list's size.
		int selectCount = 0;
		if (isEditing) {
			for (RespCartList.Bean bean : cartList) {
				if (bean.needDelete) {
					selectCount++;
				}
			}

			if (selectCount == 0) {
				optButton.setEnabled(false);
				optButton.setBackgroundColor(Color.LTGRAY);
			} else {
				optButton.setEnabled(true);
				optButton.setBackgroundResource(R.color.red3);
			}
		} else {
			for (RespCartList.Bean bean : cartList) {
				if (bean.isSelected) {
					selectCount++;
				}
			}

			if (selectCount == 0) {
				optButton.setText("结算");
				optButton.setEnabled(false);
				optButton.setBackgroundColor(Color.LTGRAY);
			} else {
				optButton.setText("结算(" + selectCount + ")");
				optButton.setEnabled(true);
				optButton.setBackgroundResource(R.color.red3);
			}
		}

		// Every call rebinds all rows and recomputes the total.
		recyclerView.getAdapter().notifyDataSetChanged();
		updateTotal();

		// With 3 items, 0 flagged leaves select-all unchecked, 3 flagged sets allSelected and
		// offers to cancel it, and 1 or 2 leave it unchecked; an empty cart falls into the first
		// case because selectCount is 0.
		if (selectCount == 0) {
			optButton.setBackgroundColor(Color.LTGRAY);
			allSelected = false;
			selectAllText.setText("全选");
			selectAllIcon.setImageResource(R.mipmap.circular_nor);
		} else if (selectCount == cartList.size()) {
			allSelected = true;
			selectAllText.setText("取消全选");
			selectAllIcon.setImageResource(R.mipmap.circular_sel);
		} else {
			allSelected = false;
			selectAllText.setText("全选");
			selectAllIcon.setImageResource(R.mipmap.circular_nor);
		}
	}

	/**
	 * Sums DiscountPrice × BuyCount for the selected items, e.g. 9.9 × 3 shows 29.7 and 99 × 2
	 * shows 198.
	 */
	private float updateTotal() {
		float total = 0;
		// Only selectedList counts, so a count change on a selected item moves the total at once,
		// while unselected items never add to it.
		for (RespCartList.Bean bean : selectedList) {
			total += bean.DiscountPrice * bean.BuyCount;
		}

		totalCostText.setText(StringUtils.formatTrimmedDecimal(total));

		return total;
	}

	/**
	 * Each row shows its info layout normally and its count stepper in edit mode, with the select
	 * icon reflecting isSelected or needDelete to match.
	 */
	private class CartAdapter extends RecyclerView.Adapter<CartItemViewHolder> {

		@Override
		public void onBindViewHolder(CartItemViewHolder holder, int position) {
			bindHolder(holder, position);
		}

		@Override
		public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public int getItemCount() {
			return cartList.size();
		}

		public CartItemViewHolder createHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(activity)
					.inflate(R.layout.item_shopping_cart, parent, false);
			CartItemViewHolder holder = new CartItemViewHolder(view);
			holder.selectIcon = (ImageView) view.findViewById(R.id.ivSelect);
			holder.picture = (ImageView) view.findViewById(R.id.ivPic);
			holder.infoLayout = view.findViewById(R.id.llInfo);
			holder.nameText = (TextView) view.findViewById(R.id.tvName);
			holder.typeText = (TextView) view.findViewById(R.id.tvType);
			holder.priceText = (TextView) view.findViewById(R.id.tvPrice);
			holder.numberLayout = view.findViewById(R.id.llNumber);
			holder.minusButton = (ImageView) view.findViewById(R.id.ivMinus);
			holder.numberText = (TextView) view.findViewById(R.id.tvNumber);
			holder.countText = (TextView) view.findViewById(R.id.tvNum);
			holder.deleteText = (TextView) view.findViewById(R.id.tvDel);
			holder.plusButton = (ImageView) view.findViewById(R.id.ivPlus);

			return holder;
		}

		public void bindHolder(final CartItemViewHolder holder, final int position) {
			// One listener per bind dispatches on view id; it captures this bind's position and
			// looks up the bean in cartList when clicked.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.ivSelect:
							toggleItemSelected(holder, position);
							break;

						case R.id.ivMinus:
							decreaseCount(holder, position);
							break;

						case R.id.ivPlus:
							increaseCount(holder, position);
							break;

						case R.id.tvDel:
							new ConfirmDialogBuilder(activity)
									.setMessage("确定删除?")
									.setNegativeDismiss()
									.setPositiveCallback(new ConfirmDialogBuilder.ButtonCallback() {
										@Override
										public void onAction(ConfirmDialogBuilder dialog) {
											// The CartId is read when the user confirms, from the
											// position captured at bind time.
											deleteItem(cartList.get(position).CartId);
										}
									})
									.show();
							break;
					}
				}
			};

			Glide.with(activity)
					.load(cartList.get(position).GoodsCover)
					.into(holder.picture);
			holder.nameText.setText(cartList.get(position).ModelName);
			holder.typeText.setText(cartList.get(position).ModelDescription);
			holder.priceText.setText(cartList.get(position).DiscountPrice + "");

			updateCountViews(holder, position);

			holder.countText.setText("x " + cartList.get(position).BuyCount);

			holder.minusButton.setOnClickListener(clickListener);
			holder.plusButton.setOnClickListener(clickListener);
			holder.deleteText.setOnClickListener(clickListener);

			if (isEditing) {
				holder.numberLayout.setVisibility(View.VISIBLE);
				holder.infoLayout.setVisibility(View.GONE);
				if (cartList.get(position).needDelete) {
					holder.selectIcon.setImageResource(R.mipmap.circular_sel);
				} else {
					holder.selectIcon.setImageResource(R.mipmap.circular_nor);
				}
			} else {
				holder.numberLayout.setVisibility(View.GONE);
				holder.infoLayout.setVisibility(View.VISIBLE);
				if (cartList.get(position).isSelected) {
					holder.selectIcon.setImageResource(R.mipmap.circular_sel);
				} else {
					holder.selectIcon.setImageResource(R.mipmap.circular_nor);
				}
			}

			holder.selectIcon.setOnClickListener(clickListener);
		}

		/**
		 * Greys minus at 1 or less and plus at ModelCount or more, e.g. ModelCount 5 with BuyCount
		 * 5 greys plus; any other state clears the background to color 0.
		 */
		private void updateCountViews(CartItemViewHolder holder, int position) {
			int count = cartList.get(position).BuyCount;
			holder.numberText.setText(String.valueOf(count));

			if (count <= 1) {
				holder.minusButton.setBackgroundResource(R.drawable.solid_round_left_grey);
			} else {
				holder.minusButton.setBackgroundColor(0);
			}

			if (count >= cartList.get(position).ModelCount) {
				holder.plusButton.setBackgroundResource(R.drawable.solid_round_right_grey);
			} else {
				holder.plusButton.setBackgroundColor(0);
			}
		}

		private void increaseCount(CartItemViewHolder holder, int position) {
			// Counts stay within 1..ModelCount and change only locally; updateCart uploads them
			// when edit mode ends.
			if (cartList.get(position).BuyCount < cartList.get(position).ModelCount) {
				cartList.get(position).BuyCount++;
				updateCountViews(holder, position);
				updateTotal();

			}
		}

		private void decreaseCount(CartItemViewHolder holder, int position) {
			if (cartList.get(position).BuyCount > 1) {
				cartList.get(position).BuyCount--;
				updateCountViews(holder, position);
				updateTotal();
			}
		}

		/**
		 * Sets the icon directly, flips the flag and its mirror list together, then refreshState
		 * redraws all rows and the footer.
		 */
		private void toggleItemSelected(CartItemViewHolder holder, int position) {
			if (isEditing) {
				boolean selected = cartList.get(position).needDelete;
				if (selected) {
					holder.selectIcon.setImageResource(R.mipmap.circular_nor);
					deleteList.remove(cartList.get(position));
				} else {
					holder.selectIcon.setImageResource(R.mipmap.circular_sel);
					deleteList.add(cartList.get(position));
				}
				cartList.get(position).needDelete = !selected;
				refreshState();
			} else {
				boolean selected = cartList.get(position).isSelected;
				if (selected) {
					holder.selectIcon.setImageResource(R.mipmap.circular_nor);
					selectedList.remove(cartList.get(position));
				} else {
					holder.selectIcon.setImageResource(R.mipmap.circular_sel);
					selectedList.add(cartList.get(position));
				}
				cartList.get(position).isSelected = !selected;
				refreshState();
			}
		}
	}

	private class CartItemViewHolder extends RecyclerView.ViewHolder {
		ImageView selectIcon, picture, minusButton, plusButton;
		View infoLayout, numberLayout;
		TextView nameText, typeText, priceText,
				numberText, countText, deleteText;

		public CartItemViewHolder(View itemView) {
			super(itemView);
		}
	}
}
