/*
 * Feeds a feedback image grid from a list of file paths, adding one trailing "add" cell while the
 * list is below FeedBackActivity.MAX_PIC_COUNT. Picture cells show a downscaled decode of the file
 * and a delete mark that reports its position to the listener. The adapter never changes paths
 * itself, so the owner must update the list and refresh the grid.
 */
package com.solbenex.intelligencecar.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.activity.commom.FeedBackActivity;
import com.solbenex.intelligencecar.listener.OnPictrueDeletedListener;

import java.util.List;

/**
 * 意见反馈的图片网格:每格一张图片(带删除标记),不足6张时最后一格为添加
 */
public class PictureGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is held by reference, and changes made by the owner appear after the grid is
     * refreshed.
     */
    private List<String> paths;
    /**
     * Optional; delete taps do nothing while it is unset.
     */
    private OnPictrueDeletedListener listener;

    public PictureGridAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public void setListener(OnPictrueDeletedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Example with a cap of 6: 3 paths give 4 cells, and 6 paths give 6 cells with no add
        // cell.
        return paths.size() < FeedBackActivity.MAX_PIC_COUNT ? paths.size() + 1 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item, so getItem returns null for it.
        return position < paths.size() ? paths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PictureHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_grid_picture, null);
            holder = new PictureHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PictureHolder) convertView.getTag();
        }
        // Only the cell just after the last path can be the add cell, and it exists only while the
        // list is below the cap.
        if (position == paths.size()) {
            holder.ivPicture.setImageResource(R.drawable.icon_add_picture);
            // A recycled view may come from a picture cell, so the delete mark must be hidden
            // explicitly.
            holder.ivDelete.setVisibility(View.GONE);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, a sixteenth of the pixels, which keeps
            // thumbnail memory low.
            options.inSampleSize = 4;
            holder.ivPicture.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // position is captured each time the cell is bound, and the listener
                        // decides what removing that index means.
                        listener.OnPictureDeleted(position);
                    }
                }
            });
        }
        return convertView;
    }

    static class PictureHolder {
        @BindView(R.id.ivPicture)
        ImageView ivPicture;
        @BindView(R.id.ivDelete)
        ImageView ivDelete;

        PictureHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
