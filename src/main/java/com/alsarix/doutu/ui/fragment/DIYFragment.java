/*
 * Offers three ways to start making an emoji, one per button: a video-based GIF, a picture-based
 * GIF and a still picture. A click either opens a choice dialog or goes straight to a storage or
 * camera permission request. A shared explanation dialog is shown while a permission is missing
 * and is dismissed when the request reports back. Granted requests hand off to the fragment's
 * PhotoHelper or open another activity. Results come back through onActivityResult, where photos
 * are cropped and passed to EmojiHelper and videos go to VideoParseActivity.
 */
package com.alsarix.doutu.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alsarix.doutu.DouApplication;
import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.SelectMakePictureDialog;
import com.alsarix.doutu.custom.SelectPictureDialog;
import com.alsarix.doutu.helper.EmojiHelper;
import com.alsarix.doutu.ui.DoutuActivity;
import com.alsarix.doutu.ui.ImageSelectActivity;
import com.alsarix.doutu.ui.VideoParseActivity;
import com.alsarix.doutu.ui.VipActivity;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.base.BaseAppFragment;
import com.thl.doutuframe.utils.PhotoHelper;
import com.thl.thl_advertlibrary.dialog.PermissionExplainDialog;
import com.thl.thl_advertlibrary.permissions.PermissionHelper;
import com.thl.thl_advertlibrary.permissions.RequestPermissionListener;
import com.thl.utils.FileUtil;

import java.util.List;

/**
 * 表情包DIY
 */
public class DIYFragment extends BaseAppFragment {
    /**
     * Set only when a permission is missing, so every callback checks it for null before
     * dismissing it.
     */
    private PermissionExplainDialog permissionExplainDialog;//动态权限说明弹窗

    /**
     * All three buttons route to this fragment's onClick.
     */
    @Override
    public void initializeView() {

        rootView.findViewById(R.id.iv_shipin_gif).setOnClickListener(this);
        rootView.findViewById(R.id.iv_pic_gif).setOnClickListener(this);
        rootView.findViewById(R.id.iv_pic_pic).setOnClickListener(this);
    }

    /**
     * Nothing is loaded for this screen; all work starts from clicks.
     */
    @Override
    public void initData() {

    }

    /**
     * Each button id selects one flow; ids not listed in the switch are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_shipin_gif:
                //选择动态图还是图片
                SelectPictureDialog selectPictureDialog = new SelectPictureDialog(getContext());
                // The dialog reports the chosen option through the clicked view's id: ll_select
                // means the gallery, and any other id means recording a video.
                selectPictureDialog.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //更新权限
                        SharedPreferences preferences = getActivity().getSharedPreferences("iv_shipin_gif", Context.MODE_PRIVATE);
                        // VIP status is checked before any permission work, so non-VIP users go
                        // straight to VipActivity and are never asked for storage or camera
                        // access.
                        if (DouApplication.mContext.isVip()) {
                            if (view.getId() == R.id.ll_select) {
                                // The explanation dialog appears only when one of the two storage
                                // permissions is missing. The request below runs either way, so
                                // when both are already granted the null check in the callbacks
                                // skips the dismiss.
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    //弹窗提示用户手动授权
                                    permissionExplainDialog = new PermissionExplainDialog(getActivity(), "为保证功能正常使用，需获取设备存储权限\n 存储权限：用于访问设备存储照片或视频，进行编辑或使用");
                                    permissionExplainDialog.show();
                                }
                                // The request goes through the activity's fragment manager.
                                // onSuccess opens the video gallery through PhotoHelper and
                                // onFailed shows a toast; both first dismiss and clear the
                                // explanation dialog.
                                PermissionHelper.requestPermission(getActivity().getSupportFragmentManager(), new RequestPermissionListener() {
                                    @Override
                                    public void onSuccess() {
                                        // The field is cleared after dismissing, so a later flow
                                        // or onBack does not dismiss the same dialog again.
                                        if (permissionExplainDialog != null) {
                                            permissionExplainDialog.dismiss();
                                            permissionExplainDialog = null;
                                        }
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
                                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            } else {
                                // Recording needs only the camera permission and follows the same
                                // explain-then-request pattern as the gallery branch.
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    //弹窗提示用户手动授权
                                    permissionExplainDialog = new PermissionExplainDialog(getActivity(), "为保证功能正常使用，需获取设备相机权限\n 相机权限：用于使用设备相机拍照，对照片进行编辑或使用");
                                    permissionExplainDialog.show();
                                }
                                PermissionHelper.requestPermission(getActivity().getSupportFragmentManager(), new RequestPermissionListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (permissionExplainDialog != null) {
                                            permissionExplainDialog.dismiss();
                                            permissionExplainDialog = null;
                                        }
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
                            // The flag is written as soon as the VIP branch runs, before either
                            // permission request reports back, so it is stored even if the user
                            // then refuses.
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putBoolean("iv_shipin_gif", false);
                            edit.apply();
                        } else {
                            // A non-VIP user is sent to VipActivity whichever option was picked in
                            // the dialog.
                            startActivity(new Intent(getContext(), VipActivity.class));
                        }
                    }
                });
                selectPictureDialog.show();
                break;
            // Unlike the video flow, this one requests storage access first and checks VIP status
            // only inside onSuccess. Non-VIP users are therefore asked for the permission before
            // being sent to VipActivity.
            case R.id.iv_pic_gif:
                // Captured by the callback below, which stores false under iv_pic_gif after
                // ImageSelectActivity is opened.
                SharedPreferences preferences = getActivity().getSharedPreferences("iv_pic_gif", Context.MODE_PRIVATE);
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //弹窗提示用户手动授权
                    permissionExplainDialog = new PermissionExplainDialog(getActivity(), "为保证功能正常使用，需获取设备存储权限\n 存储权限：用于访问设备存储照片或视频，进行编辑或使用");
                    permissionExplainDialog.show();
                }

                PermissionHelper.requestPermission(getActivity().getSupportFragmentManager(), new RequestPermissionListener() {
                    @Override
                    public void onSuccess() {
                        if (permissionExplainDialog != null) {
                            permissionExplainDialog.dismiss();
                            permissionExplainDialog = null;
                        }
                        // The flag is written only on the VIP path and only after the permission
                        // was granted.
                        if (DouApplication.mContext.isVip()) {
                            startActivity(new Intent(getContext(), ImageSelectActivity.class));
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putBoolean("iv_pic_gif", false);
                            edit.apply();
                        } else {
                            startActivity(new Intent(getContext(), VipActivity.class));
                        }
                    }

                    @Override
                    public void onFailed(List<String> permissions) {
                        if (permissionExplainDialog != null) {
                            permissionExplainDialog.dismiss();
                            permissionExplainDialog = null;
                        }
                        Toast.makeText(rootView.getContext(), "您已经拒绝权限，请手动授权", Toast.LENGTH_SHORT).show();
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            // This flow has no VIP check. The gallery and camera options request their
            // permissions, and any other option opens DoutuActivity with 1.
            case R.id.iv_pic_pic:
                //得到动态图还是图片
                SelectMakePictureDialog selectMakePictureDialog = new SelectMakePictureDialog(getContext());
                selectMakePictureDialog.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ll_select picks from the gallery, ll_take takes a photo, and every other
                        // id falls through to DoutuActivity.
                        if (view.getId() == R.id.ll_select) {
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                //弹窗提示用户手动授权
                                permissionExplainDialog = new PermissionExplainDialog(getActivity(), "为保证功能正常使用，需获取设备存储权限\n 存储权限：用于访问设备存储照片或视频，进行编辑或使用");
                                permissionExplainDialog.show();
                            }
                            PermissionHelper.requestPermission(getActivity().getSupportFragmentManager(), new RequestPermissionListener() {
                                @Override
                                public void onSuccess() {
                                    if (permissionExplainDialog != null) {
                                        permissionExplainDialog.dismiss();
                                        permissionExplainDialog = null;
                                    }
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
                            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        } else if (view.getId() == R.id.ll_take) {
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                //弹窗提示用户手动授权
                                permissionExplainDialog = new PermissionExplainDialog(getActivity(), "为保证功能正常使用，需获取设备相机权限\n 相机权限：用于使用设备相机拍照，对照片进行编辑或使用");
                                permissionExplainDialog.show();
                            }
                            PermissionHelper.requestPermission(getActivity().getSupportFragmentManager(), new RequestPermissionListener() {
                                @Override
                                public void onSuccess() {
                                    if (permissionExplainDialog != null) {
                                        permissionExplainDialog.dismiss();
                                        permissionExplainDialog = null;
                                    }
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
                            // The event is reported through DouApplication.MobClickAgent before
                            // DoutuActivity is opened with 1 as its argument.
                            DouApplication.MobClickAgent("bqmbmore");
                            DoutuActivity.openActivity(getContext(), 1);
                        }

                    }
                });
                selectMakePictureDialog.show();
                break;
        }
    }

    /**
     * Leaving the screen dismisses any explanation dialog still showing, so it does not stay on
     * top of the activity after this fragment goes away.
     */
    @Override
    public void onBack() {
        super.onBack();
        if (permissionExplainDialog != null) {
            permissionExplainDialog.dismiss();
            permissionExplainDialog = null;
        }
    }

    /**
     * Results are handled only when resultCode is RESULT_OK; cancelled pickers and camera screens
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Photo results are cropped before use. The crop comes back as REQUEST_CODE_CROP and is turned
                // into a file path for EmojiHelper.
                case PhotoHelper.REQUEST_CODE_PHOTO:
                    // 相机拍照 获取相机拍摄的照片
                    if (getPhotoHelper().getPhoto() != null) {
                        //裁剪
                        getPhotoHelper().startPhotoZoom(getPhotoHelper().getPhoto(), true, true);
                    }
                    break;
                // Gallery results carry the picked item in data.getData(), so both the intent and
                // its Uri are checked before use. Camera results instead read the Uri that
                // PhotoHelper kept in getPhoto().
                case PhotoHelper.REQUEST_CODE_DICM:
                    // 从相册选取
                    if (data != null && data.getData() != null) {
                        //裁剪
                        getPhotoHelper().startPhotoZoom(data.getData(), true, false);
                    }
                    break;
                case PhotoHelper.REQUEST_CODE_CROP:
                    // The cropped image is read from getCropUri rather than from the returned
                    // intent. It is converted to a file path because EmojiHelper.dealEmoji is
                    // given a path here, unlike the EmojiCollectBean passed from the collection
                    // list.
                    if (getPhotoHelper().getCropUri() != null) {
                        //裁剪结果转成真实路径
                        Uri uri = getPhotoHelper().getCropUri();
                        EmojiHelper.dealEmoji((BaseAppActivity) getActivity(), FileUtil.getRealFilePath(getContext(), uri));
                    }
                    break;
                // Recorded and picked videos skip cropping and go straight to VideoParseActivity,
                // with the camera Uri or the picked Uri.
                case PhotoHelper.REQUEST_CODE_VIDEO:
                    //录制
                    if (getPhotoHelper().getPhoto() != null) {
                        VideoParseActivity.openActivity((BaseAppActivity) getActivity(), getPhotoHelper().getPhoto());
                    }
                    break;
                case PhotoHelper.REQUEST_CODE_VIDEO_DICM:
                    // 从相册选取
                    if (data != null && data.getData() != null) {
                        VideoParseActivity.openActivity((BaseAppActivity) getActivity(), data.getData());
                    }
                    break;
            }
        }
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_div;
    }
}
