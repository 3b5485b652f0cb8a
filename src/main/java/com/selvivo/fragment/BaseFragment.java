/*
 * Gives the app's fragments shared behaviour: it reports page start and end to Umeng on resume and
 * pause, and sends Volley requests through the application object under a tag so they can be
 * cancelled together. It opens a share dialog that passes an article's fields to a QQ, Weixin or
 * Weibo share activity. It also records article read and click analytics, where the local DB makes
 * a read event fire at most once per article, and sends a collect request whose reply updates that
 * DB. Image taps are found by two listeners sharing the open flag: the image's touch listener sets
 * it on down, and the scroll view's dispatch listener clears it on a drag or opens PhotoActivity
 * on up.
 */
package com.selvivo.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.selvivo.SelviVoApp;
import com.selvivo.activity.PhotoActivity;
import com.selvivo.activity.R;
import com.selvivo.activity.ShareQQActivity;
import com.selvivo.activity.ShareWeiboActivity;
import com.selvivo.activity.ShareWeixinActivity;
import com.selvivo.database.DB;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.ArticleDetailInfo;
import com.selvivo.util.CacheUtils;
import com.selvivo.util.GlobalVar;
import com.selvivo.util.SettingUtil;
import com.selvivo.util.ToastUtils;
import com.selvivo.view.SelectionNestedScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BaseFragment extends Fragment {

    /**
     * Set when a finger goes down on an image, cleared when the finger moves more than 5 pixels,
     * and consumed on up; one flag serves every image and the scroll view of this fragment.
     */
    private boolean open = false;
    /**
     * Whether the guide dialog may still need showing; once showGuideDialog shows it or reads
     * false from the cache, it stays false for this instance.
     */
    protected boolean isFirst = true;
    public static String ACTION_NETWORK_ENABLE = "action_network_enable";
    LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained from the host activity, so it is only available from onCreate on.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the runtime subclass's simple name, so each concrete fragment is
        // reported under its own name; onPause ends the same name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Async callbacks check this before touching views or resources: true with no activity, a
     * finishing activity, or a detached fragment.
     */
    protected boolean isFragmentDetach() {
        return getActivity() == null || getActivity().isFinishing() || isDetached();
    }

    /**
     * Returns false, so the back press is not consumed; subclasses that handle back themselves
     * override this to return true.
     */
    public boolean handleBackPress() {
        return false;
    }

    protected SelviVoApp getApp() {
        // Null before attach and after detach, which is why the request helpers check it before
        // use.
        return getActivity() != null ? (SelviVoApp) getActivity().getApplication() : null;
    }

    protected void addRequest(Request request, String tag) {
        // The tag is set before queueing so cancelRequest(tag) can match it; with no application
        // the request is not queued at all.
        request.setTag(tag);
        if (getApp() != null)
            getApp().addRequest(request);
    }

    protected void cancelRequest(String tag) {
        if (getApp() != null)
            getApp().cancelRequest(tag);
    }
    
	protected void share(final String articleId,final String title,final String shareImg,final String tag,
			final int top,final String shareText) {
    	final Dialog dialog = new Dialog(getActivity());
        // The platform title divider is looked up by name and may not exist, hence the null check.
        int divierId = getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(divierId);
        if(divider != null)
        	divider.setBackgroundColor (Color.TRANSPARENT);
        // A transparent window background leaves only the inflated dialog_share layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share, null, false);
		ImageView qqShareIv = (ImageView) dialogView.findViewById(R.id.dialog_share_qq_iv);
		final ImageView weixinShareIv = (ImageView) dialogView.findViewById(R.id.dialog_share_weixin_iv);
		final ImageView weiboShareIv = (ImageView) dialogView.findViewById(R.id.dialog_share_weibo_iv);
		
		// One listener serves all three icons and dismisses the dialog after any of them is
		// clicked.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				//QQ
				case R.id.dialog_share_qq_iv:
					shareQQ(articleId,title,shareImg,tag,top,shareText);
					break;
				//微信
				case R.id.dialog_share_weixin_iv:
					shareWeixin(articleId,title,shareImg,tag,top,shareText);
					break;
				//微博
				case R.id.dialog_share_weibo_iv:
					// The Weibo icon is made unclickable for 1500 ms while the share activity
					// starts, so repeated taps in that window are ignored; the posted runnable
					// restores it.
					weiboShareIv.setClickable(false);
					shareWeibo(articleId,title,shareImg,tag,top,shareText);
						ToastUtils.toast(getApp(),"正在跳转微博分享");
						weiboShareIv.postDelayed(new Runnable() {
							public void run() {
								weiboShareIv.setClickable(true);
							};
						}, 1500);
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		};
        
        qqShareIv.setOnClickListener(onClickListener);
        weixinShareIv.setOnClickListener(onClickListener);
        weiboShareIv.setOnClickListener(onClickListener);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    // 分享到微信
    protected void shareWeixin(final String articleId,final String title,final String shareImg,
    		final String tag,final int top,final String shareText){
        // With no network only a toast is shown and no activity starts; the same check opens
        // shareQQ and shareWeibo.
        if (!getApp().checkNetWorkEnable())
            Toast.makeText(getActivity(), R.string.network_disable, Toast.LENGTH_SHORT).show();
        else {
            // The extra keys "articleid", "title", "shareImg", "tag", "top" and "shareText" are
            // the same in all three share methods, so a share activity can read any of them the
            // same way.
            Intent intent = new Intent(getActivity(), ShareWeixinActivity.class);
    		intent.putExtra("articleid",articleId);
    		intent.putExtra("title",title);
    		intent.putExtra("shareImg", shareImg);
    		intent.putExtra("tag",tag);
    		intent.putExtra("top",top);
    		intent.putExtra("shareText",shareText);
            startActivity(intent);
			// activity 出场和入场动画
			getActivity().overridePendingTransition(0, android.R.anim.fade_in);
        }
    }
    
    protected void shareQQ(final String articleId,final String title,final String shareImg,
    		final String tag,final int top,final String shareText) {
        if (!getApp().checkNetWorkEnable())
            Toast.makeText(getActivity(), R.string.network_disable, Toast.LENGTH_SHORT).show();
        else {
            Intent intent = new Intent(getActivity(), ShareQQActivity.class);
    		intent.putExtra("articleid",articleId);
    		intent.putExtra("title",title);
    		intent.putExtra("shareImg", shareImg);
    		intent.putExtra("tag",tag);
    		intent.putExtra("top",top);
    		intent.putExtra("shareText",shareText);
            startActivity(intent);
			// activity 出场和入场动画
			getActivity().overridePendingTransition(0, android.R.anim.fade_in);
        }
    }
    
    protected  void shareWeibo(final String articleId,final String title,final String shareImg,
    		final String tag,final int top,final String shareText) {
        if (!getApp().checkNetWorkEnable())
            Toast.makeText(getActivity(), R.string.network_disable, Toast.LENGTH_SHORT).show();
        else {
            Intent intent = new Intent(getActivity(), ShareWeiboActivity.class);
    		intent.putExtra("articleid",articleId);
    		intent.putExtra("title",title);
    		intent.putExtra("shareImg", shareImg);
    		intent.putExtra("tag",tag);
    		intent.putExtra("top",top);
    		intent.putExtra("shareText",shareText);
            startActivity(intent);
			// activity 出场和入场动画
			getActivity().overridePendingTransition(0, android.R.anim.fade_in);
        }
    }
    
	/**
	 * A new screen for an article's tag, or null for an unknown tag. "main" and "thatSong" both
	 * open the review fragment.
	 */
	public static BaseFragment newSelectionFragment(String tag) {
		// The constant is on the left of each equals, so a null tag falls through to the null
		// return.
		if ("main".equals(tag) || "thatSong".equals(tag)) {
			return new SelectionReviewFragment();
		} else if ("concert".equals(tag)) {
			return new SelectionConcertFragment();
		} else if ("evaluation".equals(tag)) {
			return new SelectionEvaluationFragment();
		} else if ("interview".equals(tag)) {
			return new SelectionInterviewFragment();
		} else if ("morningSong".equals(tag)) {
			return new SelectionMorningSongFragment();
		} else if ("choice".equals(tag)) {
			return new SelectionChoiceFragment();
		}
		return null;
	}

	/**
	 * The analytics fields of an article event (read, click, and BaseActivity's share).
	 */
	public static HashMap<String, String> articleEventData(String articleId, String title, String tag, int top) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("articleId", articleId);
		map.put("articleShareTitle", title);
		map.put("articleType", tag);
		// Only top equal to 1 counts as the top list; 0 or any other value, such as 2, gives
		// "normalList".
		if (top == 1)
			map.put("articleSource", "topList");
		else
			map.put("articleSource", "normalList");
		return map;
	}

	// 文章打开数
    protected void addUmengArticleReadCount(ArticleDetailInfo articleDetailInfo) {
    	if (articleDetailInfo != null) {
    		// A true result means the DB already holds this article, so no event is sent; the
    		// article is added only after the event, so the next call skips it.
    		if (!DB.get().queryByArticleId(articleDetailInfo.getArticleId())) {
    			MobclickAgent.onEvent(getActivity(), "ArticleReadCount", articleEventData(articleDetailInfo.getArticleId(),
    					articleDetailInfo.getTitle(), articleDetailInfo.getTag(), articleDetailInfo.getTop()));
    			DB.get().addArticleReadCount(articleDetailInfo);
    		}
    	}
	}
	// 文章打点
	protected void addUmengArticleClickCount(ArticleDetailInfo articleDetailInfo) {
		if (articleDetailInfo != null) {
			// Unlike the read count, nothing is de-duplicated here: each call sends one click
			// event.
			MobclickAgent.onEvent(getActivity(), "ArticleClickCount", articleEventData(articleDetailInfo.getArticleId(),
					articleDetailInfo.getTitle(), articleDetailInfo.getTag(), articleDetailInfo.getTop()));
		}

	}
	// 收藏
	protected void collectArticle(final String articleId,String requestTag){
		// The user id comes from saved settings and the request is queued under the caller's
		// requestTag.
		Request<String> request = HttpRequestManager.collectArticle(SettingUtil.getUid(getActivity()),articleId,
				new OnHttpResultHandler<String>() {
			@Override
			public void onSuccess(String result) {
				// Only the exact reply "成功收藏" marks the article collected in the DB; any other
				// reply, null included, removes it, so the server's answer decides the local
				// state.
				if (result != null && result.equals("成功收藏")) {
					DB.get().addCollectArticle(articleId);
				} else {
					DB.get().deleteCollectArticle(articleId);
				}
			}

			@Override
			public void onError(int code, String message) {
				// On error only a toast is shown and the DB is left as it was.
				ToastUtils.toast(getActivity(), "网络异常,收藏失败");
			}

			@Override
			public void onFinish() {
			}
		});
		addRequest(request, requestTag);
	}
	// 首次使用时显示一次引导提示框
    protected void showGuideDialog(String tag) {
    	// The cache is read only while the in-memory flag is still true; for example, the first
    	// call reads the default true, shows the dialog and saves false under this tag, so later
    	// calls, even after a restart, show nothing.
    	if (isFirst)
    		isFirst = CacheUtils.getBoolen(getActivity(), tag, true);
    	if (isFirst) {
    		isFirst = false;
    		CacheUtils.putBoolen(getActivity(), tag, false);
    		ToastUtils.showDialog(getActivity(),R.drawable.double_click_back_top,2500);
    	}
	}
    
    //scrollView滑到底部加统计
	protected void onScrolltoBottomListener(SelectionNestedScrollView scrollView, ArticleDetailInfo articleDetailInfo) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			int scrollViewHeight = scrollView.getHeight();
			// Assumes the scroll view has a child at index 0 whose height is the full content
			// height.
			int contentHeight = scrollView.getChildAt(0).getHeight();
			int scrollY = scrollView.getScrollY();
			int range = (int) getResources().getDimension(R.dimen.range);
			// Fires at or past the end less range. For example, with content 3000, view 1800 and
			// range 200, every scrollY from 1000 counts. Repeats for the same article are absorbed
			// by the DB check.
			if (contentHeight <= scrollY + scrollViewHeight + range) {
				addUmengArticleReadCount(articleDetailInfo);
			}
		}

	}
	
	/**
	 * The URL is stored on the view under R.id.image_uri so the shared listener reads it from
	 * whichever image was touched.
	 */
	void setOnTouchListener(ImageView imageView, String imgUrl) {
		if (imageView != null) {
			imageView.setTag(R.id.image_uri, imgUrl);
			imageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						open = true;
						GlobalVar.clickImage = (String) v.getTag(R.id.image_uri);
						break;
					}
					// Returning false leaves the touch unconsumed, so scrolling and other handlers
					// still receive it.
					return false;
				}
			});
		}

	}
	
	void setOndispatchTouchEvent(SelectionNestedScrollView scrollView) {
		if (scrollView != null) {
			scrollView.setOndispatchTouchEvent(new SelectionNestedScrollView.OndispatchTouchEvent() {
				// Per-listener state: the y of the last down, then of the latest move.
				float downY = 0f;
				float moveY = 0f;
				@Override
				public void dispatchTouchEvent(MotionEvent ev) {
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downY = ev.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						moveY = ev.getY();
						// A drag of more than 5 pixels means the gesture is a scroll, not a tap,
						// so no image opens on release.
						if (Math.abs(moveY- downY) > 5) {
							open = false;
						}
						break;
					case MotionEvent.ACTION_UP:
						// Open is only true if an image saw the down of this gesture and no drag
						// cleared it; resetting it stops a later up from reopening.
						if (open) {
							openImage();
							open = false;
						}
						break;
					}
				}
			});
		}

	}

	private void openImage() {
		// No extras are sent; the tapped image's URL is left in GlobalVar.clickImage by the touch
		// listener.
		Intent intent = new Intent(getActivity(), PhotoActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The shared static image list and share drawable are reset when any fragment of this type
		// detaches.
		GlobalVar.imageUrlList.clear();
		GlobalVar.shareDrawable = null;
	}
	
	
}
