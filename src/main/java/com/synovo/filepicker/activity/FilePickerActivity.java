/*
 * Shows a directory listing filtered by the settings in the serialized ParamEntity extra "param":
 * file types, a size bound and the direction of the size comparison. Tapping a file adds or
 * removes its absolute path in mListNumbers, while tapping a directory moves into it. The path
 * back arrow climbs to the parent directory unless the listing is already at the start path. Each
 * move reloads mListFiles through FileUtils.getFileList and passes the new list to the adapter.
 * Confirming returns the selected paths in an ArrayList extra; the title back button shows a hint
 * and calls goBack.
 */
package com.synovo.filepicker.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.synovo.filepicker.R;
import com.synovo.filepicker.adapter.PathAdapter;
import com.synovo.filepicker.filter.MFileFilter;
import com.synovo.filepicker.model.ParamEntity;
import com.synovo.filepicker.space.EmptyRecyclerView;
import com.synovo.filepicker.utils.Constant;
import com.synovo.filepicker.utils.FileUtils;
import com.synovo.framework.base.BaseActivity;
import com.synovo.framework.base.TitleBarBuild;
import com.synovo.framework.helper.AttrGet;
import com.synovo.framework.helper.DrawableHelper;
import com.synovo.framework.helper.SuperLog;
import com.synovo.framework.space.FontIconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Browses directories, lets the user toggle files in and out of a selection, and returns their
 * absolute paths with result code Constant.FILE_PICKER_RESULT to FilePickerModule.
 */
public class FilePickerActivity extends BaseActivity {

    /**
     * The current directory, shown in tvPath; every reload of the listing reads from it.
     */
    private String mPath;
    private MFileFilter mFilter;
    /**
     * Files of the current directory, indexed by adapter position. It must be replaced together
     * with the adapter data so that click positions keep pointing at the right file.
     */
    private List<File> mListFiles;
    private PathAdapter mPathAdapter;
    /**
     * Selected absolute paths in tap order. Tapping a path that is already present removes it, so
     * the list holds no duplicates.
     */
    private ArrayList<String> mListNumbers = new ArrayList<>();
    private ParamEntity mParamEntity;

    @BindView(R.id.title_backBtn)
    FontIconTextView titleBackBtn;
    @BindView(R.id.title_rl)
    RelativeLayout titleRl;
    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.tv_back)
    FontIconTextView tvBack;
    @BindView(R.id.tv_path)
    TextView tvPath;
    @BindView(R.id.recylerview)
    EmptyRecyclerView mRecylerView;
    @BindView(R.id.btn_select)
    Button btnSelect;
    @BindView(R.id.empty_view)
    View mEmptyView;

    @Override
    public void onCreateContentView() {
        setContentView(R.layout.activity_my_file_picker);
    }

    @Override
    public TitleBarBuild addTitle() {
        return null;
    }

    @Override
    public void afterBindViewId() {
        titleBackBtn.setTextColor(DrawableHelper.createColorStateList(AttrGet.getColorRes(R.color.white), AttrGet.getColorRes(R.color.gray)));
        tvBack.setTextColor(DrawableHelper.createColorStateList(AttrGet.getColorRes(R.color.white), AttrGet.getColorRes(R.color.gray)));
        btnSelect.setBackgroundDrawable(DrawableHelper.createStateListDrawable(AttrGet.getColorRes(R.color.file_vision_main), AttrGet.getColorRes(R.color.file_vision_main_second)));



        //获取所有参数，并添加数据
        mParamEntity = (ParamEntity) getIntent().getExtras().getSerializable("param");
        mPath = mParamEntity.getPath();

        // A null or empty path in the params falls back to Constant.FILE_PICKER_START_URL.
        if (TextUtils.isEmpty(mPath)) {
            mPath = Constant.FILE_PICKER_START_URL;
        }
        tvPath.setText(mPath);

        // The same filter, size flag and size go to both the listing and the adapter.
        mFilter = new MFileFilter(mParamEntity.getFileTypes());
        mListFiles = FileUtils.getFileList(mPath, mFilter, mParamEntity.isGreater(), mParamEntity.getFileSize());
        mPathAdapter = new PathAdapter(mListFiles, this, mFilter, mParamEntity.isGreater(), mParamEntity.getFileSize());
        mRecylerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecylerView.setAdapter(mPathAdapter);
        mRecylerView.setmEmptyView(mEmptyView);
        initListener();
    }

    /**
     * One handler serves the three views bound to onViewClicked and branches on the view id.
     */
    @OnClick({R.id.title_backBtn, R.id.tv_back, R.id.btn_select})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.title_backBtn) {
            AttrGet.showToast(AttrGet.getString(R.string.file_not_select_back));
            goBack();
        } else if (id == R.id.tv_back) {
            goBackFileSelect();
        } else if (id == R.id.btn_select) {
            selectFile();
        }
    }

    /**
     * Moves to the parent directory, but stops at the start path or at a filesystem root, where
     * getParent returns null. This method also clears the selection.
     */
    public void goBackFileSelect() {
        File file = new File(mPath);
        String parent = file.getParent();
        SuperLog.e(Constant.FILE_PICKER_START_URL + "_____" + mPath);
        if (parent == null || mPath.equals(Constant.FILE_PICKER_START_URL)) {
            AttrGet.showToast(AttrGet.getString(R.string.file_select_top));
            return;
        }

        mPath = parent;

        mListFiles = FileUtils.getFileList(mPath, mFilter, mParamEntity.isGreater(), mParamEntity.getFileSize());
        mPathAdapter.setmListData(mListFiles);

        // The button label drops its count to match the cleared selection.
        btnSelect.setText(getString(R.string.file_select_btn));
        mRecylerView.scrollToPosition(0);
        tvPath.setText(mPath);
        mListNumbers.clear();
        btnSelect.setText(R.string.file_select_btn);
        mPathAdapter.notifyDataSetChanged();
    }

    /**
     * Requires at least one selected path and, when maxNum is positive, no more than maxNum; a
     * maxNum of 0 means no limit. For example, maxNum 2 with 3 selected shows the over-limit hint
     * and keeps the activity open.
     */
    public void selectFile() {
        if (mListNumbers.size() < 1) {
            AttrGet.showToast(AttrGet.getString(R.string.file_not_select_hint));
        } else {
            if (mParamEntity.getMaxNum() > 0 && mListNumbers.size() > mParamEntity.getMaxNum()) {
                AttrGet.showToast(AttrGet.getString(R.string.file_out_size_hint));
                return;
            }

            // The selected paths go back under Constant.RESULT_INFO, the key FilePickerModule
            // reads.
            Intent i = new Intent();
            i.putStringArrayListExtra(Constant.RESULT_INFO, mListNumbers);
            // FilePickerModule compares against exactly Constant.FILE_PICKER_RESULT, not RESULT_OK.
            setResult(Constant.FILE_PICKER_RESULT, i);
            finish();
        }
    }

    /**
     * 初始化监听器。
     */
    private void initListener() {
        // Directory taps move into the directory, and the button label loses its count. File taps
        // toggle the path and refresh the label, which reads "( 3 )" after the third distinct
        // file.
        mPathAdapter.setOnItemClickListener(position -> {
            if (mListFiles.get(position).isDirectory()) {
                checkInDirectory(position);
                btnSelect.setText(AttrGet.getString(R.string.file_select_btn));
            } else {
                if (mListNumbers.contains(mListFiles.get(position).getAbsolutePath())) {
                    mListNumbers.remove(mListFiles.get(position).getAbsolutePath());
                } else {
                    mListNumbers.add(mListFiles.get(position).getAbsolutePath());
                }
                btnSelect.setText(AttrGet.getString(R.string.file_select_btn) + "( " + mListNumbers.size() + " )");
                // Above the limit the button becomes unclickable and gray. Dropping back to the
                // limit or below restores the clickable styled button.
                if (mParamEntity.getMaxNum() > 0 && mListNumbers.size() > mParamEntity.getMaxNum()) {
                    //取消点击事件
                    btnSelect.setClickable(false);
                    btnSelect.setBackgroundColor(AttrGet.getColorRes(R.color.gray));
                    AttrGet.showToast(AttrGet.getString(R.string.file_out_size_hint));
                } else {
                    btnSelect.setClickable(true);
                    btnSelect.setBackgroundDrawable(DrawableHelper.createStateListDrawable(AttrGet.getColorRes(R.color.file_vision_main), AttrGet.getColorRes(R.color.file_vision_main_second)));
                }
            }
        });
    }

    /**
     * 进入当前文件夹
     */
    private void checkInDirectory(int position) {
        // The tapped entry's absolute path becomes the current directory; the listing is reloaded
        // from it and scrolled to the top.
        mPath = mListFiles.get(position).getAbsolutePath();
        tvPath.setText(mPath);

        mListFiles = FileUtils.getFileList(mPath, mFilter, mParamEntity.isGreater(), mParamEntity.getFileSize());
        mPathAdapter.setmListData(mListFiles);
        mPathAdapter.notifyDataSetChanged();
        mRecylerView.scrollToPosition(0);
    }

}
