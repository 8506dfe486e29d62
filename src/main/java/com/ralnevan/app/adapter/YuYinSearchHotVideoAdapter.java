/*
 * Adapter for a ListView of voice search results, backed by the base adapter's mDatas list of
 * beans. getView reuses row views through a ViewHolder kept in the view's tag, then fills name,
 * date, host, play count and logo, a checkbox in edit mode, a playing icon matched against the
 * shared player's voice id, and either a download button or a downloaded label depending on
 * whether the download store has a record for the voice. Tapping a row opens the detail screen
 * with the whole list; tapping download starts the download for a logged-in user, or else shows
 * login and hides the bottom player. The context must be the main activity.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.base.CommonBaseAdapter;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.YuYinDownloadInfo;
import com.ralnevan.app.beans.YuYinVoiceBean;
import com.ralnevan.app.core.YuYinDownLoadCore;
import com.ralnevan.app.download.YuYinDownloadCenterDAO;
import com.ralnevan.app.fragment.LoginFragment;
import com.ralnevan.app.fragment.YuYinVoiceDetailFragment;
import com.ralnevan.app.util.ImageLoadOptions;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.util.TimeUtils;
import com.ralnevan.app.widget.MusicPlayer;

public class YuYinSearchHotVideoAdapter extends CommonBaseAdapter<YuYinVoiceBean> {
	/**
	 * Read in getView to show or hide each row's checkbox; setEdit refreshes all rows.
	 */
	private boolean isEdit;
	private MusicPlayer musicPlayer;
	private int currentPlayIndex = -1;
	private ImageView currentStatuIv;
	/**
	 * Queried on every getView to decide whether a row shows the download button or the downloaded
	 * label.
	 */
	private YuYinDownloadCenterDAO yuYinDownloadCenterDAO;

	public YuYinSearchHotVideoAdapter(Context context) {
		super(context);
		musicPlayer = ((YuYinMainActivity) context).getMusicPlayer();
		yuYinDownloadCenterDAO = YuYinDownloadCenterDAO.getInstance(context);

	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// View lookups run only when a row is first inflated; reused rows take their holder back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.yuyin_search_item_layout, null);
			holder.downloadIv = (ImageView) convertView
					.findViewById(R.id.yuyin_search_item_download_iv);
			holder.videoNameTv = (TextView) convertView
					.findViewById(R.id.yuyin_search_item_title);
			holder.releaseTv = (TextView) convertView
					.findViewById(R.id.yuyin_search_item_release);
			holder.speakerTv = (TextView) convertView
					.findViewById(R.id.yuyin_search_item_speaker);
			holder.playVolumeTv = (TextView) convertView
					.findViewById(R.id.yuyin_search_item_play_count);
			holder.wenLongTv = (TextView) convertView
					.findViewById(R.id.yuyin_search_item_time_count);
			holder.checkedView = convertView
					.findViewById(R.id.yuyin_checked_view);
			holder.checkedImage = (ImageView) convertView
					.findViewById(R.id.yuyin_checked_image);
			holder.detailView = convertView
					.findViewById(R.id.yuyin_search_detail_layout);
			holder.control = convertView
					.findViewById(R.id.yuyin_search_play_control);
			holder.playStatuIv = (ImageView) convertView
					.findViewById(R.id.yuyin_play_statu_iv);
			holder.playLogo = (ImageView) convertView
					.findViewById(R.id.yuyin_play_logo);
			holder.downloadEndTv = (TextView) convertView
					.findViewById(R.id.yuyin_search_item_download_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every view below is set on both branches, because a reused row still holds the previous
		// item's state.
		final YuYinVoiceBean yuYinVideoBean = mDatas.get(position);

		if (isEdit) {
			holder.checkedView.setVisibility(View.VISIBLE);
		} else {
			holder.checkedView.setVisibility(View.GONE);
		}
		if (yuYinVideoBean.isChecked()) {
			holder.checkedImage.setImageResource(R.drawable.gouxuan);
		} else {
			holder.checkedImage.setImageResource(R.drawable.daigouxuan);
		}
		// 播放状态
		String curretnPlayUrl = musicPlayer.getVideoUrl();
		String currentPlayVoiceId = musicPlayer.getVoiceId();
		// The playing icon goes only to the row whose voice id equals the player's, with a URL set
		// and the player not paused.
		if (musicPlayer != null && curretnPlayUrl != null
				&& currentPlayVoiceId != null && currentPlayVoiceId.equals(yuYinVideoBean.getVoice_id()) && !musicPlayer.isPause()) {
			holder.playStatuIv.setImageResource(R.drawable.bofang_zanting);
			currentPlayIndex = position;
		} else {
			holder.playStatuIv.setImageResource(R.drawable.bofang_tubiao);
		}

		// Final copy so the listener can reach this row's checkbox image.
		final ImageView checkImage = holder.checkedImage;
		holder.checkedView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (yuYinVideoBean.isChecked()) {
					yuYinVideoBean.setChecked(false);
					checkImage.setImageResource(R.drawable.daigouxuan);
				} else {
					yuYinVideoBean.setChecked(true);
					checkImage.setImageResource(R.drawable.gouxuan);
				}
			}
		});
		holder.videoNameTv.setText(yuYinVideoBean.getName());
		// If formatting the time throws, the raw time string is shown instead.
		try {
			holder.releaseTv.setText(TimeUtils.getFormatedDateTime(yuYinVideoBean.getTime()));
		} catch (Exception e) {
			holder.releaseTv.setText(yuYinVideoBean.getTime());
		}
		holder.speakerTv.setText(yuYinVideoBean.getComperes());
		holder.playVolumeTv.setText(yuYinVideoBean.getVisit_num());
		ImageLoader.getInstance().displayImage(yuYinVideoBean.getLogo(),
				holder.playLogo, ImageLoadOptions.getYuYinItemIconOptions());
		
		// Any stored record with a voice id counts as downloaded here, whatever its progress or
		// status.
		YuYinDownloadInfo downloadInfo = yuYinDownloadCenterDAO.getDownloadInfosById(yuYinVideoBean.getVoice_id());
		if(downloadInfo != null&&downloadInfo.getVoiceId()!=null){
			holder.downloadIv.setVisibility(View.GONE);
			holder.downloadEndTv.setVisibility(View.VISIBLE);
		}else {
			holder.downloadIv.setVisibility(View.VISIBLE);
			holder.downloadEndTv.setVisibility(View.GONE);
		}

		// Passes the bean, the whole list and the position, so the detail screen gets this row's
		// voice together with its neighbours.
		holder.detailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((YuYinMainActivity) mContext).getManager().replace(
						new YuYinVoiceDetailFragment(yuYinVideoBean, mDatas,
								position), "YuYinVoiceDetailFragment");
			}
		});

		final ImageView playStatuIv = holder.playStatuIv;
		
		holder.downloadIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login check runs at tap time against the user saved in preferences, not when
				// the row was bound.
				QJUserEntity userEntity = PreferenceManager
						.getInstance().getUser();
				if (userEntity != null) {
					// A new download core is made on each tap and the toast shows straight after
					// the call; the row's button and label change only on a later getView.
					YuYinDownLoadCore yuYinDownLoadCore = new YuYinDownLoadCore();
					yuYinDownLoadCore.downloadVideo(mContext, yuYinVideoBean);
					Toast.makeText(mContext, "正在下载...", Toast.LENGTH_LONG).show();
				} else {
					((YuYinMainActivity) mContext).getManager().replace(
							new LoginFragment(true), "LoginFragment");
					((YuYinMainActivity) mContext)
							.setBottomPlayingViewVisible(View.GONE);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView checkedImage;
		View checkedView;
		TextView videoNameTv;
		ImageView downloadIv;
		TextView releaseTv;
		TextView speakerTv;
		TextView playVolumeTv;
		TextView wenLongTv;
		View detailView;
		View control;
		ImageView playStatuIv;
		ImageView playLogo;
		TextView downloadEndTv;
	}

}
