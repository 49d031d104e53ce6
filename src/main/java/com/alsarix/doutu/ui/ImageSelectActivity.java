/*
 * Shows the device's JPEG and PNG images in a three-column grid, newest first, and collects the
 * paths the user checks. initData runs only after the storage permissions are granted. It queries
 * MediaStore, builds one PictureDataHolder per path and gives each a callback. The callback
 * toggles the adapter's checked state and keeps selectedImage in step with it. onClick, reached
 * from the title-bar confirm button, passes selectedImage to ImageParseActivity, which rejects an
 * empty selection.
 */
package com.alsarix.doutu.ui;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.R;
import com.alsarix.doutu.holder.PictureDataHolder;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.framework.statusbar.StatusBarTransluteUtils;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.adapter.RecyclerCheckAdapter;
import com.thl.thl_advertlibrary.permissions.PermissionHelper;
import com.thl.thl_advertlibrary.permissions.RequestPermissionListener;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectActivity extends BaseAppActivity {
    RecyclerView recyclerView;
    RecyclerCheckAdapter selectAdapter;
    /**
     * Checked paths in the order they were checked, with no duplicates. This order becomes the
     * frame order in ImageParseActivity.
     */
    ArrayList<String> selectedImage = new ArrayList<>();

    @Override
    public void initializeView() {
        StatusBarTransluteUtils.newInstance(this)
                .setStatusBarTransparent()
                .setTextBlack(true);
        super.initPubTitleBar("本地图片", true, "确定");
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        selectAdapter = new RecyclerCheckAdapter(this);
        recyclerView.setAdapter(selectAdapter);
    }

    @Override
    public void onClick(View v) {
        //打开工具编辑类型
        ImageParseActivity.openActivity(this, selectedImage);
    }

    @Override
    public void initData() {
        PermissionHelper.requestPermission(getSupportFragmentManager(), new RequestPermissionListener() {
            @Override
            public void onSuccess() {
                Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = new String[]{
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.TITLE,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME,
                };
                // The two ? placeholders are bound in order to selectionArgs, so a row matches if
                // its MIME type is either image/jpeg or image/png.
                String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
                String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
                // Sorted by DATE_MODIFIED in the default ascending order. That is why the loop
                // below starts at the last row to get newest first.
                Cursor cursor = getContentResolver().query(externalUri, null, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED);
                int data_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                List<String> imagePaths = new ArrayList<>();
                // newest first, including the last row
                if (cursor.moveToLast()) {
                    do {
                        String uri = cursor.getString(data_index);
                        imagePaths.add(uri);
                    } while (cursor.moveToPrevious());
                }
                cursor.close();
                List<RecyclerDataHolder> dataHolder = new ArrayList<>();
                for (String path : imagePaths) {
                    PictureDataHolder pictureDataHolder = new PictureDataHolder(path);
                    pictureDataHolder.setItemCallBack(new RecycleItemCallBack<String>() {
                        @Override
                        public void onItemClick(int position, String path, int type) {
                            // Tapping an item only toggles its checked state in the adapter. The
                            // list itself is updated through onItemCheck.
                            selectAdapter.clickPosition(position);
                        }

                        @Override
                        public void onItemCheck(int position, String path, boolean isChecked) {
                            if (isChecked) {
                                // a checked row is reported again each time it is bound (scrolling)
                                if (!selectedImage.contains(path)) selectedImage.add(path);
                            } else {
                                // Removing a path that is not in the list leaves it unchanged.
                                selectedImage.remove(path);
                            }
                        }
                    });
                    dataHolder.add(pictureDataHolder);
                }
                selectAdapter.setDataHolders(dataHolder);
            }


        }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_image_select;
    }
}
