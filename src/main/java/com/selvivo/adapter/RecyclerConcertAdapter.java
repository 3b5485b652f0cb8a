/*
 * Backs the "buy tickets first" list with a list of ConcertInfo that starts empty. getData returns
 * that live list so callers can fill it. Rows are built from layout_concert_info_item, and each
 * bind copies the place, date and week into a ConcerInfoHodler.
 */
package com.selvivo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvivo.activity.R;
import com.selvivo.models.ConcertInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢先购票
 */
public class RecyclerConcertAdapter extends RecyclerView.Adapter<ConcerInfoHodler> {

	private List<ConcertInfo> mConcerInfoList;// 当前的数据集合
	private Context mContext;

	public RecyclerConcertAdapter(Context context) {
		mConcerInfoList = new ArrayList<ConcertInfo>();
		this.mContext = context;
	}

	/**
	 * Returns the list itself, not a copy. RecyclerView shows changes made through it only after a
	 * notify call on this adapter.
	 */
	public List<ConcertInfo> getData() {
		return mConcerInfoList;
	}


	//获取具体布局
	@Override
	public ConcerInfoHodler onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_concert_info_item, parent, false);
		return new ConcerInfoHodler(itemView);
	}

	@Override
	public void onBindViewHolder(ConcerInfoHodler holder, int position) {
		// position comes from getItemCount, so it is always within the list at bind time.
		ConcertInfo concertInfo = mConcerInfoList.get(position);
		holder.placeTv.setText(concertInfo.getPlace());
		holder.dateTv.setText(concertInfo.getDate());	
		holder.weekTv.setText(concertInfo.getWeek());

	}

	@Override
	public int getItemCount() {
		return mConcerInfoList.size();
	}

}
