/*
 * Grid adapter with exactly five fixed slots, one per NAMES entry, each showing a photo thumbnail
 * or a placeholder above its label. Callers fill slots with setPic and read back the uploaded
 * addresses with getPicUrls. The adapter never changes a slot on its own.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自助还车要拍的照片：车辆四周及车内各一张，点格子拍照，上传后显示缩略图
 */
public class PickPicAdapterForSelfReturnCar extends BaseAdapter {

    /**
     * The order here fixes each slot's position and also sets the size of pics.
     */
    private static final String[] NAMES = {"车头", "车尾", "左侧", "右侧", "车内"};

    private Context context;
    /**
     * Slots stay null until setPic fills them.
     */
    private Pic[] pics = new Pic[NAMES.length];

    public PickPicAdapterForSelfReturnCar(Context context) {
        this.context = context;
    }

    public void setPic(int position, Pic pic) {
        // Does not notify the adapter, so the caller must refresh the grid. A position outside 0
        // to 4 throws.
        pics[position] = pic;
    }

    /**
     * 已上传照片的 (访问地址, 文件存储地址)，按格子顺序
     */
    public List<Pair<String, String>> getPicUrls() {
        List<Pair<String, String>> urls = new ArrayList<Pair<String, String>>();
        // Empty slots are skipped, so list indices need not match slot positions: photos only in
        // slots 0 and 4 give a two-item list.
        for (Pic pic : pics) {
            if (pic != null) {
                // first is fileUrl, second is fastdfsUrl.
                urls.add(new Pair<String, String>(pic.fileUrl, pic.fastdfsUrl));
            }
        }
        return urls;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Pic getItem(int position) {
        return pics[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only its image and label are reset below.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dp2px(context, 80)));
            TextView nameView = new TextView(context);
            nameView.setGravity(Gravity.CENTER);
            cell.addView(nameView);
        }
        // Child 0 is always the image and child 1 the label, matching the order they are added
        // above.
        ImageView imageView = (ImageView) cell.getChildAt(0);
        Pic pic = pics[position];
        // A Pic without a bitmap shows the placeholder, just like an empty slot.
        if (pic != null && pic.bitmap != null) {
            imageView.setImageBitmap(pic.bitmap);
        } else {
            imageView.setImageResource(R.drawable.iv_default_placeholder);
        }
        ((TextView) cell.getChildAt(1)).setText(NAMES[position]);
        return cell;
    }

    public static class Pic {
        int type;
        String uri;
        Bitmap bitmap;
        String fileUrl;
        String fastdfsUrl;

        public Pic(int type, String uri, Bitmap bitmap, String fileUrl, String fastdfsUrl) {
            this.type = type;
            this.uri = uri;
            this.bitmap = bitmap;
            this.fileUrl = fileUrl;
            this.fastdfsUrl = fastdfsUrl;
        }
    }
}
