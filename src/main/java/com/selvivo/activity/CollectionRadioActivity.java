/*
 * Shows the collected articles of the stored user in a list, where each row can be opened or
 * removed. onCreate either starts the load at once or, with no login, opens a login tip screen;
 * onActivityResult starts the load when that screen returns. startLoadDataTask fetches the list,
 * records each article id in the local DB once, and hands the list to CollectionAdapter; on error
 * the empty-state text becomes a retry link. A row's delete icon calls cancelCollect, and
 * isSending lets only one removal run at a time; a row click opens DetailCollectActivity with the
 * row's tag and id.
 */
package com.selvivo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selvivo.adapter.MyBaseAdapter;
import com.selvivo.database.DB;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.CollectArticle;
import com.selvivo.util.SettingUtil;
import com.selvivo.util.ToastUtils;

import java.util.ArrayList;

public class CollectionRadioActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = CollectionRadioActivity.class.getSimpleName();
	private ListView mListView;
	private TextView noneLikeTv;
	private CollectionAdapter adapter;
	/**
	 * Set when a delete request is sent and cleared in its onFinish; while it is set, further
	 * delete taps are ignored.
	 */
	private boolean isSending = false;
	private ProgressDialog mProgressDialog;
	/**
	 * Makes updateLikeArticle copy ids into the DB only on the first successful load of this
	 * activity instance; later reloads skip that step.
	 */
	private boolean isUpdate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_radio);
		mListView = (ListView) findViewById(R.id.listView);
		noneLikeTv = (TextView) findViewById(R.id.none_like);
		noneLikeTv.setOnClickListener(this);
		findViewById(R.id.setting_goback_iv).setOnClickListener(this);
		adapter = new CollectionAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's HolderView holds the tag and aid that holderViewSetData stored for
				// this position, so the click reads them from the view instead of the adapter
				// list.
				HolderView holderView = (HolderView) view.getTag();
				String articleid = holderView.aid;
				String tag = holderView.tag;
				Intent i = new Intent(CollectionRadioActivity.this, DetailCollectActivity.class);
				i.putExtra("tag", tag);
				i.putExtra("articleid", articleid);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
		// With no login, the list loads only after the tip screen returns through
		// onActivityResult.
		if (!getApp().isLogined()) {// 没有登录
			Intent loginTipIntent = new Intent(this, UnLoginTipActivity.class);
			startActivityForResult(loginTipIntent, 1);
			overridePendingTransition(0, android.R.anim.fade_in);
		} else {
			startLoadDataTask();
		}
	}

	private void startLoadDataTask() {
		// The back key can cancel this dialog but a tap outside cannot; onFinish dismisses it when
		// the request ends.
		mProgressDialog = ProgressDialog.show(this, null, "正在加载收藏文章...", true, true, null);
		mProgressDialog.setCanceledOnTouchOutside(false);
		Request<ArrayList<CollectArticle>> request = HttpRequestManager.getCollectArticleList(SettingUtil.getUid(this),
				new OnHttpResultHandler<ArrayList<CollectArticle>>() {
					@Override
					public void onSuccess(ArrayList<CollectArticle> result) {
						// A null or empty result counts as having no collection, and login is
						// checked again to pick the message shown.
						if (result != null && result.size() > 0) {
							updateLikeArticle(result);
							noneLikeTv.setVisibility(View.GONE);
							adapter.setDdata(result);
							adapter.notifyDataSetChanged();
						} else {
							if (!getApp().isLogined()) {
								noneLikeTv.setVisibility(View.VISIBLE);
								noneLikeTv.setText("请登录后再试！");
							} else {
								noneLikeTv.setVisibility(View.VISIBLE);
								noneLikeTv.setText("您没有收藏任何文章哦 -_-!");
							}
						}
						// After any reply the empty-state text is plain black and not clickable;
						// only onError turns it into a blue link that onClick uses to retry.
						noneLikeTv.setClickable(false);
						noneLikeTv.setTextColor(Color.BLACK);
					}

					@Override
					public void onError(int code, String message) {
						noneLikeTv.setClickable(true);
						noneLikeTv.setVisibility(View.VISIBLE);
						noneLikeTv.setText("网络异常,点击这里重试 -_-！");
						noneLikeTv.setTextColor(Color.parseColor("#2C7DFF"));
					}

					@Override
					public void onFinish() {
						mProgressDialog.dismiss();
					}
				});
		addRequest(request, TAG);
	}

	/**
	 * Per-row views plus the row's tag and aid, stored as the convert view's tag so that recycled
	 * rows and onItemClick can reach them.
	 */
	private class HolderView {
		ImageView coverImgIv;
		TextView titleTv;
		ImageView deleteIv;
		String tag;
		String aid;
	}

	class CollectionAdapter extends MyBaseAdapter<CollectArticle> {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (isEmptyData()) {
				return null;
			}
			final CollectArticle article = list.get(position);
			HolderView holderView = null;
			// Views are inflated only for a new row; a recycled convertView reuses its HolderView,
			// and only the data is bound again below.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(CollectionRadioActivity.this).inflate(R.layout.layout_collect_item,
						parent, false);
				holderView.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
				holderView.coverImgIv = (ImageView) convertView.findViewById(R.id.coverImg_iv);
				holderView.deleteIv = (ImageView) convertView.findViewById(R.id.delete_iv);
				holderView.titleTv.setText(article.getTitle());
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			holderViewSetData(article, holderView, position);
			return convertView;
		}
	}

	/**
	 * Binds a row to its article on every getView call and replaces the delete listener, so the
	 * listener captures this row's article and position and not those of a recycled row.
	 */
	private void holderViewSetData(final CollectArticle article, HolderView holderView, final int position) {
		holderView.tag = article.tag;
		holderView.aid = article.aid;
		holderView.titleTv.setText(article.getTitle());
		// With no cover path the launcher icon is set directly; otherwise Glide loads the full URL
		// and shows the same icon while loading or when loading fails.
		if (!TextUtils.isEmpty(article.getCoverImg())) {
			Glide.with(this).load(HttpURLUtil.getFullURL(article.getCoverImg()))
					.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_launcher)
					.error(R.drawable.ic_launcher).into(holderView.coverImgIv);
		} else {
			holderView.coverImgIv.setImageResource(R.drawable.ic_launcher);
		}
		holderView.deleteIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSending) {
					isSending = true;
					cancelCollect(article.aid, TAG, position);
				}
			}
		});
	}

	/**
	 * The given TAG is used to queue the request, and position is the list index removed once the
	 * request succeeds.
	 */
	protected void cancelCollect(String articleId, String TAG, final int position) {
		Request<String> request = HttpRequestManager.collectArticle(SettingUtil.getUid(this), articleId,
				new OnHttpResultHandler<String>() {
					@Override
					public void onSuccess(String result) {
						// On success the row is removed from the local list and the DB. The list is
						// not fetched again.
						DB.get().deleteCollectArticle(articleId);
						adapter.getData().remove(position);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(int code, String message) {
						ToastUtils.toast(getApplicationContext(), "网络异常,收藏失败");
					}

					@Override
					public void onFinish() {
						isSending = false;
					}
				});
		addRequest(request, TAG);
	}

	/**
	 * Adds the aid of each non-null article to the local DB; for example, a first load of 3
	 * articles adds 3 ids, and a later retry adds none because isUpdate is already true.
	 */
	private void updateLikeArticle(ArrayList<CollectArticle> list) {
		if (!isUpdate) {
			isUpdate = true;
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					CollectArticle collectArticle = list.get(i);
					if (collectArticle != null) {
						DB.get().addCollectArticle(collectArticle.getAid());
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		startLoadDataTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_goback_iv: {
			finish();
		}
			break;
		// This view is clickable only after onError, so a tap here retries the load.
		case R.id.none_like:
			startLoadDataTask();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.slide_out_right);
	}
}
