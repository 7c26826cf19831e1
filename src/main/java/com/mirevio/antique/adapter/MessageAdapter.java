/*
 * Shows chat messages, one row per MessageInfo, each with the sender's avatar, name and text.
 * Every row is inflated from the same left-aligned chat layout. Rows are recycled through a
 * ViewHolder in the view's tag, and avatars load asynchronously through Universal Image Loader.
 * The caller's list is read directly, so new messages appear once the caller adds them and calls
 * notifyDataSetChanged.
 */
package com.mirevio.antique.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.R;
import com.mirevio.antique.bean.MessageInfo;

import java.util.ArrayList;

/**
 * 秀场聊天室的消息列表：发送人的头像、名称和消息内容。
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<MessageInfo> messageInfos;
	/**
	 * Built when the field is initialised, so the Handler belongs to the thread that creates the
	 * adapter. The default avatar is shown while loading, for empty URIs and on failure, and
	 * images are subsampled by powers of two.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.peopla_default)
			.showImageForEmptyUri(R.drawable.peopla_default)
			.showImageOnFail(R.drawable.peopla_default)
			.resetViewBeforeLoading(false).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler()).build();

	public MessageAdapter(Context context, ArrayList<MessageInfo> messageInfos) {
		super();
		this.context = context;
		this.messageInfos = messageInfos;
	}

	@Override
	public int getCount() {
		return messageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return messageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// Every message uses the left layout, whoever sent it; the child views are looked up
			// once per inflated row.
			convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left, null);
			holder = new ViewHolder();
			holder.iv_userphoto = (ImageView) convertView.findViewById(R.id.iv_userphoto);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageInfo messageInfo = messageInfos.get(position);
		holder.tv_username.setText(messageInfo.getUname());
		holder.tv_content.setText(messageInfo.getContent());
		// The avatar URL is tagged on the view so the load callback can tell whether the row still
		// shows this sender.
		holder.iv_userphoto.setTag(messageInfo.getUpic());
		ImageLoader.getInstance().displayImage(messageInfo.getUpic(), holder.iv_userphoto, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The bitmap is applied only when the finished URI still matches the tag;
						// otherwise the row now shows a different message and the result is
						// discarded.
						if (holder.iv_userphoto.getTag() != null && holder.iv_userphoto.getTag().equals(imageUri)) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							holder.iv_userphoto.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_userphoto;// 发送人头像
		TextView tv_username;// 发送人名称
		TextView tv_content;// 消息内容
	}
}
