/*
 * Shows the comments of one deal. onCreate shows a wait dialog, reads the id, builds a Handler on
 * the main thread, and then creates GetComments, whose constructor starts its own thread. That
 * thread fetches page 1 through HttpLink, turns the comments into row maps, posts message 1 (rows
 * ready) or 2 (none), and dismisses the dialog. The handler then builds the adapter or shows a
 * toast on the UI thread. mDialog and mHandler must be assigned before GetComments is created,
 * because run uses both.
 */
package com.cymeria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.cymeria.server.HttpLink;
import com.cymeria.source.Comment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团购的用户评论, 团购id由 "Id" 传入
 */
public class TuanSingleCommentsActivity extends Activity {

	private ListView listComments;

	private List<Comment> list;

	/**
	 * Rows written by the worker thread and read by the handler only after message 1 arrives.
	 */
	private ArrayList<Map<String, String>> getComments;

	private Handler mHandler;

	private HttpLink mHttpLink;

	/**
	 * getStringExtra gives null when "Id" is missing, and that null is passed unchanged to
	 * getComment.
	 */
	private String id;

	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_comments);
		WaitDialog wd = new WaitDialog(this, "正在刷新数据");
		mDialog = wd.getDialog();
		Intent mIntent = getIntent();
		id = mIntent.getStringExtra("Id");

		mHttpLink = HttpLink.getInstance();
		listComments = (ListView) findViewById(R.id.singleComments_list);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// The keys must match the ones getCommentsAdapter writes, or the row fields stay
				// blank.
				case 1:
					SimpleAdapter adapter = new SimpleAdapter(
							TuanSingleCommentsActivity.this, getComments,
							R.layout.listview_comments, new String[] {
									"userName", "time", "content" }, new int[] {
									R.id.comments_userName,
									R.id.comments_time,
									R.id.comments_content });
					listComments.setAdapter(adapter);
					break;
				// Sent when getComment returns null or an empty list.
				case 2:
					Toast.makeText(TuanSingleCommentsActivity.this,
							"暂无用户评论", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		// 线程在Handler建好之后才开始取数据
		new GetComments();
	}

	/**
	 * Builds one map per comment, in list order, with the keys userName, time and content. An
	 * empty list gives an empty table.
	 */
	private ArrayList<Map<String, String>> getCommentsAdapter(
			List<Comment> list) {
		ArrayList<Map<String, String>> table = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("userName", list.get(i).getName());
			item.put("time", list.get(i).getTime());
			item.put("content", list.get(i).getContent());
			table.add(item);
		}
		return table;
	}

	protected class GetComments implements Runnable {
		/**
		 * The thread is created with the object, and the constructor starts it, so constructing
		 * GetComments is enough to begin loading.
		 */
		public Thread t = new Thread(this, "");

		public GetComments() {
			t.start();
		}

		public synchronized void run() {
			// 第一页
			list = mHttpLink.getComment(id, 1);
			if (list != null && list.size() > 0) {
				getComments = getCommentsAdapter(list);
				mHandler.sendMessage(mHandler.obtainMessage(1));
			} else {
				mHandler.sendMessage(mHandler.obtainMessage(2));
			}
			mDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps the wait dialog from staying on screen when the user leaves before
		// loading ends. The worker may dismiss it again later.
		mDialog.dismiss();
		super.onPause();
	}
}
