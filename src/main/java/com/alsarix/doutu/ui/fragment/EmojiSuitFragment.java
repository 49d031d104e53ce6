/*
 * Hosts three cached EmojiFragment tabs in one content container, shows tab index 2 first, and
 * fills the bottom strip with an interstitial-banner ad or a fallback image. Three buttons start
 * creation flows; each is open only to VIP users or when AdWatchManager2 reports a free use today,
 * and otherwise launches VipDialog2. Each flow shows an explanatory dialog when storage or camera
 * permission is missing and then asks PermissionHelper for it; the one shared
 * permissionExplainDialog field is dismissed and cleared on success, on failure and on back.
 * Camera, picker and crop results come back through onActivityResult, which sends pictures on to
 * cropping and EmojiHelper and sends videos to VideoParseActivity.
 */
package com.alsarix.doutu.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alsarix.doutu.DouApplication;
import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.SelectMakePictureDialog;
import com.alsarix.doutu.custom.SelectPictureDialog;
import com.alsarix.doutu.helper.EmojiHelper;
import com.alsarix.doutu.ui.DoutuActivity;
import com.alsarix.doutu.ui.ImageSelectActivity;
import com.alsarix.doutu.ui.VideoParseActivity;
import com.alsarix.doutu.ui.VipDialog2;
import com.alsarix.doutu.util.AdWatchManager2;
import com.alsarix.doutu.util.ExecutionTracker;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.base.BaseAppFragment;
import com.thl.doutuframe.utils.PhotoHelper;
import com.thl.framework.common.FragmentCacheManager;
import com.thl.thl_advertlibrary.dialog.PermissionExplainDialog;
import com.thl.thl_advertlibrary.helper.InterBannerAdvertHelper;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.permissions.PermissionHelper;
import com.thl.thl_advertlibrary.permissions.RequestPermissionListener;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.thl.utils.FileUtil;

import java.util.List;

/**
 * 表情套装
 */
public class EmojiSuitFragment extends BaseAppFragment {

    /**
     * Bottom strip that either receives the ad view in initSuccess or gets the fallback banner
     * image when no ad is configured.
     */
    private RelativeLayout mRlBottom;
    /**
     * Created in initializeView, so initData, which switches tabs through it, must run after
     * initializeView or it would hit a null field.
     */
    private FragmentCacheManager fragmentCacheManager;
    /**
     * Each title's array index is its cache key and also its "key_type" argument, so the length of
     * this array fixes the number of tabs at three.
     */
    private String[] titles = new String[]{"最新表情", "表情模板", "最新套图"};
    /**
     * Cache key of the tab shown first; 2 selects "最新套图", and any value outside 0 to titles.length
     * - 1 would name a key that was never registered.
     */
    private int emojiType = 2;
    /**
     * Shared by every permission flow; each new request overwrites it, so only the most recently
     * shown dialog can still be dismissed through this field.
     */
    private PermissionExplainDialog permissionExplainDialog;
    /**
     * Assigned only when an ad model exists for the bottom location, and stays null otherwise.
     */
    private InterBannerAdvertHelper advertHelper;

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment after the
     * process or configuration changes.
     */
    public  EmojiSuitFragment(){
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_emoji_suit;
    }

    @Override
    public void initializeView() {

        // The fragment itself is the click listener, so all three buttons are routed to the switch
        // in onClick.
        rootView.findViewById(R.id.iv_shipin_gif).setOnClickListener(this);
        rootView.findViewById(R.id.iv_pic_gif).setOnClickListener(this);
        rootView.findViewById(R.id.iv_pic_pic).setOnClickListener(this);
        mRlBottom = rootView.findViewById(R.id.rl_bottom);

        // The cache is bound to fl_content, and the loop then registers one EmojiFragment per
        // title; for example index 1 is stored under key 1 with key_type 1 and key_common "表情模板".
        fragmentCacheManager = new FragmentCacheManager();
        fragmentCacheManager.setUp(this, R.id.fl_content);
        for (int i = 0; i < titles.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_type", i);
            bundle.putString("key_common", titles[i]);
            fragmentCacheManager.addFragmentToCache(i, EmojiFragment.class, bundle);
        }


    }

    @Override
    public void initData() {
        super.initData();

        // Shows the tab stored under key emojiType, which exists only because initializeView
        // registered keys 0, 1 and 2.
        fragmentCacheManager.setCurrentFragment(emojiType);

        // Runs after the tab is shown, because it needs the mRlBottom view found in
        // initializeView.
        initBottomView();
    }

    @Override
    public void onClick(View v) {
        // Every case uses the same gate: a VIP check first, then the daily free check, and
        // VipDialog2 when both fail.
        switch (v.getId()) {

            case R.id.iv_pic_gif:
                // Because || short-circuits, AdWatchManager2 is only constructed for users who are
                // not VIP.
                if (DouApplication.mContext.isVip() || new AdWatchManager2(requireActivity()).isFreeToday()) {
                    // The preference file and its boolean key are both named "iv_pic_gif"; the
                    // value is set to false only after permission has been granted and the
                    // activity has started.
                    final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("iv_pic_gif", Activity.MODE_PRIVATE);

                    // The explanation is shown when either storage permission is missing, but the
                    // request below is made in both cases, so users who already granted access go
                    // straight to the listener with no dialog.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionExplainDialog = new PermissionExplainDialog(getActivity(),
                                "为保证功能正常使用，需获取设备存储权限\n " +
                                        "存储权限：用于访问设备存储照片或视频，进行编辑或使用");
                        permissionExplainDialog.show();
                    }
                    // The listener is registered through the host activity's fragment manager, so
                    // the callbacks run against this fragment's state and its shared dialog field.
                    PermissionHelper.requestPermission(getActivity().getSupportFragmentManager(), new RequestPermissionListener() {
                                @Override
                                public void onSuccess() {
                                    // In this flow the lock runs only after permission is granted,
                                    // whereas the two dialog flows below lock as soon as an option
                                    // is tapped.
                                    ExecutionTracker.lock(requireActivity());
                                    if (permissionExplainDialog != null) {
                                        permissionExplainDialog.dismiss();
                                        permissionExplainDialog = null;
                                    }
                                    // The explanation dialog is closed before ImageSelectActivity
                                    // opens, so it is not left on top of the new screen.
                                    startActivity(new Intent(getContext(), ImageSelectActivity.class));
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("iv_pic_gif", false);
                                    editor.apply();
                                }

                                @Override
                                public void onFailed(List<String> permissions) {
                                    if (permissionExplainDialog != null) {
                                        permissionExplainDialog.dismiss();
                                        permissionExplainDialog = null;
                                    }
                                    // Denial only closes the dialog and shows a toast; nothing in
                                    // this flow asks again.
                                    Toast.makeText(rootView.getContext(), "您已经拒绝权限，请手动授权", Toast.LENGTH_SHORT).show();
                                }
                            }, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    // Users who are neither VIP nor have a free use today get VipDialog2 instead
                    // of the GIF flow.
                    Intent  intent = new Intent(requireActivity(), VipDialog2.class);
                    requireActivity().startActivity(intent);
                }

                break;

            case R.id.iv_pic_pic:

                // Same VIP or free-today gate as the GIF button; on success the picture dialog
                // below decides between album, camera and more templates.
                if (DouApplication.mContext.isVip() || new AdWatchManager2(requireActivity()).isFreeToday()) {
                    SelectMakePictureDialog selectMakePictureDialog = new SelectMakePictureDialog(getContext());
                    selectMakePictureDialog.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The lock runs for every option in the dialog, including the "more"
                            // branch, and before any permission request is made.
                            ExecutionTracker.lock(requireActivity());
                            // ll_select means album and ll_take means camera; any other clicked id
                            // falls through to the template list.
                            if (v.getId() == R.id.ll_select) {
                                if (ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    permissionExplainDialog = new PermissionExplainDialog(getActivity(),
                                            "为保证功能正常使用，需获取设备存储权限\n " +
                                                    "存储权限：用于访问设备存储照片或视频，进行编辑或使用");
                                    permissionExplainDialog.show();
                                }
                                PermissionHelper.requestPermission(getActivity().getSupportFragmentManager(), new RequestPermissionListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (permissionExplainDialog != null) {
                                            permissionExplainDialog.dismiss();
                                            permissionExplainDialog = null;
                                        }
                                        // Opens album selection only once storage permission has
                                        // been granted.
                                        getPhotoHelper().showDICM();
                                    }

                                    @Override
                                    public void onFailed(List<String> permissions) {
                                        if (permissionExplainDialog != null) {
                                            permissionExplainDialog.dismiss();
                                            permissionExplainDialog = null;
                                        }
                                        Toast.makeText(rootView.getContext(), "您已经拒绝权限，请手动授权", Toast.LENGTH_SHORT).show();
                                    }
                                }, Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            } else if (v.getId() == R.id.ll_take) {
                                // Only CAMERA is checked and requested here; storage permission is
                                // not part of this path.
                                if (ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    permissionExplainDialog = new PermissionExplainDialog(getActivity(),
                                            "为保证功能正常使用，需获取设备相机权限\n " +
                                                    "相机权限：用于使用设备相机拍照，对照片进行编辑或使用");
                                    permissionExplainDialog.show();
                                }
                                PermissionHelper.requestPermission(getActivity().getSupportFragmentManager(), new RequestPermissionListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (permissionExplainDialog != null) {
                                            permissionExplainDialog.dismiss();
                                            permissionExplainDialog = null;
                                        }
                                        // Camera capture starts only after the explanation dialog
                                        // has been dismissed.
                                        getPhotoHelper().takePhoto();
                                    }

                                    @Override
                                    public void onFailed(List<String> permissions) {
                                        if (permissionExplainDialog != null) {
                                            permissionExplainDialog.dismiss();
                                            permissionExplainDialog = null;
                                        }
                                        Toast.makeText(rootView.getContext(), "您已经拒绝权限，请手动授权", Toast.LENGTH_SHORT).show();
                                    }
                                }, Manifest.permission.CAMERA);
                            } else {
                                // Records the "bqmbmore" event before opening DoutuActivity with
                                // argument 1.
                                DouApplication.MobClickAgent("bqmbmore");
                                DoutuActivity.openActivity(getContext(), 1);
                            }
                        }
                    });
                    selectMakePictureDialog.show();
                } else {
                    Intent  intent = new Intent(requireActivity(), VipDialog2.class);
                    requireActivity().startActivity(intent);
                    // Returning here has the same effect as the break below, because nothing
                    // follows the switch.
                    return;
                }


                break;
            case R.id.iv_shipin_gif://视频制作 gif制作
                // Same gate again, this time for the video-to-GIF dialog.
                if (DouApplication.mContext.isVip() || new AdWatchManager2(requireActivity()).isFreeToday()) {
                    SelectPictureDialog selectPictureDialog = new SelectPictureDialog(getContext());
                    selectPictureDialog.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The preference file is looked up on each dialog click, and its flag
                            // is written at the end of this listener.
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("iv_shipin_gif", Activity.MODE_PRIVATE);
                            ExecutionTracker.lock(requireActivity());
                            // This dialog has only two branches: ll_select requests storage, and
                            // any other id, not just a take button, requests the camera.
                            if (v.getId() == R.id.ll_select) {
                                if (ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    permissionExplainDialog = new PermissionExplainDialog(getActivity(),
                                            "为保证功能正常使用，需获取设备存储权限\n " +
                                                    "存储权限：用于访问设备存储照片或视频，进行编辑或使用");
                                    permissionExplainDialog.show();
                                }
                                PermissionHelper.requestPermission(getActivity().getSupportFragmentManager(), new RequestPermissionListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (permissionExplainDialog != null) {
                                            permissionExplainDialog.dismiss();
                                            permissionExplainDialog = null;
                                        }
                                        //视频选择
                                        getPhotoHelper().showVideoDICM();
                                    }

                                    @Override
                                    public void onFailed(List<String> permissions) {
                                        if (permissionExplainDialog != null) {
                                            permissionExplainDialog.dismiss();
                                            permissionExplainDialog = null;
                                        }
                                        Toast.makeText(rootView.getContext(), "您已经拒绝权限，请手动授权", Toast.LENGTH_SHORT).show();
                                    }
                                }, Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            } else {
                                if (ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    permissionExplainDialog = new PermissionExplainDialog(getActivity(),
                                            "为保证功能正常使用，需获取设备相机权限\n " +
                                                    "相机权限：用于使用设备相机拍照，对照片进行编辑或使用");
                                    permissionExplainDialog.show();
                                }
                                PermissionHelper.requestPermission(getActivity().getSupportFragmentManager(), new RequestPermissionListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (permissionExplainDialog != null) {
                                            permissionExplainDialog.dismiss();
                                            permissionExplainDialog = null;
                                        }
                                        // Video recording starts only after camera permission has
                                        // been granted.
                                        getPhotoHelper().takeVideo();
                                    }

                                    @Override
                                    public void onFailed(List<String> permissions) {
                                        if (permissionExplainDialog != null) {
                                            permissionExplainDialog.dismiss();
                                            permissionExplainDialog = null;
                                        }
                                        Toast.makeText(rootView.getContext(), "您已经拒绝权限，请手动授权", Toast.LENGTH_SHORT).show();
                                    }
                                }, Manifest.permission.CAMERA);
                            }
                            // The flag is written right after the request is made rather than
                            // inside onSuccess, so it becomes false even when the user denies
                            // permission.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("iv_shipin_gif", false);
                            editor.apply();
                        }
                    });
                    selectPictureDialog.show();
                } else {
                    Intent  intent = new Intent(requireActivity(), VipDialog2.class);
                    requireActivity().startActivity(intent);
                    return;
                }
                break;
        }
    }

    //初始化底部view
    private void initBottomView() {
        // Takes the first ad configured for the "neirong1" location; null means none is configured
        // and the fallback image is used.
        AdvertModel advertModel = AdvertUtils.searchFirstAdvertByLocation("neirong1");

        if (advertModel != null) {
            // The cast requires the host activity to be an AppCompatActivity; any other host would
            // throw ClassCastException here.
            advertHelper = new InterBannerAdvertHelper((AppCompatActivity) getContext(), advertModel);
            advertHelper.setListener(new InterBannerAdvertHelper.OnIntercrionAdvertListener() {
                @Override
                public void initSuccess(View view) {
                    // The ad view is placed into the bottom strip only after the helper reports a
                    // successful load.
                    advertHelper.showAdvert(mRlBottom, view);
                }

                @Override
                public void advertClick() {
                }

                @Override
                public void advertDismiss() {

                }
            });
            // Starts loading the ad; the view appears later through initSuccess.
            advertHelper.initAdvert(mRlBottom);
        }else {
            // Fallback banner shown when no ad model exists.
            mRlBottom.setBackgroundResource(R.mipmap.image_taotu_banner);
        }
    }

    /**
     * Closes any explanation dialog still showing when the user goes back, and clears the field so
     * the next flow starts without one.
     */
    @Override
    public void onBack() {
        super.onBack();
        if (permissionExplainDialog != null) {
            permissionExplainDialog.dismiss();
            permissionExplainDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancel, are ignored in every case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PhotoHelper.REQUEST_CODE_PHOTO://拍照
                    // Photo capture (REQUEST_CODE_PHOTO) and video capture (REQUEST_CODE_VIDEO) both read the helper's
                    // getPhoto(), so each one uses whatever the last capture stored.
                    if (getPhotoHelper().getPhoto() != null){
                        //进入裁剪页面
                        getPhotoHelper().startPhotoZoom(getPhotoHelper().getPhoto(), true, true);
                    }
                    break;
                // Album results without data or without a Uri are dropped; otherwise the Uri is
                // cropped with flags true and false, while the camera path above passes true and
                // true.
                case PhotoHelper.REQUEST_CODE_DICM:
                    //选择
                    if (data != null && data.getData() != null){
                        Uri uri = data.getData();
                        //进入裁剪页面
                        getPhotoHelper().startPhotoZoom(uri, true, false);
                    }
                    break;
                // Crop results are read from the helper rather than from the Intent, so a null
                // crop Uri in the helper skips the step.
                case PhotoHelper.REQUEST_CODE_CROP://裁剪
                    if (getPhotoHelper().getCropUri() != null){
                        //图片获取
                        Uri cropUri = getPhotoHelper().getCropUri();
                        // The crop Uri is turned into a file path because EmojiHelper.dealEmoji
                        // takes a path, and the host is cast to BaseAppActivity for that call.
                        String path = FileUtil.getRealFilePath(getContext(), cropUri);
                        EmojiHelper.dealEmoji((BaseAppActivity) getActivity(), path);
                    }
                    break;
                case PhotoHelper.REQUEST_CODE_VIDEO://拍摄
                    // Reads the same helper field as the photo case, so a recorded video is found
                    // through getPhoto.
                    if (getPhotoHelper().getPhoto() != null){
                        // Both video paths, the shot file here and the album Uri in REQUEST_CODE_VIDEO_DICM, go to
                        // the same VideoParseActivity entry.
                        VideoParseActivity.openActivity((BaseAppActivity) getActivity(), getPhotoHelper().getPhoto());
                    }
                    break;
                case PhotoHelper.REQUEST_CODE_VIDEO_DICM://相册
                    // Album video results need both data and a Uri; the Uri is passed on to
                    // VideoParseActivity without cropping.
                    if (data != null && data.getData() != null){
                        Uri uri = data.getData();
                        VideoParseActivity.openActivity((BaseAppActivity) getActivity(), uri);
                    }
                    break;
            }
        }
    }
}
