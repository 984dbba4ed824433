/*
 * Feeds a GridView from a list of image paths in which a null entry is drawn as the add-image
 * cell. The adapter holds the caller's list reference, so changes to that list show after
 * notifyDataSetChanged.
 */
package com.briravio.kjzApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.briravio.kjzApp.R;

import java.util.List;

/**
 * 发布页的图片九宫格，null 项为“添加”格
 */
public class GridImgAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mList;

    public GridImgAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are; item_grid_img must have an ImageView at its root
        // or this cast fails.
        ImageView ivImg = (ImageView) convertView;
        if (ivImg == null) {
            ivImg = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_grid_img, parent, false);
        }
        // 格子做成正方形
        if (parent instanceof GridView && ((GridView) parent).getColumnWidth() > 0) {
            // Column width is 0 before the grid's first layout, so until then the height stays as
            // the layout file sets it.
            ivImg.getLayoutParams().height = ((GridView) parent).getColumnWidth();
        }
        String path = mList.get(position);
        if (path == null) {
            // Clearing cancels any pending Glide load on a recycled view, so an earlier photo
            // cannot land over the add icon.
            Glide.with(mContext).clear(ivImg);
            ivImg.setImageResource(R.mipmap.icon_add_img);
        } else {
            Glide.with(mContext).load(path).centerCrop().into(ivImg);
        }
        return ivImg;
    }
}
