/*
 * Shows a choice article: the argument's article id builds a URL that a JavaScript-enabled WebView
 * loads, while a separate request fetches the article's details to fill the title and the share
 * fields. Results are applied only while the fragment is attached; the first content entry becomes
 * the share text, or a default string if it is missing or empty. The back icon pops the back stack
 * or finishes the activity, and the share icon passes the stored fields to the base share dialog.
 */
package com.selvivo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Request;
import com.selvivo.activity.R;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.HttpURLUtil;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.ArticleDetailInfo;
import com.selvivo.util.CacheUtils;
import com.selvivo.view.SelvivoScrollView;

import java.util.List;

public class SelectionChoiceFragment extends BaseFragment implements View.OnClickListener{

	public static final String TAG = SelectionChoiceFragment.class.getSimpleName();
	private TextView titleTv;
	private SelvivoScrollView mScrollView;
	private String shareText ;
	private int top;
	private String tag;
	private String title;
	private String mArticleId;
	private String url;
	private String mShareImg;
	private WebView webView;
	/**
	 * Read from the cache under "choice" in onCreate; it hides the base class field of the same
	 * name, which showGuideDialog uses.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments holding "articleid"; both the page URL and the detail request use
		// this id.
		mArticleId = getArguments().getString("articleid");
		isFirst = CacheUtils.getBoolen(getActivity(), "choice", true);
	}

	@Nullable
   @Override
   public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
   	View rootView = inflater.inflate(R.layout.fragment_selection_choice_panel,container,false);
   	mScrollView = (SelvivoScrollView) rootView.findViewById(R.id.choice_scrollview);
   	titleTv = (TextView) rootView.findViewById(R.id.choice_title_tv);
   	rootView.findViewById(R.id.share).setOnClickListener(this);
   	webView = (WebView) rootView.findViewById(R.id.choice_webview);
   	webView.getSettings().setJavaScriptEnabled(true);
   	// For example, article id 42 gives the auth base URL followed by "/choice/42".
   	url = HttpURLUtil.getUrlAuth() + "/choice/"+ mArticleId;
   	webView.loadUrl(url);
   	rootView.findViewById(R.id.choice_goback_iv).setOnClickListener(this);
   	return rootView;
   }
    @Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Started after the view exists, because onSuccess writes to titleTv.
		startLoadDataTask();
	}
    private void startLoadDataTask() {
    	Request<ArticleDetailInfo> request = HttpRequestManager.getChoiceArticleDetailInfo(mArticleId,
    			new OnHttpResultHandler<ArticleDetailInfo>() {

    				@Override
    				public void onSuccess(ArticleDetailInfo result) {
    					if (!isFragmentDetach()) {
    						top = result.getTop();
    						tag = result.getTag();
    						title = result.getTitle();
    						mShareImg = result.getShareImg();
    						List<String> contentList = result.getContent();
    	    				// A null or empty list leaves shareText unchanged, and the empty check
    	    				// below then puts in the default text.
    	    				if (contentList != null && contentList.size() != 0)
    	    					shareText = contentList.get(0);
    	    				if (TextUtils.isEmpty(shareText)){
    	    					shareText = getResources().getString(R.string.deful_share_text);
    	    				}
    	    				titleTv.setText(title);
    						addUmengArticleClickCount(result);
    					}
    				}

    				@Override
    				public void onError(int code,String message) {
    					if (isFragmentDetach()) {
    					}
    				}

    				@Override
    				public void onFinish() {
    					if (isFragmentDetach()) {
    					}
    				}
    			});
    	// Queued under TAG, so cancelRequest(TAG) cancels it.
    	addRequest(request,TAG);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choice_goback_iv:
			// Pops this fragment if anything is on the back stack, otherwise closes the whole
			// activity.
			if (getFragmentManager().getBackStackEntryCount() > 0)
				getFragmentManager().popBackStack();
			else
				getActivity().finish();
			break;
		case R.id.share:
			// Before the details arrive, title, tag, image and share text are still null and top
			// is 0.
			share(mArticleId,title,mShareImg,tag,top,shareText);
			break;
		}
		
	}
}
