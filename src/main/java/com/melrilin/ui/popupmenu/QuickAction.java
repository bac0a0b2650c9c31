package com.melrilin.ui.popupmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrilin.lib.R;

import java.util.ArrayList;

/**
 * Popup list of ActionItems shown below an anchor view. Rows are stacked vertically whatever the
 * orientation. A click on a row dismisses the popup and reports the row's position (its index
 * among the added items) and action ID.
 */
public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private LayoutInflater mInflater;
	private PopupWindow mWindow;
	private LinearLayout mTrack;
	private ArrayList<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mListener;

	public QuickAction(Context context, int orientation) {
		mInflater = LayoutInflater.from(context);
		View root = mInflater.inflate(R.layout.popup_vertical, null);
		mTrack = (LinearLayout) root.findViewById(R.id.idPopupTracks);
		mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup dismiss it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mWindow.setOutsideTouchable(true);
	}

	/**
	 * A null item is skipped, so positions count only the items added.
	 */
	public void addActionItem(ActionItem item) {
		if (item == null)
			return;

		final int pos = mItems.size();
		mItems.add(item);

		View row = mInflater.inflate(R.layout.popup_action_item, mTrack, false);
		ImageView icon = (ImageView) row.findViewById(R.id.idPopupIcon);
		if (item.mIcon != null)
			icon.setImageDrawable(item.mIcon);
		else
			icon.setVisibility(View.GONE);
		((TextView) row.findViewById(R.id.idPopupTitle)).setText(item.mTitle);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWindow.dismiss();
				if (mListener != null)
					mListener.onItemClick(QuickAction.this, pos, getActionItem(pos).getActionId());
			}
		});
		mTrack.addView(row);
	}

	public ActionItem getActionItem(int pos) {
		return mItems.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}
}
