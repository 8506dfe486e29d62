/*
 * Periodical shelf: initView asks PeriodicalCore for the periodicals, and excuteFinish lays them
 * out three per inflated row inside periodical_grid. Each cover carries its periodical name as a
 * tag, and tapping it sends that name to postPeriodcalLists. When that answer brings a non-empty
 * array of page URLs, PeridicalDetailActivity is started with them under "urls". Both request
 * kinds return through excuteFinish and are told apart by the code in objs[0].
 */
package com.ralnevan.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.activity.PeridicalDetailActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.Periodical;
import com.ralnevan.app.core.PeriodicalCore;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.util.ImageLoadOptions;

import java.util.List;

public class PeriodicalFragment extends BaseFragment<PeriodicalCore> implements AdapterView.OnItemClickListener, IAsyncExcuter {

    private ImageView back;
    private TextView title;
    private List<Periodical> periodicals;
    private String[] zizhiList;
    private LinearLayout periodical_grid;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        periodical_grid = (LinearLayout) findViewById(R.id.periodical_grid);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list request goes out as soon as the views are found; nothing is drawn until
        // excuteFinish receives PERIODICAL_LIST_CODE.
        mCore.postPeriodcals();
    }

    @Override
    public void initData() {
        title.setText("期刊阅读");
    }

    @Override
    public void initListener() {

    }

    @Override
    public PeriodicalCore initCore() {
        return new PeriodicalCore(getActivity(), this);
    }

    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds the periodical name set when its cover was bound, and that name is the
            // only key sent when asking for its pages.
            String name =  (String) v.getTag();
            mCore.postPeriodcalLists(name);
        }
    };

    @Override
    public void excuteFinish(Object... objs) {
        if (PeriodicalCore.PERIODICAL_LIST_CODE == (Integer) objs[0]) {
            periodicals = (List<Periodical>) objs[1];
            // 每行显示三本期刊
            for (int i = 0; i < periodicals.size(); i++) {
                // i moves three times per pass, two i++ in the body plus the loop's own, so each
                // row takes items i, i+1 and i+2. With 7 periodicals, rows start at 0, 3 and 6,
                // and the last row fills only its first slot, leaving the other two as the layout
                // defines them.
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.periodical_grid_item, periodical_grid,
                        false);
                Periodical periodical1 = periodicals.get(i);
                ImageView img1 = (ImageView) v.findViewById(R.id.periodical_img1);
                TextView text1 = (TextView) v.findViewById(R.id.periodical_name1);
                ImageLoader.getInstance().displayImage(periodical1.getPeriodicalImg(), img1,
                        ImageLoadOptions.getOptions());
                text1.setText(periodical1.getPeriodicalName());
                img1.setOnClickListener(onClick);
                img1.setTag(periodical1.getPeriodicalName());
                i++;
                if (i < periodicals.size()) {
                    Periodical periodical2 = periodicals.get(i);
                    ImageView img2 = (ImageView) v.findViewById(R.id.periodical_img2);
                    TextView text2 = (TextView) v.findViewById(R.id.periodical_name2);
                    ImageLoader.getInstance().displayImage(periodical2.getPeriodicalImg(), img2,
                            ImageLoadOptions.getOptions());
                    text2.setText(periodical2.getPeriodicalName());
                    img2.setOnClickListener(onClick);
                    img2.setTag(periodical2.getPeriodicalName());
                }
                i++;
                if (i < periodicals.size()) {
                    Periodical periodical3 = periodicals.get(i);
                    ImageView img3 = (ImageView) v.findViewById(R.id.periodical_img3);
                    TextView text3 = (TextView) v.findViewById(R.id.periodical_name3);
                    ImageLoader.getInstance().displayImage(periodical3.getPeriodicalImg(), img3,
                            ImageLoadOptions.getOptions());
                    text3.setText(periodical3.getPeriodicalName());
                    img3.setOnClickListener(onClick);
                    img3.setTag(periodical3.getPeriodicalName());
                }
                // Rows are only appended; nothing clears periodical_grid, so a further list answer
                // adds its rows below the earlier ones.
                periodical_grid.addView(v);
            }
        }else if (PeriodicalCore.PERIODICAL_PAGES_CODE == (Integer) objs[0]) {
        		zizhiList = (String[]) objs[1];
        		// A null or empty page array starts nothing, so the tap shows no result.
        		if (zizhiList != null && zizhiList.length > 0) {
					Intent intent = new Intent(getActivity(), PeridicalDetailActivity.class);
					Bundle bundle = new Bundle();
					// The same "urls" key that PeridicalDetalFragment reads from its arguments.
					bundle.putStringArray("urls", zizhiList);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
        }

    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_periodical;
    }
    
    @Override
	public void onResume()
	{
		// Requires a MainActivity host; both banners stay hidden while the shelf is shown.
		super.onResume();
		((MainActivity) getActivity()).setBannerVisibility(View.GONE);
		((MainActivity) getActivity()).setTopBannerVisibility(View.GONE);
	}
}
