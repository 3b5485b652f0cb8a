package com.selvivo.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.android.volley.Request;
import com.selvivo.SelviVoApp;
import com.selvivo.fragment.BaseFragment;
import com.selvivo.models.Song;
import com.selvivo.player.MusicController;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * Base for the app's activities: requests tagged for cancelling, Umeng sessions and events (the
 * app turned Umeng's automatic activity tracking off), and Back handed to the fragments first.
 */
public class BaseActivity extends FragmentActivity {

    public SelviVoApp getApp() {
        return (SelviVoApp) getApplication();
    }

    protected void addRequest(Request<?> request, String tag) {
        request.setTag(tag);
        getApp().addRequest(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    // 歌曲事件(喜欢/不喜欢), 字段与 MusicController 的 "MusicPlay" 事件相同
    protected void addUmengEvent(String eventId, Song song) {
        MobclickAgent.onEvent(this, eventId, MusicController.songEventData(song));
    }

    // 文章分享, 字段与 BaseFragment 的文章事件相同
    protected void addUmengShareEvent(String platform, String articleId, String title, String tag, int top) {
        HashMap<String, String> map = BaseFragment.articleEventData(articleId, title, tag, top);
        map.put("sharePlatform", platform);
        MobclickAgent.onEvent(this, "ArticleShareCount", map);
    }

    @Override
    public void onBackPressed() {
        if (!onBackPressed(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }

    /**
     * Gives Back to the visible fragments of fm: a BaseFragment's handleBackPress, then the
     * fragment's own child fragments and back stack, then fm's back stack.
     *
     * @return true when Back was consumed
     */
    protected boolean onBackPressed(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment == null || !fragment.isVisible()) {
                continue;
            }
            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).handleBackPress()) {
                return true;
            }
            if (onBackPressed(fragment.getChildFragmentManager())) {
                return true;
            }
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }
}
