/*
 * Lists questions with their content, their time, and an answered or unanswered label, reusing
 * recycled rows through a ViewHolder stored in the row's tag.
 */
package com.ralnevan.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.base.CommonBaseAdapter;
import com.ralnevan.app.beans.Question;

import java.util.List;

public class QuestionItemAdapter extends CommonBaseAdapter<Question> {
    public QuestionItemAdapter(Context context) {
        super(context);
    }

    public QuestionItemAdapter(Context context, List<Question> datas) {
        super(context, datas);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null==convertView) {
			convertView=mInflater.inflate(R.layout.question_list_item, parent,false);
			holder=new ViewHolder();
            holder.questionName = (TextView) convertView.findViewById(R.id.question_name);
            holder.questionTime = (TextView) convertView.findViewById(R.id.question_time);
            holder.questionAnswer = (TextView) convertView.findViewById(R.id.question_answer);
			// The holder is tagged after its views are found, and the else branch reads it back
			// from that same tag.
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Question question=mDatas.get(position);
		holder.questionName.setText(question.getQcontent());
		holder.questionTime.setText(question.getQuestionTime());
		// Both branches set the label ("已回答" answered, "未回答" not answered), so a recycled row
		// never shows the previous question's status.
		if (question.isQuestionAnswer()) {
			holder.questionAnswer.setText("已回答");
		}else{
			holder.questionAnswer.setText("未回答");
		}
		return convertView;
	}
	
	class ViewHolder {
        TextView questionName;
        TextView questionAnswer;
        TextView questionTime;
    }
}
