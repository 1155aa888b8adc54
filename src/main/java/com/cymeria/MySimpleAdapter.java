/*
 * Overrides only setViewImage, which SimpleAdapter calls for each ImageView bound in a row. The
 * override turns the column value into a file to decode or a resource id, and clears the image
 * when neither works.
 */
package com.cymeria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 团购列表适配器: 图片列可以是本地图片文件的路径, 已保存过图片的网络地址, 也可以是图片资源id
 */
public class MySimpleAdapter extends SimpleAdapter {

	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// 网络地址的图片已保存过: 画checkSave所找的文件 (最后的'/'与最后的'.'之间的名字)
		if (value != null && !new File(value).isFile() && value.lastIndexOf('.') > value.lastIndexOf('/')) {
			// For example "t/20101.jpg" becomes /data/data/com.cymeria/Images/20101.jpg. A value
			// with no '.' after its last '/' is left as it is.
			value = "/data/data/com.cymeria/Images/"
					+ value.substring(value.lastIndexOf('/') + 1, value.lastIndexOf('.')) + ".jpg";
		}
		// 图片已下载保存到本地
		if (value != null && new File(value).isFile()) {
			Bitmap bitmap = BitmapFactory.decodeFile(value);
			// decodeFile gives null for a file it can't read, and that case falls through to the
			// resource attempt below.
			if (bitmap != null) {
				v.setImageBitmap(bitmap);
				return;
			}
		}
		try {
			// parseInt on null or on a path throws NumberFormatException, so both of those cases
			// end with no image.
			v.setImageResource(Integer.parseInt(value));
		} catch (NumberFormatException e) {
			// 还是网络地址, 图片尚未下载
			v.setImageDrawable(null);
		}
	}
}
