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
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("geneId", song.getMusic_type() + "");
        if (song.getMusic_type() > 0 && song.getMusic_type() <= MusicController.musicType.length) {
            map.put("geneName", MusicController.musicType[song.getMusic_type() - 1]);
        } else {
            map.put("geneName", "unknown");
        }
        map.put("musicSource", MusicController.songFrom[song.getFrom_type()]);
        map.put("musicName", song.getMusic_name());
        MobclickAgent.onEvent(this, eventId, map);
    }

    // 文章分享, 字段与 BaseFragment 的文章事件相同
    protected void addUmengShareEvent(String platform, String articleId, String title, String tag, int top) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sharePlatform", platform);
        map.put("articleId", articleId);
        map.put("articleShareTitle", title);
        map.put("articleType", tag);
        if (top == 1)
            map.put("articleSource", "topList");
        else
            map.put("articleSource", "normalList");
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
