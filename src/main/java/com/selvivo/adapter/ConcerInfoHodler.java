/*
 * Holds the place, date and week text views of one concert row, looked up once when the holder is
 * built, so that RecyclerConcertAdapter can bind rows without searching the view again.
 */
package com.selvivo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvivo.activity.R;

/**
 * 自定义ViewHolder
 */
class ConcerInfoHodler extends RecyclerView.ViewHolder {

	final TextView placeTv;
	final TextView dateTv;
	final TextView weekTv;

	public ConcerInfoHodler(View itemView) {
		super(itemView);
		placeTv = (TextView) itemView.findViewById(R.id.place_tv);
		dateTv = (TextView) itemView.findViewById(R.id.date_tv);
		weekTv = (TextView) itemView.findViewById(R.id.week_tv);
	}

}
