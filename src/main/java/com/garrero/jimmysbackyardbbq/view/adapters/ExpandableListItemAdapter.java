package com.garrero.jimmysbackyardbbq.view.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link ArrayAdapter} whose rows are a title view and a content view; clicking the
 * title expands or collapses the content with a height animation. Only {@link #setLimit(int)}
 * groups are open at once, the oldest open group is collapsed when another one opens.
 * <p>
 * Forked from ListViewAnimations' ExpandableListItemAdapter (com.haarman.listviewanimations),
 * with group hooks ({@link #onExpand(View, int)}, {@link #onCollapse(View, int)}), programmatic
 * {@link #expandGroup(int)}/{@link #collapseGroup(int)} and an {@link OnExpandListener}.
 */
public abstract class ExpandableListItemAdapter<T> extends ArrayAdapter<T> {

	private static final int DEFAULT_TITLE_PARENT_RES_ID = 10000;
	private static final int DEFAULT_CONTENT_PARENT_RES_ID = 10001;

	public interface OnExpandListener {
		public void onExpand(int position);
		public void onExpandFinish(int position);
	}

	private Context mContext;
	private List<Long> mExpandedIds;
	private int mLimit;
	private AbsListView mAbsListView;
	private OnExpandListener mOnExpandListener;

	protected ExpandableListItemAdapter(Context context, List<T> items) {
		super(context, 0, items);
		mContext = context;
		mExpandedIds = new ArrayList<Long>();
	}

	/**
	 * The view shown on top of a row; clicking it toggles the group.
	 */
	public abstract View getTitleView(int position, View convertView, ViewGroup parent);

	/**
	 * The view shown below the title while the group is expanded.
	 */
	public abstract View getContentView(int position, View convertView, ViewGroup parent);

	/**
	 * The number of children in the group at the given position.
	 */
	public int getGroupCount(int groupPosition) {
		return 0;
	}

	/**
	 * Called when the group at the given position starts to expand.
	 *
	 * @param convertView the group's title view
	 */
	protected void onExpand(View convertView, int groupPosition) {
	}

	/**
	 * Called when the group at the given position starts to collapse.
	 *
	 * @param convertView the group's title view, or null when its row is not on screen
	 */
	protected void onCollapse(View convertView, int groupPosition) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (parent instanceof AbsListView) {
			mAbsListView = (AbsListView) parent;
		}

		ViewGroup view = (ViewGroup) convertView;
		ViewHolder viewHolder;

		if (view == null || !(view.getTag() instanceof ViewHolder)) {
			view = new RootView(mContext);

			viewHolder = new ViewHolder();
			viewHolder.titleParent = (ViewGroup) view.findViewById(DEFAULT_TITLE_PARENT_RES_ID);
			viewHolder.contentParent = (ViewGroup) view.findViewById(DEFAULT_CONTENT_PARENT_RES_ID);

			view.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) view.getTag();
		}

		View titleView = getTitleView(position, viewHolder.titleView, viewHolder.titleParent);
		if (titleView != viewHolder.titleView) {
			viewHolder.titleParent.removeAllViews();
			viewHolder.titleParent.addView(titleView);
		}
		viewHolder.titleView = titleView;
		titleView.setOnClickListener(new TitleViewOnClickListener(viewHolder.contentParent));

		View contentView = getContentView(position, viewHolder.contentView, viewHolder.contentParent);
		if (contentView != viewHolder.contentView) {
			viewHolder.contentParent.removeAllViews();
			viewHolder.contentParent.addView(contentView);
		}
		viewHolder.contentView = contentView;

		viewHolder.contentParent.setVisibility(mExpandedIds.contains(getItemId(position)) ? View.VISIBLE : View.GONE);
		viewHolder.contentParent.setTag(getItemId(position));

		ViewGroup.LayoutParams layoutParams = viewHolder.contentParent.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		viewHolder.contentParent.setLayoutParams(layoutParams);

		return view;
	}

	/**
	 * Sets how many groups can be open at once; 0 means no limit. Collapses every group.
	 */
	public void setLimit(int limit) {
		mLimit = limit;
		mExpandedIds.clear();
		notifyDataSetChanged();
	}

	public void setOnExpandListener(OnExpandListener onExpandListener) {
		mOnExpandListener = onExpandListener;
	}

	/**
	 * Expands the group at the given position, collapsing the oldest open group when the
	 * limit is reached.
	 */
	public void expandGroup(final int position) {
		Long id = getItemId(position);
		if (mExpandedIds.contains(id)) {
			return;
		}

		if (mLimit > 0 && mExpandedIds.size() >= mLimit) {
			collapseGroup(findPositionForId(mExpandedIds.get(0)));
		}

		mExpandedIds.add(id);

		if (mOnExpandListener != null) {
			mOnExpandListener.onExpand(position);
		}

		View row = findRowView(id);
		if (row == null) {
			// NOT ON SCREEN: THE ROW OPENS WHEN IT IS NEXT BOUND
			onExpand(getTitleView(position, null, new FrameLayout(mContext)), position);
			notifyDataSetChanged();
			if (mOnExpandListener != null) {
				mOnExpandListener.onExpandFinish(position);
			}
			return;
		}

		final ViewHolder viewHolder = (ViewHolder) row.getTag();
		onExpand(viewHolder.titleView, position);

		ValueAnimator animator = ExpandCollapseHelper.animateExpanding(viewHolder.contentParent);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				ViewGroup.LayoutParams layoutParams = viewHolder.contentParent.getLayoutParams();
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				viewHolder.contentParent.setLayoutParams(layoutParams);

				if (mOnExpandListener != null) {
					mOnExpandListener.onExpandFinish(position);
				}
			}
		});
	}

	/**
	 * Collapses the group at the given position.
	 */
	public void collapseGroup(int position) {
		Long id = getItemId(position);
		if (!mExpandedIds.contains(id)) {
			return;
		}

		mExpandedIds.remove(id);

		View row = findRowView(id);
		if (row == null) {
			onCollapse(null, position);
			return;
		}

		ViewHolder viewHolder = (ViewHolder) row.getTag();
		onCollapse(viewHolder.titleView, position);
		ExpandCollapseHelper.animateCollapsing(viewHolder.contentParent);
	}

	private void toggle(View contentParent) {
		int position = findPositionForId((Long) contentParent.getTag());

		if (mExpandedIds.contains(contentParent.getTag())) {
			collapseGroup(position);
		}
		else {
			expandGroup(position);
		}
	}

	private int findPositionForId(long id) {
		for (int i = 0; i < getCount(); i++) {
			if (getItemId(i) == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the row currently showing the group with this id, or null
	 */
	private View findRowView(long id) {
		if (mAbsListView == null) {
			return null;
		}

		for (int i = 0; i < mAbsListView.getChildCount(); i++) {
			View child = mAbsListView.getChildAt(i);
			if (child.getTag() instanceof ViewHolder) {
				Object tag = ((ViewHolder) child.getTag()).contentParent.getTag();
				if (tag != null && ((Long) tag) == id) {
					return child;
				}
			}
		}
		return null;
	}

	private static class ViewHolder {
		ViewGroup titleParent;
		ViewGroup contentParent;
		View titleView;
		View contentView;
	}

	private static class RootView extends LinearLayout {

		public RootView(Context context) {
			super(context);
			setOrientation(VERTICAL);

			ViewGroup titleViewGroup = new FrameLayout(context);
			titleViewGroup.setId(DEFAULT_TITLE_PARENT_RES_ID);
			addView(titleViewGroup, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			ViewGroup contentViewGroup = new FrameLayout(context);
			contentViewGroup.setId(DEFAULT_CONTENT_PARENT_RES_ID);
			addView(contentViewGroup, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private class TitleViewOnClickListener implements View.OnClickListener {

		private final View mContentParent;

		private TitleViewOnClickListener(View contentParent) {
			mContentParent = contentParent;
		}

		@Override
		public void onClick(View view) {
			toggle(mContentParent);
		}
	}

	/**
	 * Height animations for expanding and collapsing a view. Both start the animator they
	 * return, so callers only set its duration and listeners.
	 */
	public static class ExpandCollapseHelper {

		/**
		 * Shrinks the view to no height, then hides it.
		 */
		public static ValueAnimator animateCollapsing(final View view) {
			int origHeight = view.getHeight();

			ValueAnimator animator = createHeightAnimator(view, origHeight, 0);
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					view.setVisibility(View.GONE);
				}
			});
			animator.start();
			return animator;
		}

		/**
		 * Shows the view and grows it from no height to the height its content needs.
		 */
		public static ValueAnimator animateExpanding(final View view) {
			view.setVisibility(View.VISIBLE);

			View parent = (View) view.getParent();
			int width = parent == null ? 0
					: parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
			final int widthSpec = width > 0
					? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(widthSpec, heightSpec);

			ValueAnimator animator = createHeightAnimator(view, 0, view.getMeasuredHeight());
			animator.start();
			return animator;
		}

		private static ValueAnimator createHeightAnimator(final View view, int start, int end) {
			ValueAnimator animator = ValueAnimator.ofInt(start, end);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					int value = (Integer) valueAnimator.getAnimatedValue();

					ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
					layoutParams.height = value;
					view.setLayoutParams(layoutParams);
				}
			});
			return animator;
		}
	}
}
