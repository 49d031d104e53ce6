/*
 * Shows one of three emoji lists inside a single screen. initializeView registers three
 * EmojiFragment instances in a fragment cache, keyed 0 to 2; each gets its index as key_type and
 * its title as key_common. The key_type read in initParams then selects the cached fragment to
 * show and the page title in initData. initData also loads an advert into rl_content. initData
 * depends on both emojiType and the cache being set first.
 */
package com.alsarix.doutu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.alsarix.doutu.R;
import com.alsarix.doutu.ui.fragment.EmojiFragment;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.framework.common.FragmentCacheManager;
import com.thl.framework.statusbar.StatusBarTransluteUtils;
import com.thl.thl_advertlibrary.helper.InterBannerAdvertHelper;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

public class DoutuActivity extends BaseAppActivity {

    RelativeLayout rl_content;
    int emojiType = 0;
    /**
     * The array index doubles as the type value. The type passed to openActivity must be 0, 1 or
     * 2, because initData uses it to index this array.
     */
    private String[] titles = {"最新表情","表情模板","最新套图"};
    private FragmentCacheManager fragmentCacheManager;
    InterBannerAdvertHelper advertHelper;

    public static void openActivity(Context context, int type){
        Intent intent = new Intent(context, DoutuActivity.class);
        intent.putExtra("key_type", type);
        context.startActivity(intent);
    }

    @Override
    public void initializeView() {
        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);
        rl_content = findViewById(R.id.rl_content);
        fragmentCacheManager = new FragmentCacheManager();
        fragmentCacheManager.setUp(this, R.id.fl_content);

        Bundle bundle;
        // One Bundle per fragment, so each EmojiFragment gets its own type and title. Index 1, for
        // example, gets key_type 1 and titles[1].
        for (int i = 0; i < titles.length; i ++){
            bundle = new Bundle();
            bundle.putInt("key_type", i);
            bundle.putString("key_common", titles[i]);
            fragmentCacheManager.addFragmentToCache(i, EmojiFragment.class, bundle);
        }
    }

    @Override
    protected void initParams(Intent intent) {
        super.initParams(intent);
        // Falls back to 0, the first list, when the launching Intent carries no key_type.
        emojiType = intent.getIntExtra("key_type",0);
    }

    @Override
    public void initData() {
        super.initPubTitleBar(titles[emojiType]);
        // The cache key equals the loop index used when the fragments were added, so emojiType 2
        // shows the third EmojiFragment.
        fragmentCacheManager.setCurrentFragment(emojiType);

        // Looks up the first advert configured for this location key. When the helper reports its
        // view ready, the view is placed into rl_content.
        advertHelper = new InterBannerAdvertHelper(this, AdvertUtils.searchFirstAdvertByLocation("neirong2"));
        advertHelper.setListener(new InterBannerAdvertHelper.OnIntercrionAdvertListener() {
            @Override
            public void initSuccess(View view) {
                advertHelper.showAdvert(rl_content, view);
            }

            @Override
            public void advertClick() {

            }

            @Override
            public void advertDismiss() {

            }
        });

        advertHelper.initAdvert(rl_content);
    }



    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_doutu;
    }
}
