/*
 * Shows feedback entries as list rows, each with a time, a user label and the text. A reply
 * section is shown only when a non-blank reply exists. Rows are recycled through
 * FeedbackViewHolder, so every visible field is set again on each bind.
 */
package com.zalrevio.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.bean.FeedbackDetail;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {

    private Context context;
    /**
     * The holder field is overwritten on every getView call and only ever refers to the row being
     * bound.
     */
    private FeedbackViewHolder holder;
    private List<FeedbackDetail> feedbacks;

    public FeedbackAdapter(Context context, List<FeedbackDetail> feedbacks) {
        super();
        this.context = context;
        this.feedbacks = feedbacks;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView and getFeedback are not reached for it.
        return feedbacks == null ? 0 : feedbacks.size();
    }

    @Override
    public Object getItem(int position) {
        return getFeedback(position);
    }

    public FeedbackDetail getFeedback(int position) {
        // The position must be within the current list; this does no bounds or null check of its
        // own.
        return feedbacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable if the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new FeedbackViewHolder();
            convertView = View.inflate(context, R.layout.feedback_list_item, null);
            holder.feedbackTime = (TextView) convertView.findViewById(R.id.tv_user_feedback_time);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.content = (TextView) convertView.findViewById(R.id.tv_user_feedback_content);
            holder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_reply);
            holder.replyTime = (TextView) convertView.findViewById(R.id.tv_reply_time);
            holder.replyContent = (TextView) convertView.findViewById(R.id.tv_reply_content);
            convertView.setTag(holder);
        } else {
            holder = (FeedbackViewHolder) convertView.getTag();
        }

        FeedbackDetail feedbackDetail = feedbacks.get(position);
        holder.feedbackTime.setText(feedbackDetail.getFeedback_time());
        // The label is a fixed prefix, then the entry's area, then a fixed suffix.
        holder.userName.setText("Acme"
                + feedbackDetail.getArea() + "用户");
        holder.content.setText(feedbackDetail.getFeedback());

        // The reply section is hidden first on every bind. A recycled row that showed a reply
        // would otherwise keep it for an entry without one.
        holder.replyLayout.setVisibility(View.GONE);
        // A reply that is null, empty or only whitespace counts as no reply.
        if (feedbackDetail.getReply() != null
                && !feedbackDetail.getReply().trim().equals("")) {
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyTime.setText(feedbackDetail.getReply_time());
            holder.replyContent.setText(feedbackDetail.getReply());
        }

        return convertView;
    }

    /**
     * Only the reference is swapped and no refresh is triggered, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setFeedbacks(List<FeedbackDetail> feedbacks) {
        this.feedbacks = feedbacks;
    }

    private class FeedbackViewHolder {
        TextView feedbackTime;
        TextView userName;
        TextView content;
        RelativeLayout replyLayout;
        TextView replyTime;
        TextView replyContent;
    }
}
