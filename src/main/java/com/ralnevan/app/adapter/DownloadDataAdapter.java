/*
 * Binds each DownLoadBean to a recycled row through bindView, which getView and updateView share,
 * so a progress update can redraw one visible row without notifyDataSetChanged. The row state
 * comes from status and progress, and the button's action is fixed at bind time from that state.
 * Downloads run through MyDownLoador, keyed by the bean's nid.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevan.app.R;
import com.ralnevan.app.base.CommonBaseAdapter;
import com.ralnevan.app.beans.DownLoadBean;
import com.ralnevan.app.beans.Status;
import com.ralnevan.app.download.MyDownLoador;
import com.ralnevan.app.util.Constanse;
import com.ralnevan.app.util.FileTools;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载中心的文档: title, date and progress; the row button downloads the document, or opens the
 * file once it is finished.
 */
public class DownloadDataAdapter extends CommonBaseAdapter<DownLoadBean> {

	public DownloadDataAdapter(Context context, ArrayList<DownLoadBean> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.download_list_item, parent, false);
			// The holder is tagged first; updateView finds rows by this tag.
			convertView.setTag(holder);
			holder.fileName = (TextView) convertView.findViewById(R.id.download_file_name);
			holder.createTime = (TextView) convertView.findViewById(R.id.creat_time);
			holder.progress = (TextView) convertView.findViewById(R.id.file_size);
			holder.downloadBtn = (Button) convertView.findViewById(R.id.open_download_btn);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder, mDatas.get(position));
		return convertView;
	}

	/**
	 * Redraws the row of the item at index; a null view (row not on screen) is left alone.
	 */
	public void updateView(View view, int index) {
		// The tag check rejects views that getView did not make, and the bound check skips an
		// index past the end of the list, for example after the list shrinks. A negative index is
		// not checked.
		if (view != null && view.getTag() instanceof ViewHolder && index < mDatas.size()) {
			bindView((ViewHolder) view.getTag(), mDatas.get(index));
		}
	}

	private void bindView(ViewHolder holder, final DownLoadBean item) {
		holder.fileName.setText(item.getNtitle());
		holder.createTime.setText(item.getNdate());
		// Either sign counts as done, so a bean at 100 percent that is still marked DOWNLOADING
		// shows 已下载 and opens the file.
		final boolean finished = item.getStatus() == Status.FINISHED || item.getProgress() >= 100;
		if (finished) {
			holder.progress.setText("已下载");
			holder.downloadBtn.setText("打开");
		} else if (item.getStatus() == Status.DOWNLOADING) {
			holder.progress.setText(item.getProgress() + "%");
			holder.downloadBtn.setText("下载中");
		} else {
			holder.progress.setText("");
			holder.downloadBtn.setText("下载");
		}
		// A new listener is set on each bind because it captures this item and the finished flag
		// computed above; a recycled row must not act on its previous item.
		holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = item.getNurl();
				if (finished) {
					// The local file is named by the last segment of the URL: ".../doc/a.pdf"
					// becomes FILE_PATH + "a.pdf". A URL with no slash keeps its whole text, since
					// lastIndexOf gives -1 and substring starts at 0.
					File file = new File(Constanse.FILE_PATH + url.substring(url.lastIndexOf("/") + 1));
					FileTools.openFile(mContext, file);
				} else if (MyDownLoador.isDownloading(item.getNid())) {
					Toast.makeText(mContext, "正在下载", Toast.LENGTH_SHORT).show();
				} else {
					new MyDownLoador(mContext, item).download();
					// Redraws all rows so this row shows whatever state download() gave the item.
					notifyDataSetChanged();
				}
			}
		});
	}

	class ViewHolder {
		TextView fileName;
		TextView createTime;
		TextView progress;
		Button downloadBtn;
	}
}
