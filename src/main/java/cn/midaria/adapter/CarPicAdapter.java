/*
 * RecyclerView adapter that shows a list of image URLs as fixed-size thumbnails loaded by
 * ImageLoader2. An optional decoration puts a gap before every item except the first.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.midaria.R;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情里横向排列的验车照片
 */
public class CarPicAdapter extends RecyclerView.Adapter<CarPicAdapter.PicHolder> {

    private Context context;
    /**
     * Starts empty, so the list shows nothing before setData.
     */
    private List<String> picUrls = new ArrayList<String>();

    public CarPicAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> picUrls) {
        // Keeps the given list rather than copying it, and redraws the whole list.
        this.picUrls = picUrls;
        notifyDataSetChanged();
    }

    @Override
    public PicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every thumbnail is 100 by 75 dp, cropped to fill.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dp2px(context, 100),
                DensityUtil.dp2px(context, 75)));
        return new PicHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PicHolder holder, int position) {
        // The same placeholder is shown while loading and on failure.
        ImageLoader2.displayImage(picUrls.get(position), holder.imageView,
                R.drawable.iv_default_placeholder, R.drawable.iv_default_placeholder);
    }

    @Override
    public int getItemCount() {
        return picUrls.size();
    }

    static class PicHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        PicHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    /**
     * 照片之间的间距（像素），第一张前面不留
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With space 10 and three photos, the left offsets are 0, 10 and 10, so gaps sit only
            // between photos.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = space;
            }
        }
    }
}
