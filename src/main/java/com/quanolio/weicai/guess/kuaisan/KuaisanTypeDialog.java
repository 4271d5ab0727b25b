/*
 * Bottom dialog with five collapsible sections. Each section has a clickable header, an arrow, and
 * a content area holding a four-column grid built from the same numbers array. A header click goes
 * through onClick to toggleSection, which reads the arrow's tag to learn the state and rotates the
 * arrow with a shared RotateAnimation. It also animates the content height between 0 and its
 * measured natural height over 200 ms. The close text dismisses the dialog.
 */
package com.quanolio.weicai.guess.kuaisan;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanolio.weicai.R;
import com.quanolio.weicai.base.BottomDialog;
import com.quanolio.weicai.common.GridSpacingDecoration;
import com.quanolio.weicai.util.DensityUtil;

public class KuaisanTypeDialog extends BottomDialog implements View.OnClickListener {

    /**
     * Section headers are registered as click targets in onViewCreated, and onClick maps each
     * header id to its arrow and content area.
     */
    private LinearLayout layout21;

    private LinearLayout layoutSum;

    private LinearLayout layout2Diff;

    private LinearLayout layout2Same;

    private LinearLayout layout3Same;

    /**
     * Content areas whose height is animated open and closed; each one holds one of the grids
     * below.
     */
    private LinearLayout content21;

    private LinearLayout sumContent;

    private LinearLayout content2Diff;

    private LinearLayout content2Same;

    private LinearLayout content3Same;

    /**
     * Each arrow's tag stores whether its section is open. The tag starts as false, and
     * toggleSection flips it.
     */
    private ImageView arrow21;

    private ImageView arrowSum;

    private ImageView arrow2Diff;

    private ImageView arrow2Same;

    private ImageView arrow3Same;

    /**
     * One grid per section, all filled from the numbers array.
     */
    private RecyclerView sumList;

    private RecyclerView list2Diff;

    private RecyclerView list2Same;

    private RecyclerView list3Same;

    private RecyclerView list21;

    // A 0 entry is shown as an invisible placeholder cell.
    private final int[] numbers= new int[]{4,5,6,7,8,9,10,11,12,13,14,15,0,16,17};

    /**
     * Built in initAnimations and shared by all five arrows.
     */
    private RotateAnimation expandAnimation;

    private RotateAnimation collapseAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_kuaisan_type;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layout21 = (LinearLayout) view.findViewById(R.id.ll21);
        content21 = (LinearLayout) view.findViewById(R.id.ll21Content);
        arrow21 = (ImageView) view.findViewById(R.id.iv21);

        layoutSum = (LinearLayout) view.findViewById(R.id.llSum);
        sumContent = (LinearLayout) view.findViewById(R.id.llSumContent);
        arrowSum = (ImageView) view.findViewById(R.id.ivSum);

        layout2Diff = (LinearLayout) view.findViewById(R.id.ll2Diff);
        content2Diff = (LinearLayout) view.findViewById(R.id.ll2DiffContent);
        arrow2Diff = (ImageView) view.findViewById(R.id.iv2diff);

        layout2Same = (LinearLayout) view.findViewById(R.id.ll2Same);
        content2Same = (LinearLayout) view.findViewById(R.id.ll2SameContent);
        arrow2Same = (ImageView) view.findViewById(R.id.iv2Same);

        layout3Same = (LinearLayout) view.findViewById(R.id.ll3Same);
        content3Same = (LinearLayout) view.findViewById(R.id.ll3SameContent);
        arrow3Same = (ImageView) view.findViewById(R.id.iv3Same);

        sumList = (RecyclerView) view.findViewById(R.id.recyclerSum);
        list2Diff = (RecyclerView) view.findViewById(R.id.recycler2Diff);
        list2Same = (RecyclerView) view.findViewById(R.id.recycler2Same);
        list3Same = (RecyclerView) view.findViewById(R.id.recycler3Same);
        list21 = (RecyclerView) view.findViewById(R.id.recycler21);

        layout21.setOnClickListener(this);
        layoutSum.setOnClickListener(this);
        layout2Diff.setOnClickListener(this);
        layout2Same.setOnClickListener(this);
        layout3Same.setOnClickListener(this);
        view.findViewById(R.id.tvClose).setOnClickListener(this);

        // All five grids get the same array, so every section shows 4 to 17 plus one blank cell.
        setupGrid(sumList, numbers);
        setupGrid(list2Diff, numbers);
        setupGrid(list2Same, numbers);
        setupGrid(list3Same, numbers);
        setupGrid(list21, numbers);

        // The tags must be set before any header click, because toggleSection unboxes the tag and
        // would throw on null.
        arrow21.setTag(false);
        arrowSum.setTag(false);
        arrow2Diff.setTag(false);
        arrow2Same.setTag(false);
        arrow3Same.setTag(false);

        initAnimations();
    }

    private void initAnimations() {


        // Pivots at half the arrow's width and height so the arrow spins in place. Fill-after
        // keeps it at 180 degrees, and the 200 ms duration matches the height animators.
        expandAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandAnimation.setFillAfter(true);
        expandAnimation.setDuration(200);


        // Starts at 180 so it continues from where expand stopped, and ends at 360, which looks
        // the same as the resting angle.
        collapseAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        collapseAnimation.setFillAfter(true);
        collapseAnimation.setDuration(200);
    }


    /**
     * Grows the view's height linearly from 0 to height over 200 ms. With height 300, a fraction
     * of 0.5 sets the height to 150.
     */
    private void expandSection(final View view , final int height) {

        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

        animator.setDuration(200);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) (height *animation.getAnimatedFraction());

                // Changing the params object alone does not trigger a new layout; passing it back
                // through setLayoutParams requests one, so the new height appears.
                view.getLayoutParams().height = value;
                view.setLayoutParams(view.getLayoutParams());

            }
        });
        animator.start();
    }

    /**
     * Shrinks the height from height to 0. For height 300, a fraction of 0.25 gives 300 - 75 =
     * 225, and a fraction of 1 gives exactly 0.
     */
    private void collapseSection(final View view , final int height) {

        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = height -(int) (height *animation.getAnimatedFraction());
                view.getLayoutParams().height = value;
                view.setLayoutParams(view.getLayoutParams());

            }
        });
        animator.start();
    }

    private int measureHeight(View view) {
        // UNSPECIFIED in both directions lets the view report its full natural height even while
        // its layout height is 0, and both animations use that height as their target.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int desiredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(desiredWidth, desiredHeight);

        return view.getMeasuredHeight();
    }


    /**
     * Builds a 4-column grid over the given array, with 9 dp spacing passed to
     * GridSpacingDecoration. With 15 entries that gives three full rows (4–7, 8–11, 12–15) and a
     * last row of blank, 16, 17.
     */
    private void setupGrid(RecyclerView recycler, final int[] numbers) {
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        recycler.addItemDecoration(new GridSpacingDecoration(DensityUtil.dpToPx(9), 4));

        recycler.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_kuaisan_tpye, parent, false);
                NumberHolder holder = new NumberHolder(view);
                holder.valueText = (TextView) view.findViewById(R.id.tvValue);
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                NumberHolder viewHolder = (NumberHolder) holder;
                // Visibility is set in both branches because holders are recycled, so a holder
                // last used for the blank cell has to be made visible again.
                if (numbers[position] == 0) {
                    viewHolder.itemView.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.valueText.setText(String.valueOf(numbers[position]));
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                // The count includes the 0 entry, and INVISIBLE keeps its space, so the blank
                // still takes a grid slot.
                return numbers.length;
            }

            class NumberHolder extends RecyclerView.ViewHolder {

                TextView valueText;

                public NumberHolder(View itemView) {
                    super(itemView);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll21:
                toggleSection(arrow21, content21);
                break;
            case R.id.llSum:
                toggleSection(arrowSum, sumContent);
                break;
            case R.id.ll2Diff:
                toggleSection(arrow2Diff, content2Diff);
                break;
            case R.id.ll2Same:
                toggleSection(arrow2Same, content2Same);
                break;
            case R.id.ll3Same:
                toggleSection(arrow3Same, content3Same);
                break;
            case R.id.tvClose:
                dismiss();
                break;
        }
    }

    // The arrow's tag holds whether the section is open; returns true when the section gets opened.
    private boolean toggleSection(View arrow, View content) {
        // The height is measured before either branch, so collapse starts from the full natural
        // height and expand ends at it.
        boolean show = false;
        boolean isOpened = (boolean) arrow.getTag();
        int height = measureHeight(content);

        if (isOpened) {
            arrow.startAnimation(collapseAnimation);
            collapseSection(content, height);
        } else {
            arrow.startAnimation(expandAnimation);
            expandSection(content, height);
            show = true;
        }
        // The tag flips right away rather than when the animation ends, so the next tap acts on
        // the new state.
        arrow.setTag(!isOpened);
        return show;
    }


    @Override
    protected int getDialogHeight() {
        // 450 dp converted to pixels for the current screen density.
        return DensityUtil.dpToPx(450);
    }
}
