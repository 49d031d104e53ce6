/*
 * Takes a photo path from the intent, turns it into a cartoon portrait through AvatarUtil, then
 * derives background-style, colouring and filter variants from that cartoon and saves each one as
 * a JPEG in the app cache. The saved paths go into three lists: bgImage, tableImage and tranImage.
 * They are shown back to back in one horizontal RecyclerView, so the list sizes also mark where
 * each tab's section starts, and both the tab listener and the scroll listener rely on that order.
 * Checking an item shows it in ivPicShow and records selectImagePath, which the share and save
 * actions read. Confirming either records a HeadBean and opens a save dialog for VIP users, or
 * opens VipActivity for everyone else.
 */
package com.alsarix.doutu.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cartoon.BitmapVo;
import com.google.android.material.tabs.TabLayout;
import com.alsarix.doutu.DouApplication;
import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.CustomDialogHelper;
import com.alsarix.doutu.custom.SaveHeadDialog;
import com.alsarix.doutu.custom.ShareImageDialog;
import com.alsarix.doutu.holder.PictureDataHolder;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.bean.vip.BaseCallBack;
import com.thl.doutuframe.bean.vip.BaseVipModel;
import com.thl.doutuframe.bean.vip.HeadBean;
import com.thl.doutuframe.bean.vip.HttpVipMethodUtils;
import com.thl.doutuframe.bean.vip.VipConfig;
import com.thl.doutuframe.config.AppFileConfig;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.encodeutls.BitmapUtils;
import com.thl.framework.statusbar.StatusBarTransluteUtils;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.adapter.RecyclerRadioAdapter;
import com.thl.thl_cartoon.AvatarUtil;
import com.thl.thl_cartoon.HeadConfig;
import com.thl.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 漫画头像生成页面
 */
public class MakeHeadActivity extends BaseAppActivity {
    private ImageView ivPicShow;
    private ImageView iv_cover;
    private RecyclerView recyclerView;
    /**
     * Source photo path, read from the key_common extra in initParams; initData closes the screen
     * if it cannot be decoded.
     */
    String imagePath;
    private TabLayout tbLayout;
    /**
     * The plain cartoon comes first, followed by the background-style results; this list's size is
     * the index where the colour section begins.
     */
    List<String> bgImage = new ArrayList<>();
    /**
     * Holds the colouring results; bgImage.size() + tableImage.size() is the index where the
     * effects section begins.
     */
    List<String> tableImage = new ArrayList<>();
    /**
     * Holds the sketch, carving and relief results in that order, each added only if that step
     * returned status 200.
     */
    List<String> tranImage = new ArrayList<>();
    /**
     * Tab labels, in the same order as the three sections in the RecyclerView: style, colour,
     * effects.
     */
    private String[] titles = {"风格", "颜色", "特效"};
    /**
     * Set only through onItemCheck; share and save return early while it is empty.
     */
    String selectImagePath;
    /**
     * First entry of the VIP config response; stays null if the returned list is null or empty.
     */
    VipConfig vipConfig;

    static {
        // Loads native-lib once, when the class is first initialised and before any instance
        // exists.
        System.loadLibrary("native-lib");
    }

    /**
     * Passes the photo path under key_common, the same key initParams reads back.
     */
    public static void openActivity(Context context, String path) {
        Intent intent = new Intent(context, MakeHeadActivity.class);
        Log.i("TTT", "imagePath:" + path);
        intent.putExtra("key_common", path);
        context.startActivity(intent);
    }

    @Override
    protected void initParams(Intent intent) {
        imagePath = intent.getStringExtra("key_common");
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_make_head;
    }

    @Override
    public void initData() {
        Log.i("TTT", "initData");
        // The photo is decoded before any processing; a null result ends the screen with a toast
        // and never reaches the cartoon service.
        Bitmap bitmapSetting = BitmapUtil.getBitmapFromFile(imagePath);
        if (bitmapSetting == null) {
            Log.i("TTT", "图片读取失败");
            showToast("图片读取失败！", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // The progress dialog stays up until either the success or the failure callback hides it.
        CustomDialogHelper.showDialog(MakeHeadActivity.this, "图片处理中...", false);
        // The watermark overlay starts visible; its visibility later decides whether shared images
        // get it drawn in.
        Glide.with(iv_cover).load(R.mipmap.image_shuiyin)
                .apply(new RequestOptions().circleCrop()).into(iv_cover);
        // Sends the bitmap to the cartoon endpoint under GENERAL_HOST + imageCartoon/; the
        // listener gets either a BitmapVo with the cartoon or an error message with a status code.
        AvatarUtil.changeAvatar1(bitmapSetting, com.thl.doutuframe.utils.HttpMethodUtils.GENERAL_HOST + "imageCartoon/", new AvatarUtil.OnDealListener() {
            @Override
            public void onSuccess(BitmapVo vo) {
                Log.i("TTT", "图片处理成功");
                CustomDialogHelper.hideDialog();
                try {
                    Bitmap cartoonBitmap = vo.result;
                    //生产卡通风格的图片
                    String cartoonPath = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                    // The cartoon is saved first, so it becomes item 0 of the combined list and
                    // the default selection.
                    BitmapUtil.saveBitmapAsFile(cartoonBitmap, cartoonPath);
                    bgImage.add(cartoonPath);
                    // Reused by both loops below; afterwards it points at the last successful
                    // style or colour result, which is recycled once every file is written.
                    Bitmap resultBitmap = null;
                    //生产背景图片
                    for (String bgStyle : HeadConfig.bgList) {
                        // Each background asset is applied to the cartoon; a null result or any
                        // status other than 200 is skipped, so bgImage can hold fewer entries than
                        // HeadConfig.bgList.
                        BitmapVo bitmapVo = AvatarUtil.styleTransfer(cartoonBitmap, BitmapUtil.getBitmapFromAsset(MakeHeadActivity.this, bgStyle));
                        if (bitmapVo != null && bitmapVo.statusCode == 200) {
                            resultBitmap = bitmapVo.result;
                            String savePath = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                            BitmapUtil.saveBitmapAsFile(resultBitmap, savePath);
                            bgImage.add(savePath);
                        }
                    }
                    // 图片上色
                    for (String tableStyle : HeadConfig.tableList) {
                        // Follows the same pattern for colouring: only results with status 200 are
                        // saved, and they go to tableImage.
                        BitmapVo tableVo = AvatarUtil.table(cartoonBitmap, BitmapUtil.getBitmapFromAsset(MakeHeadActivity.this, tableStyle));
                        if (tableVo != null && tableVo.statusCode == 200) {
                            resultBitmap = tableVo.result;
                            String savePath = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                            BitmapUtil.saveBitmapAsFile(resultBitmap, savePath);
                            tableImage.add(savePath);
                        }
                    }
                    // 图片滤镜
                    String savePath1 = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                    BitmapVo sketVo = AvatarUtil.Sketch(cartoonBitmap);
                    if (sketVo != null && sketVo.statusCode == 200) {
                        BitmapUtil.saveBitmapAsFile(sketVo.result, savePath1);
                        tranImage.add(savePath1);
                    }
                    String savePath2 = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                    BitmapVo carvingVo = AvatarUtil.carving(cartoonBitmap);
                    if (carvingVo != null && carvingVo.statusCode == 200) {
                        BitmapUtil.saveBitmapAsFile(carvingVo.result, savePath2);
                        tranImage.add(savePath2);
                    }
                    String savePath3 = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                    BitmapVo reliefVo = AvatarUtil.relief(cartoonBitmap);
                    if (reliefVo != null && reliefVo.statusCode == 200) {
                        BitmapUtil.saveBitmapAsFile(reliefVo.result, savePath3);
                        tranImage.add(savePath3);
                    }
                    // Bitmaps are recycled only after their files are written, because from here
                    // on the list works from file paths.
                    if (resultBitmap != null && !resultBitmap.isRecycled()) {
                        resultBitmap.recycle();
                    }
                    if (null != reliefVo && reliefVo.result != null && !reliefVo.result.isRecycled()) {
                        reliefVo.result.recycle();
                    }

                    // The list order (bg, then table, then tran) must match the offsets used by
                    // the tab and scroll listeners.
                    runOnUiThread(() -> {
                        List<String> data = new ArrayList<>();
                        data.addAll(bgImage);
                        data.addAll(tableImage);
                        data.addAll(tranImage);
                        showBg(data);
                        // cartoonBitmap is recycled last, after every style, colour and effect
                        // call has read it.
                        if (cartoonBitmap != null && !cartoonBitmap.isRecycled()) {
                            cartoonBitmap.recycle();
                        }
                    });
                } catch (Exception e) {
                    // Any exception during transforming or saving drops the partial results and
                    // closes the screen with a toast.
                    Log.i("TTT", "图片处理失败！");
                    runOnUiThread(() -> {
                        showToast("图片处理失败！", Toast.LENGTH_SHORT);
                        finish();
                    });
                }
            }

            @Override
            public void onFailed(String errorMsg, int statusCode) {
                // On failure the dialog is hidden, the screen closes, and the toast asks for a
                // photo with clear facial features.
                Log.i("TTT", "图片处理失败！");
                runOnUiThread(() -> {
                    CustomDialogHelper.hideDialog();
                    finish();
                    showToast("图片处理失败！请调整位置直至五官清晰或使用人脸五官照片", Toast.LENGTH_SHORT);
                });
            }
        });
    }

    @Override
    public void initializeView() {
        Log.i("TTT", "initializeView");
        super.initPubTitleBar("照片生成", true, "");
        //自定义沉浸式状态栏
        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);
        ivPicShow = (ImageView) findViewById(R.id.iv_pic_show);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // One horizontal list holds all three sections; the tabs only scroll within it and never
        // swap its data.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        tbLayout = (TabLayout) findViewById(R.id.tb_layout);
        // Tab 0 is selected while the tabs are built, before the listener is attached, so that
        // selection triggers no scroll.
        for (int i = 0; i < titles.length; ++i) {
            TabLayout.Tab tab = tbLayout.newTab();
            tab.setText(titles[i]);
            if (i == 0) {
                recyclerView.setVisibility(View.VISIBLE);
                tab.select();
            }
            tbLayout.addTab(tab);
        }

        tbLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Scrolls to the first item of the chosen section, using the list sizes as
                // offsets; for example, with 4 bg and 3 table paths, tab 1 goes to 4 and tab 2
                // goes to 7.
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        recyclerView.scrollToPosition(0);
                        break;
                    case 1:
                        recyclerView.scrollToPosition(bgImage.size());
                        break;
                    case 2:
                        recyclerView.scrollToPosition(bgImage.size() + tableImage.size());
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        HttpVipMethodUtils.getConfig(new BaseCallBack<BaseVipModel<List<VipConfig>>>() {
            @Override
            public void success(BaseVipModel<List<VipConfig>> data) {
                List<VipConfig> configList = data.getData();

                if (configList != null && configList.size() > 0) {
                    vipConfig = configList.get(0);
                }
            }
        });

        // When scrolling stops, the tab for the section holding the last visible item is
        // highlighted; for example, with 4 bg and 3 table paths, last visible 5 fails 4 > 5 but
        // passes 7 > 5, so tab 1.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (bgImage.size() > lastVisibleItem) {
                        // setScrollPosition moves the tab indicator without dispatching
                        // onTabSelected, so it does not start another scroll.
                        tbLayout.setScrollPosition(0, 0, true);
                    } else if (bgImage.size() + tableImage.size() > lastVisibleItem) {
                        tbLayout.setScrollPosition(1, 0, true);
                    } else {
                        tbLayout.setScrollPosition(2, 0, true);
                    }
                }
            }
        });


    }

    /**
     * Builds a fresh single-choice adapter over the given paths and selects position 0, the plain
     * cartoon, before attaching it.
     */
    public void showBg(List<String> imageList) {
        RecyclerRadioAdapter adapter = new RecyclerRadioAdapter(this);
        List<RecyclerDataHolder> list = new ArrayList<>();

        for (String path : imageList) {
            PictureDataHolder dataHolder = new PictureDataHolder(path);
            dataHolder.setItemCallBack(new RecycleItemCallBack<String>() {
                @Override
                public void onItemClick(int position, String item, int itemType) {
                    // A click only asks the adapter to select the item; the preview and the path
                    // change in onItemCheck.
                    adapter.selectPosition(position);
                }

                @Override
                public void onItemCheck(int position, String item, boolean isChecked) {
                    // Unchecks are ignored, so selectImagePath keeps the last checked path.
                    if (isChecked) {
                        selectImagePath = item;
                        Glide.with(ivPicShow).load(selectImagePath).apply(new RequestOptions().circleCrop()).into(ivPicShow);
                    }

                }
            });
            list.add(dataHolder);
        }
        adapter.setDataHolders(list);
        adapter.selectPosition(0);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pub_title_menu) {
            //分享
            if (TextUtils.isEmpty(selectImagePath)) {
                return;
            }
            // While the watermark is visible, the selected image is re-encoded with iv_cover into
            // a new cache file and that file is shared; once the watermark is hidden, the selected
            // file is shared unchanged.
            if (iv_cover.isShown()) {
                String newFilePath = AppFileConfig.getCacheFile().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                BitmapUtils.encodeBitmap2(this, selectImagePath, newFilePath, iv_cover, new BitmapUtils.OnFileListener() {
                    @Override
                    public void onSuccess(String path, boolean isGif) {
                        new ShareImageDialog(MakeHeadActivity.this).setImgPath(newFilePath).show();

                    }

                    @Override
                    public void onFailed(Exception exception) {
                        showToast(exception.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
            } else {
                new ShareImageDialog(this).setImgPath(selectImagePath).show();
            }

        } else if (id == R.id.bt_cancel) {
            finish();
        } else if (id == R.id.bt_confirm) {
            // VIP users save right away; other users are sent to VipActivity instead.
            if (DouApplication.mContext.isVip()) {
                doNotPay();
            } else {
                startActivity(new Intent(this, VipActivity.class));
            }
        }
    }

    private void doNotPay() {
        if (TextUtils.isEmpty(selectImagePath)) {
            return;
        }
        // Hiding the watermark means later shares on this screen use the plain image.
        iv_cover.setVisibility(View.GONE);
        // Builds a HeadBean with status 1, the current time and the logged-in uid from
        // preferences, then calls save() on it before showing the dialog.
        HeadBean headBean = new HeadBean();
        headBean.setCreate_time(System.currentTimeMillis());
        headBean.setOrderId("order_id");
        headBean.setOrder_no("trade_no");
        headBean.setPrice("vipConfig.getPrice()");
        headBean.setStatus(1);
        headBean.setHead_title("漫画头像");
        headBean.setUserId(PreferenceConfig.getKeyValue("uid_of_login", String.class));
        headBean.save();

        // Decodes the chosen file again so the dialog gets its own bitmap.
        Bitmap bitmap = BitmapUtil.getBitmapFromFile(selectImagePath);
        SaveHeadDialog dialog = new SaveHeadDialog(MakeHeadActivity.this);
        dialog.setHeadBitmap(bitmap).setBean(headBean).show();
    }

    private void doPay() {
        if (TextUtils.isEmpty(selectImagePath)) {
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK, reads a HeadBean from the key_common extra and shows the same save dialog
        // as doNotPay, with the watermark hidden.
        if (resultCode == RESULT_OK) {
            iv_cover.setVisibility(View.GONE);
            HeadBean headBean = (HeadBean) data.getSerializableExtra("key_common");
            Bitmap bitmap = BitmapUtil.getBitmapFromFile(selectImagePath);
            SaveHeadDialog dialog = new SaveHeadDialog(MakeHeadActivity.this);
            dialog.setHeadBitmap(bitmap).setBean(headBean).show();

        }
    }
}
