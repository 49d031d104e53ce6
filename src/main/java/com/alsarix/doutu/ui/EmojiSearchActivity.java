/*
 * Searches emojis by keyword. Text typed into et_input_content is sent page by page to
 * HttpMethodUtils.searchEmoji through RecycleHelper, and results fill a three-column grid. Each
 * keyword searched is added to a comma-separated history kept in PreferenceConfig. Two
 * KeywordsSearchBar views list that history and hot keywords from the server; tapping a word puts
 * it in the input and clicks the search button, which hides the keyword panel and restarts the
 * list from page one. Any click that reaches onRefreshTop assumes helper has already been created
 * in initializeView.
 */
package com.alsarix.doutu.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.KeywordsSearchBar;
import com.alsarix.doutu.custom.KeywordsSearchListener;
import com.alsarix.doutu.helper.EmojiHelper;
import com.alsarix.doutu.holder.EmojiDataHolder;
import com.alsarix.doutu.holder.StringDataHolder;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.bean.HotKeysBean;
import com.thl.doutuframe.bean.base.BaseModel;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.doutuframe.utils.HttpMethodUtils;
import com.thl.framework.statusbar.StatusBarTransluteUtils;
import com.thl.recycleviewutils.RecycleHelper;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RefreshLoadListener;
import com.thl.recycleviewutils.adapter.RecyclerAdapter;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayout;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayoutDirection;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class EmojiSearchActivity extends BaseAppActivity implements RefreshLoadListener<EmojiBean>  {
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LinearLayout ll_no_content;
    LinearLayout ll_search_keywords;
    TextView tv_no_content;
    EditText et_input_content;
    Button bt_search;
    RecycleHelper helper;
    RecyclerAdapter adapter;
    KeywordsSearchBar hotSearchBar;
    KeywordsSearchBar historySearchBar;


    @Override
    public void initializeView() {
        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);

        ll_search_keywords = findViewById(R.id.ll_search_keywords);
        hotSearchBar = findViewById(R.id.sb_hot);
        historySearchBar = findViewById(R.id.sb_history);
        ll_no_content = findViewById(R.id.ll_no_content);
        tv_no_content = findViewById(R.id.tv_no_content);
        tv_no_content.setText("暂无表情包…");
        et_input_content = findViewById(R.id.et_input_content);
        // All three buttons share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.bt_search).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        bt_search = findViewById(R.id.bt_search);
        recyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new RecyclerAdapter(this);
        recyclerView.setAdapter(adapter);

        // Only registers the two bars' listeners. Rows are built when each bar calls showData on
        // its own adapter.
        initKeys();
        initHotKeys();

        helper = new RecycleHelper(this,swipeRefreshLayout, SwipeRefreshLayoutDirection.BOTH);
        // 30 items per page fills 10 rows of the three-column grid.
        helper.mPageSize = 30;

    }




    @Override
    public void onClick(View v) {
        // Every click hides the keyword panel first, so the history and hot lists stay hidden
        // after the first search. Of the three ids registered above, only bt_search reaches the
        // default branch and restarts the list.
        ll_search_keywords.setVisibility(View.GONE);
        switch (v.getId()){
            case R.id.tv_cancel:
            case R.id.btn_back:
                finish();
                break;
            default:
                helper.onRefreshTop();
                break;
        }
    }


    @Override
    public void initData() {
        // The first load runs with an empty input, so it shows the empty view without a network
        // request.
        helper.onRefreshTop();
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_search;
    }

    @Override
    public void onLoadMoreData(EmojiBean lastModel, int index, int pageSize) {
        String key = et_input_content.getText().toString();
        // A blank key skips both the history update and the request. The empty list passed on
        // makes showData set no-more and, on page 1, show the empty view.
        if (TextUtils.isEmpty(key)){
            showData(new ArrayList<>(), index, pageSize);
        }else{
            // History is stored as "a,b," with a trailing comma. The check matches whole entries,
            // so "ab" already stored does not keep "a" from being added. A key containing a comma
            // is later split into separate entries.
            String keys = PreferenceConfig.getKeyValue("keys_of_history",String.class);
            // A missing history is treated as empty, so a first key "cat" is stored as "cat,".
            if (TextUtils.isEmpty(keys)){
                keys = "";
            }
            if (!("," + keys).contains("," + key + ",")){
                PreferenceConfig.setKeyValue("keys_of_history",keys+key+",");
            }
            // Runs for every page of the same key, not only the first. The check above keeps
            // repeat pages from storing the key twice.
            HttpMethodUtils.searchEmoji(this, key, index, pageSize, this);
        }

    }

    @Override
    public void noMoreData() {
        showToast("已经加载完了", Toast.LENGTH_SHORT);
    }

    @Override
    public void showData(List<EmojiBean> result, int pageNum, int pageSize) {
        List<RecyclerDataHolder> dataHolderList= new ArrayList<>();
        for (EmojiBean emojiBean: result) {
            RecyclerDataHolder holder= new EmojiDataHolder(emojiBean);
            holder.setItemCallBack(new RecycleItemCallBack<EmojiBean>() {
                @Override
                public void onItemClick(int position, EmojiBean data, int mode) {
                    //直接处理图片
                    EmojiHelper.dealEmoji(EmojiSearchActivity.this,data);
                }
            });
            dataHolderList.add(holder);
        }
        // Only an empty page ends paging. A page shorter than 30 still allows another load.
        if (result.isEmpty()) {
            helper.setNoMore(true);
        }
        // Page 1 replaces the grid and toggles the empty view; later pages append to it.
        if (pageNum == 1) {
            if (result.isEmpty()){
                ll_no_content.setVisibility(View.VISIBLE);
            }else {
                ll_no_content.setVisibility(View.GONE);
            }
            adapter.setDataHolders(dataHolderList);
        } else {
            adapter.addDataHolders(dataHolderList);
        }

        helper.refreshComplete();
    }



    public void initKeys(){
        historySearchBar.setKeywordsListener(new KeywordsSearchListener() {
            @Override
            public void onMenuLick() {
                // Clears the history by storing an empty string. The history bar's showData then
                // builds no rows, because the value is empty.
                PreferenceConfig.setKeyValue("keys_of_history","");
            }

            @Override
            public void showData(RecyclerAdapter adapter) {
                // Reads the same preference key that onLoadMoreData appends to.
                String keys = PreferenceConfig.getKeyValue("keys_of_history",String.class);
                List<RecyclerDataHolder> dataHolders = new ArrayList<>();
                if (!TextUtils.isEmpty(keys)){
                    StringDataHolder holder;
                    RecycleItemCallBack<String> mCallBack = new RecycleItemCallBack<String>() {
                        @Override
                        public void onItemClick(int position, String data, int mode) {
                            // performClick goes through onClick, so choosing a history word hides
                            // the panel and searches from page one with that word.
                            et_input_content.setText(data);
                            bt_search.performClick();
                        }
                    };
                    // String.split drops trailing empty strings, so "cat,dog," gives exactly two
                    // rows, "cat" and "dog".
                    for (String s: keys.split(",")) {
                        holder = new StringDataHolder(s);
                        holder.setItemCallBack(mCallBack);
                        dataHolders.add(holder);
                    }

                }
                adapter.setDataHolders(dataHolders);
            }
        });
    }

    public void initHotKeys(){
        hotSearchBar.setKeywordsListener(new KeywordsSearchListener() {
            @Override
            public void showData(RecyclerAdapter adapter) {
                // Fetches hot keywords on each call and parses them in the callback below. The
                // result only replaces this bar's rows.
                HttpMethodUtils.searchHotKeys(EmojiSearchActivity.this, 0, 10,
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Gson gson = new Gson();
                                // The response is parsed into a BaseModel wrapper. Rows are
                                // replaced only when it reports success and has data; otherwise
                                // the bar's adapter keeps its previous rows.
                                BaseModel<List<HotKeysBean>> baseModel = gson.fromJson(response, new TypeToken<BaseModel<List<HotKeysBean>>>(){}.getType());
                                if (baseModel.isSuccess() && baseModel.getData() != null){
                                    StringDataHolder holder;
                                    RecycleItemCallBack<String> mCallBack = new RecycleItemCallBack<String>() {
                                        @Override
                                        public void onItemClick(int position, String data, int mode) {
                                            et_input_content.setText(data);
                                            bt_search.performClick();
                                        }
                                    };
                                    List<RecyclerDataHolder> dataHolders = new ArrayList<>();
                                    for (HotKeysBean keysBean: baseModel.getData()) {
                                        // Each hot keyword's F_KeyWord text becomes one row. A tap
                                        // on it searches the same way as a history word.
                                        holder = new StringDataHolder(keysBean.F_KeyWord);
                                        holder.setItemCallBack(mCallBack);
                                        dataHolders.add(holder);
                                    }
                                    adapter.setDataHolders(dataHolders);
                                }
                            }
                        });
            }

            @Override
            public void onMenuLick() {

            }
        });
    }
}
