/*
 * Wires the play-all image found in a supplied view, holding a reference to the single shared
 * MusicPlayer.
 */
package com.ralnevan.app.widget;

import android.view.View;
import android.widget.ImageView;

import com.ralnevan.app.R;
import com.ralnevan.app.beans.YuYinVoiceBean;

import java.util.List;

public class BofangAllViewCore {
    private List<YuYinVoiceBean> list;
    private View view;
    private ImageView playControlIv;
    private MusicPlayer musicPlayer;

    public BofangAllViewCore(View view,List<YuYinVoiceBean> list){
        this.view=view;
        // getInstance creates the player on first use, which also starts its one-second progress
        // timer.
        musicPlayer = MusicPlayer.getInstance();
        initView();
    }


    private void initView(){
        // The view must contain yuyin_play_all_iv, or findViewById returns null and setting the
        // listener throws.
        playControlIv=(ImageView) view.findViewById(R.id.yuyin_play_all_iv);
        playControlIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }
}
