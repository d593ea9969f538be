/*
 * Binds a list of File objects to picker rows and keeps a set of checked file paths. On each bind,
 * a folder row calls FileUtils.getFileList with the adapter's filter, isGreater flag and size to
 * count its entries. A file row shows its readable size and last-modified time. A click flips the
 * file's path in the checked set, rebinds that row so the box redraws, then passes the position to
 * the listener. setmListData swaps the list and clears the set, but it does not notify the
 * adapter, so the caller must.
 */
package com.synovo.filepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synovo.filepicker.R;
import com.synovo.filepicker.filter.MFileFilter;
import com.synovo.filepicker.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Rows of the picker: a folder shows how many entries it holds (after the same filter and size
 * limit), a file shows its size and date and a check box. Tapping a file toggles its box; every tap
 * goes to the click listener with the position.
 */
public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathViewHolder> {

    public interface OnItemClickListener {
        void click(int position);
    }

    private List<File> mListData;
    private final Context mContext;
    private final MFileFilter mFileFilter;
    private final boolean mIsGreater;
    private final long mFileSize;
    /**
     * Checks are keyed by absolute path rather than position, so a checked state survives view
     * recycling while the same list is shown.
     */
    private final Set<String> mChecked = new HashSet<>();
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private OnItemClickListener mListener;

    public PathAdapter(List<File> listData, Context context, MFileFilter fileFilter, boolean isGreater, long fileSize) {
        this.mListData = listData;
        this.mContext = context;
        this.mFileFilter = fileFilter;
        this.mIsGreater = isGreater;
        this.mFileSize = fileSize;
    }

    /**
     * Shows another folder's list; the check boxes start cleared.
     */
    public void setmListData(List<File> listData) {
        this.mListData = listData;
        mChecked.clear();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public PathViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_file_picker, parent, false);
        return new PathViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PathViewHolder holder, int position) {
        File file = mListData.get(position);
        holder.tvName.setText(file.getName());
        if (file.isDirectory()) {
            holder.ivType.setImageResource(R.drawable.file_picker_folder);
            // Lists the folder on every bind, using the same filter and size rule as this
            // adapter's rows.
            int count = FileUtils.getFileList(file.getAbsolutePath(), mFileFilter, mIsGreater, mFileSize).size();
            holder.tvDetail.setText(count + " 项");
            holder.cbChoose.setVisibility(View.GONE);
        } else {
            holder.ivType.setImageResource(R.drawable.file_picker_file);
            holder.tvDetail.setText(FileUtils.getReadableFileSize(file.length()) + "  "
                    + mDateFormat.format(new Date(file.lastModified())));
            holder.cbChoose.setVisibility(View.VISIBLE);
            // Set on every bind because the holder may be recycled from a row whose box was
            // checked.
            holder.cbChoose.setChecked(mChecked.contains(file.getAbsolutePath()));
        }
        holder.itemView.setOnClickListener(v -> {
            // Read at click time because the bound position can be stale after the data moves.
            // NO_POSITION means the row is no longer backed by data, so the click is dropped.
            int current = holder.getAdapterPosition();
            if (current == RecyclerView.NO_POSITION) {
                return;
            }
            File clicked = mListData.get(current);
            if (clicked.isFile()) {
                String path = clicked.getAbsolutePath();
                // remove returns false when the path was not checked, so this pair toggles: a
                // checked path is removed and an unchecked one is added.
                if (!mChecked.remove(path)) {
                    mChecked.add(path);
                }
                // Rebinds only this row so its check box shows the new state.
                notifyItemChanged(current);
            }
            // Folders and files both reach the listener, and a file's toggle happens before the
            // call.
            if (mListener != null) {
                mListener.click(current);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mListData == null ? 0 : mListData.size();
    }

    static class PathViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivType;
        final TextView tvName;
        final TextView tvDetail;
        final CheckBox cbChoose;

        PathViewHolder(View itemView) {
            super(itemView);
            ivType = itemView.findViewById(R.id.iv_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDetail = itemView.findViewById(R.id.tv_detail);
            cbChoose = itemView.findViewById(R.id.cb_choose);
        }
    }
}
