/*
 * Lets the user pick a source image for a head picture, from the camera or the gallery, after
 * asking for the matching permission. The chosen image then goes through a crop step, and
 * MakeHeadActivity opens with the cropped file's path. At most one permission explanation dialog
 * is held at a time, in a field shared by the click handler, both permission callbacks and onBack.
 * Results reach onActivityResult in a fixed order: capture or pick first, then crop.
 */
package com.alsarix.doutu.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alsarix.doutu.R;
import com.alsarix.doutu.ui.MakeHeadActivity;
import com.thl.doutuframe.base.BaseAppFragment;
import com.thl.doutuframe.utils.PhotoHelper;
import com.thl.thl_advertlibrary.dialog.PermissionExplainDialog;
import com.thl.thl_advertlibrary.permissions.PermissionHelper;
import com.thl.thl_advertlibrary.permissions.RequestPermissionListener;
import com.thl.utils.FileUtil;

import java.util.List;

public class HeadFragment extends BaseAppFragment {

    /**
     * The explanation dialog shown while a permission request is pending, or null when none is
     * showing. Every path that closes it also clears the field, so the same dialog is never
     * dismissed twice.
     */
    private PermissionExplainDialog permissionExplainDialog;

    @Override
    public void initData() {

    }

    @Override
    public void initializeView() {
        rootView.findViewById(R.id.ll_take_photo).setOnClickListener(this);
        rootView.findViewById(R.id.ll_select_picture).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closes any explanation left from an earlier tap before a new one can be created. Without
        // this, a second tap would replace the field and leave the first dialog on screen.
        dismissPermissionExplainDialog();
        int viewId = v.getId();
        if (viewId == R.id.ll_select_picture) {
            // The explanation appears only when either storage permission is still missing. The
            // request below is made in both cases.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionExplainDialog = new PermissionExplainDialog(getActivity(), "为保证功能正常使用，需获取设备存储权限\n" +
                        " 存储权限：用于访问设备存储照片或视频，进行编辑或使用");
                permissionExplainDialog.show();
            }
            // Asks for both storage permissions together. On success the gallery picker opens
            // through the PhotoHelper; on failure the user is told to grant access manually.
            PermissionHelper.requestPermission(getActivity().getSupportFragmentManager(), new RequestPermissionListener() {
                @Override
                public void onSuccess() {
                    if (permissionExplainDialog != null) {
                        permissionExplainDialog.dismiss();
                        permissionExplainDialog = null;
                    }
                    Toast.makeText(getActivity(), "拍照或使用相册照片时，请使用和人脸五官相符合的图片", Toast.LENGTH_LONG).show();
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


        } else if (viewId == R.id.ll_take_photo) {
            // Same pattern as the gallery branch, but with the camera permission alone, and
            // success starts a capture instead of a pick.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionExplainDialog = new PermissionExplainDialog(getActivity(), "为保证功能正常使用，需获取设备相机权限\n" +
                        " 相机权限：用于使用设备相机拍照，对照片进行编辑或使用");
                permissionExplainDialog.show();
            }
            PermissionHelper.requestPermission(getActivity().getSupportFragmentManager(), new RequestPermissionListener() {
                @Override
                public void onSuccess() {
                    if (permissionExplainDialog != null) {
                        permissionExplainDialog.dismiss();
                        permissionExplainDialog = null;
                    }
                    Toast.makeText(getActivity(), "拍照或使用相册照片时，请使用和人脸五官相符合的图片", Toast.LENGTH_LONG).show();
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

        }

    }


    @Override
    public void onBack() {
        // Closes any pending explanation before the base class handles back, so the dialog does
        // not outlive this screen.
        dismissPermissionExplainDialog();
        super.onBack();
    }

    private void dismissPermissionExplainDialog() {
        if (this.permissionExplainDialog != null) {
            this.permissionExplainDialog.dismiss();
            this.permissionExplainDialog = null;
        }
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_head;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored, so the user stays here and nothing further
        // starts.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PhotoHelper.REQUEST_CODE_PHOTO:
                    //拍照
                    if (getPhotoHelper().getPhoto() != null) {
                        getPhotoHelper().startPhotoZoom(getPhotoHelper().getPhoto(), true,true);
                    }
                    break;
                case PhotoHelper.REQUEST_CODE_DICM:
                    //从相册中选择
                    if (data != null) {
                        if (data.getData() != null) {
                            getPhotoHelper().startPhotoZoom(data.getData(),true,false);
                        }
                    }
                    break;
                case PhotoHelper.REQUEST_CODE_CROP:
                    //读取剪切后的图片
                    if (getPhotoHelper().getCropUri() != null) {
                        Uri cropUri = getPhotoHelper().getCropUri();
                        MakeHeadActivity.openActivity(getActivity(), FileUtil.getRealFilePath(getContext(), cropUri));
                    }
                    break;
            }
        }

    }

}
