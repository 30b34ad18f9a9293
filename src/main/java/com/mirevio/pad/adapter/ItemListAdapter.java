/*
 * Feeds a ListView with two kinds of rows built from a list of ItemInfo: section label rows and
 * content rows, chosen by each item's type. A parallel selectionList holds one SelectionItem per
 * item, in the same order. Each SelectionItem carries a checked flag that getView copies into the
 * content row's CheckBox. The constructor and every notifyDataSetChanged call rebuild that list
 * with all flags false, so any data refresh or change of selection mode clears the checks. Rows
 * are reused through view holders stored as view tags, and selectionMode decides whether content
 * rows show their CheckBox.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.vo.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends BaseAdapter {

	private List<ItemInfo> items;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Two row layouts, label and content. ListView recycles rows per view type, so getItemViewType
	 * may only return 0 or 1.
	 */
	private static final int VIEW_TYPE_COUNT = 2;

	// 0:不显示多选框 其他:显示多选框
	private int selectionMode;

	/**
	 * Builds the selection list up front so getView can read selectionList.get(position) on the
	 * first layout pass. items must be non-null here, because items.size() is called without a
	 * check.
	 */
	public ItemListAdapter(Context context, List<ItemInfo> items) {

		this.items = items;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 初始化选择数据
		if (selectionList == null) {
			selectionList = new ArrayList<SelectionItem>();
		} else {
			selectionList.clear();
		}

		// One entry per item, with index i matching the list position; e.g. items with videoIds 5
		// and 8 give entries (5, 0, false) and (8, 1, false).
		for (int i = 0; i < items.size(); i++) {
			selectionList.add(new SelectionItem(items.get(i).videoId, i, false));
		}
	}

	/**
	 * description:获取列表项的个数
	 */
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * description:获取某一位置的列表项
	 * 
	 * @param position
	 *            列表项位置
	 * @return Object
	 */
	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	/**
	 * description:获取某一位置列表项的ID
	 * 
	 * @param position
	 *            列表项位置
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// The item's type doubles as the view-type index. This makes ListView hand getView only
		// recycled rows whose tag holds the holder for that type.
		return items.get(position).type;
	}

	/**
	 * Disabled rows ignore clicks and are not selectable, so section labels never reach the list's
	 * item click listener.
	 */
	@Override
	public boolean isEnabled(int position) {
		// 只有内容项可点击，分组标签项不可点击
		if (ItemInfo.ITEM == items.get(position).type)
			return true;
		else
			return false;
	}

	/**
	 * description:设置选择模式（显示多选框模式或是不显示多选框模式）
	 * 
	 * @param selectionMode
	 */
	public void setSelectionMode(int selectionMode) {
		// Redraws the rows so CheckBox visibility follows the new mode. Because it goes through
		// the override below, it also resets every checked flag.
		this.selectionMode = selectionMode;
		notifyDataSetChanged();
	}

	/**
	 * 多选选择的数据模型
	 */

	public List<SelectionItem> selectionList = null;

	@Override
	public void notifyDataSetChanged() {
		// Any caller that marks items as checked must do so after this call, because the loop
		// below replaces every entry with an unchecked one.
		super.notifyDataSetChanged();
		// 初始化选择数据
		if (selectionList == null) {
			selectionList = new ArrayList<ItemListAdapter.SelectionItem>();
		} else {
			selectionList.clear();
		}

		for (int i = 0; i < items.size(); i++) {
			selectionList.add(new SelectionItem(items.get(i).videoId, i, false));
		}
	}

	/**
	 * Selection record for one item: its videoId, its position in items, and whether it is
	 * checked. As a non-static inner class, each instance holds a reference to the adapter.
	 */
	public class SelectionItem {
		public int videoId;
		public int position;
		public boolean checked;

		public SelectionItem(int videoId, int position, boolean checked) {
			this.videoId = videoId;
			this.position = position;
			this.checked = checked;
		}
	}

	/**
	 * Inflates or reuses a row and binds its holder. It then lays the row out and fills it by the
	 * type of holder in the tag, not directly by the item's type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LabelItemHolder labelItemHolder = null;
		ContentItemHolder contentItemHolder = null;

		// 获取数据
		ItemInfo itemInfo = items.get(position);

		if (convertView == null) {
			switch (itemInfo.type) {
			case ItemInfo.SECTION:

				convertView = inflater
						.inflate(R.layout.item_label_layout, null);
				labelItemHolder = new LabelItemHolder();
				labelItemHolder.titleView = (TextView) convertView
						.findViewById(R.id.txtLableTitle);
				labelItemHolder.labelPointView = (ImageView) convertView
						.findViewById(R.id.imgLabelPoint);
				labelItemHolder.topLineView = (TextView) convertView
						.findViewById(R.id.topVirticalLine);
				labelItemHolder.lineContainer = (RelativeLayout) convertView
						.findViewById(R.id.rlLineView);
				labelItemHolder.titleContainer = (RelativeLayout) convertView
						.findViewById(R.id.rlContenTitle);

				convertView.setTag(labelItemHolder);

				break;

			case ItemInfo.ITEM:

				convertView = inflater.inflate(R.layout.item_content_layout,
						null);
				contentItemHolder = new ContentItemHolder();
				contentItemHolder.titleView = (TextView) convertView
						.findViewById(R.id.txtItemTitle);
				contentItemHolder.watchTimeView = (TextView) convertView
						.findViewById(R.id.txtwatchTime);
				contentItemHolder.labelPointView = (ImageView) convertView
						.findViewById(R.id.imgItemLabelPoint);
				contentItemHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.ckbSelectedBtn);
				contentItemHolder.lineContainer = (RelativeLayout) convertView
						.findViewById(R.id.rlLineView);
				contentItemHolder.titleContainer = (RelativeLayout) convertView
						.findViewById(R.id.rlTitleView);
				convertView.setTag(contentItemHolder);
				break;
			}

		} else {

			// A recycled row's tag tells which holder it carries. With matching view types, this
			// agrees with itemInfo.type.
			if (convertView.getTag() instanceof LabelItemHolder) {
				labelItemHolder = (LabelItemHolder) convertView.getTag();
			} else {
				contentItemHolder = (ContentItemHolder) convertView.getTag();
			}
		}

		// 此处还是需要再次判断convertView的Tag类型的，
		// 要不然会报类型转换异常，例如本来是LabelItemHolder类型，强制转换成ContentItemHolder（实际是不存在的类型），所以会失败
		if (convertView.getTag() instanceof LabelItemHolder) {
			RelativeLayout.LayoutParams mLineLayout = (RelativeLayout.LayoutParams) labelItemHolder.lineContainer
					.getLayoutParams();
			RelativeLayout.LayoutParams mTitleLayout = (RelativeLayout.LayoutParams) labelItemHolder.titleContainer
					.getLayoutParams();
			// The label whose listPosition is 0 gets a transparent top line and the padding_60
			// height for both containers. Every other label gets the gray line and the paddint_90
			// height.
			if (itemInfo.listPosition == 0) {
				labelItemHolder.topLineView
						.setBackgroundResource(android.R.color.transparent);
				mLineLayout.height = (int) context.getResources().getDimension(
						R.dimen.padding_60);
				mTitleLayout.height = (int) context.getResources()
						.getDimension(R.dimen.padding_60);
			} else {
				labelItemHolder.topLineView
						.setBackgroundResource(R.color.gray_line);
				mLineLayout.height = (int) context.getResources().getDimension(
						R.dimen.paddint_90);
				mTitleLayout.height = (int) context.getResources()
						.getDimension(R.dimen.paddint_90);
			}

			// The LayoutParams objects were changed in place. Passing them back through
			// setLayoutParams makes the views request a layout with the new heights.
			labelItemHolder.lineContainer.setLayoutParams(mLineLayout);
			labelItemHolder.titleContainer.setLayoutParams(mTitleLayout);

			labelItemHolder.titleView.setText(itemInfo.title);
			labelItemHolder.labelPointView
					.setBackgroundResource(itemInfo.drawableId);
		} else {
			// Content rows always use the paddint_90 height for both their title and line
			// containers.
			RelativeLayout.LayoutParams mTitleLayout = (RelativeLayout.LayoutParams) contentItemHolder.titleContainer
					.getLayoutParams();
			mTitleLayout.height = (int) context.getResources().getDimension(
					R.dimen.paddint_90);
			contentItemHolder.titleContainer.setLayoutParams(mTitleLayout);

			RelativeLayout.LayoutParams mLineLayout = (RelativeLayout.LayoutParams) contentItemHolder.lineContainer
					.getLayoutParams();
			mLineLayout.height = (int) context.getResources().getDimension(
					R.dimen.paddint_90);
			contentItemHolder.lineContainer.setLayoutParams(mLineLayout);

			contentItemHolder.titleView.setText(itemInfo.title);
			contentItemHolder.watchTimeView.setText(itemInfo.watchTime);
			contentItemHolder.labelPointView
					.setBackgroundResource(itemInfo.drawableId);

			// 显示多选框
			if (selectionMode == 0) {
				// selectionMode 0 hides the CheckBox with GONE, so it takes no space in the row.
				// Any other value shows it.
				contentItemHolder.checkBox.setVisibility(View.GONE);
			} else {
				contentItemHolder.checkBox.setVisibility(View.VISIBLE);
			}

			// The flag is read by position, so selectionList must have an entry for every item.
			// That is why it is rebuilt on every notifyDataSetChanged.
			contentItemHolder.checkBox.setChecked(selectionList.get(position).checked);
		}

		return convertView;
	}

	/**
	 * Views of a label row, looked up once at inflation and kept in the row's tag.
	 */
	class LabelItemHolder {
		// 标签圆点
		public ImageView labelPointView;
		public RelativeLayout lineContainer;
		public TextView topLineView;
		// 标题
		public TextView titleView;

		// 标题容器
		public RelativeLayout titleContainer;
	}

	/**
	 * Views of a content row, including the CheckBox that mirrors the SelectionItem at the same
	 * position.
	 */
	public class ContentItemHolder {
		// 标签圆点
		public ImageView labelPointView;
		public RelativeLayout lineContainer;
		// 标题
		public TextView titleView;
		// 观看时间
		public TextView watchTimeView;
		public RelativeLayout titleContainer;

		// 选择框
		public CheckBox checkBox;

	}

}
