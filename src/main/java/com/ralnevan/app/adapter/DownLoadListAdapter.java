/*
 * Shows downloaded files as list rows, each with one button whose role depends on the adapter's
 * mode flag. In open mode the button opens the local copy of the file. In delete mode it removes
 * the local file, drops every list entry sharing the clicked item's nid, deletes those entries
 * through MyDownLoadFileDAO and redraws the list. The local path is Constanse.FILE_PATH followed
 * by the last segment of the item's URL.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.base.CommonBaseAdapter;
import com.ralnevan.app.beans.DownLoadBean;
import com.ralnevan.app.download.MyDownLoadFileDAO;
import com.ralnevan.app.util.Constanse;
import com.ralnevan.app.util.FileTools;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class DownLoadListAdapter extends CommonBaseAdapter<DownLoadBean> {
    /**
     * False selects open mode and true selects delete mode; getView reads it for every row it
     * binds.
     */
    private boolean state = false;

    /**
     * Only stores the flag, so rows already on screen keep their old button until the adapter is
     * refreshed, for example with notifyDataSetChanged.
     */
    public void setState(boolean state) {
        this.state = state;
    }

    public DownLoadListAdapter(Context context) {
        super(context);
    }

    public DownLoadListAdapter(Context context, List<DownLoadBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.download_list_item, parent, false);
            convertView.setTag(holder);
            holder.fileName = (TextView) convertView.findViewById(R.id.download_file_name);
            holder.createTime = (TextView) convertView.findViewById(R.id.creat_time);
            holder.isDownloadBtn = (Button) convertView.findViewById(R.id.open_download_btn);
            holder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DownLoadBean item = mDatas.get(position);
        final String fileName = item.getNurl();
        // Keeps the text after the last slash, so "files/docs/report.pdf" becomes "report.pdf";
        // with no slash, lastIndexOf gives -1 and the whole string is kept.
        final String realFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        holder.fileName.setText(item.getNtitle());
        holder.createTime.setText(item.getNdate());
        // Each branch sets the background, text colour, label ("打开" open or "删除" delete) and
        // listener, so a recycled row never keeps the other mode's button.
        if (!state) {
            holder.isDownloadBtn.setBackgroundResource(R.drawable.download_open_btn_shape);
            holder.isDownloadBtn.setTextColor(mContext.getResources().getColor(R.color.data_fragment_text));
            holder.isDownloadBtn.setText("打开");
            holder.isDownloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = new File(Constanse.FILE_PATH + realFileName);
                    FileTools.openFile(mContext, file);
                }
            });
        } else {
            holder.isDownloadBtn.setBackgroundResource(R.drawable.download_remove_btn_shape);
            holder.isDownloadBtn.setTextColor(mContext.getResources().getColor(R.color.red));
            holder.isDownloadBtn.setText("删除");
            holder.isDownloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = new File(Constanse.FILE_PATH + realFileName);
                    // The list and database removal below runs whatever delete returns, including
                    // when the file no longer exists.
                    file.delete();
                    // Resolve the clicked item once, before the list shifts during removal
                    final DownLoadBean target = (DownLoadBean) getItem(position);
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking mDatas. Every entry with the same nid is dropped, not only the
                    // first.
                    Iterator<DownLoadBean> iterator = mDatas.iterator();
                    while (iterator.hasNext()) {
                        final DownLoadBean dbean = iterator.next();
                        if (dbean.getNid() == target.getNid()) {
                            iterator.remove();
                            MyDownLoadFileDAO.getInstance(mContext).del(dbean);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        TextView fileName;
        TextView createTime;
        TextView fileSize;
        Button isDownloadBtn;
    }
}
