/*
 * Shows the server's message board in a list and posts new messages, both through one background
 * task: with a message it posts first and then reloads the list, without one it only loads. The
 * send button stays disabled while a post runs, and a failed load keeps the list as it was. Every
 * network action first checks connectivity and tells the user when offline.
 */
package com.zalrevio.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalrevio.R;
import com.zalrevio.bean.FeedbackDetail;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.http.HttpUtil;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.ui.FeedbackAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 留言板: the messages kept by the server with their replies, and a box to send a new one. A
 * message carries the default city's name as its area.
 */
public class FeedBackActivity extends BaseActivity {

    private static final String LIST_URL = "http://weather.example/api/getFeedback.php";
    private static final String POST_URL = "http://weather.example/api/addFeedback.php";

    private FeedbackAdapter mAdapter;
    private EditText mEditText;
    private View mSendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        StatusBarUtils.applyStatusBarToView(findViewById(R.id.header_layout));
        ((TextView) findViewById(R.id.header_title_view)).setText("留言板");
        findViewById(R.id.header_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
            }
        });
        ListView listView = (ListView) findViewById(R.id.feedback_list_view);
        // The empty view shows while the adapter has no items, including after a failed first
        // load.
        listView.setEmptyView(findViewById(R.id.feedback_empty_view));
        mAdapter = new FeedbackAdapter(this, null);
        listView.setAdapter(mAdapter);
        mEditText = (EditText) findViewById(R.id.feedback_edit_text);
        mSendButton = findViewById(R.id.feedback_send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a message of only spaces counts as empty and is not sent.
                String message = mEditText.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    showToast("请输入留言内容");
                } else if (connected()) {
                    // Stays disabled until onPostExecute, so repeated taps cannot start parallel
                    // posts.
                    mSendButton.setEnabled(false);
                    new FeedbackTask(message).execute();
                }
            }
        });
        // The first load runs only when online; otherwise the list stays empty until a later post
        // reloads it.
        if (connected()) {
            new FeedbackTask(null).execute();
        }
    }

    private boolean connected() {
        if (!NetStateUtils.isHttpConnected(this)) {
            showToast("请连接网络");
            return false;
        }
        return true;
    }

    /**
     * Posts the message, if there is one, then reloads the list.
     */
    class FeedbackTask extends AsyncTask<Void, Void, List<FeedbackDetail>> {
        /**
         * Null means load only, with no post.
         */
        final String message;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
         */
        boolean sent;

        FeedbackTask(String message) {
            this.message = message;
        }

        @Override
        protected List<FeedbackDetail> doInBackground(Void... params) {
            if (message != null) {
                MenuItemCity city = MenuItemCityUtil.getDefaultCity(FeedBackActivity.this);
                HashMap<String, String> post = new HashMap<>();
                // The area is the default city's name, or empty when no default city is set.
                post.put("area", city == null ? "" : city.getAreaName());
                post.put("feedback", message);
                // Any non-empty reply counts as a successful post; its content is not checked.
                sent = !TextUtils.isEmpty(HttpUtil.doPost(POST_URL, post));
            }
            try {
                // Loading after the post lets a new message appear in the same refresh; a failed
                // request or parse returns null.
                return JSON.parseArray(HttpUtil.httpGet(FeedBackActivity.this, LIST_URL), FeedbackDetail.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<FeedbackDetail> feedbacks) {
            // Only a posting task re-enables the button and reports the result.
            if (message != null) {
                mSendButton.setEnabled(true);
                if (sent) {
                    mEditText.setText("");
                    showToast("留言成功");
                } else {
                    showToast("留言失败，请稍后再试");
                }
            }
            // Null from a failed load keeps the list already shown.
            if (feedbacks != null) {
                mAdapter.setFeedbacks(feedbacks);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
