/*
 * Lets the user type feedback and send it to the service as method 2151 together with the session
 * guid. The send button starts disabled and becomes enabled after the first edit. A successful
 * reply shows a toast and closes the screen, while a false Result shows the error text with the
 * service's Message appended.
 */
package cn.lanroren.anyhealth.sys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    private EditText feedbackEdit;
    private Button sendButton;

    /**
     * A single listener handles both the back image and the send button, which it tells apart by
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.btnSend) {
                sendFeedback();
            }
        }
    };

    private void initViews(){
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleView = findViewById(R.id.txtTitle);
        titleView.setText(R.string.Feedback);
        feedbackEdit = findViewById(R.id.edtFeedback);
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit enables sending, including one that empties the field, and nothing here
                // disables the button again.
                sendButton.setEnabled(true);
            }
        });
        // sendButton is assigned after the watcher is registered, which works because the watcher
        // runs only on later user edits.
        sendButton = findViewById(R.id.btnSend);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(clickListener);
    }

    /**
     * 发送意见反馈 2151
     */
    private void sendFeedback() {
        // The field text is appended as it is, taken from the Editable's string form.
        String param = "method=2151&guid=" + getGUID() +"&sLYNR=" + feedbackEdit.getText();
        SFAccessQueue.getInstance().setOnTextCall("2151", getBaseContext(), param, null, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object result) {
                try {
                    JSONObject object = (JSONObject) result;
                    // A null reply is treated as a failure; the error toast then has no Message
                    // suffix.
                    if (object != null && object.getBoolean("Result")) {
                        toast(R.string.Send_Success);
                        finish();
                    } else {
                        // The toast reads the Send_Error text, then a colon, then the service
                        // Message; with a null reply it is Send_Error alone.
                        toast(getResources().getString(R.string.Send_Error)+(object != null ? ":"+object.getString("Message") : ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(String reason) {
                // The base listener's handling runs first, then the reason is shown as a toast.
                super.onFailure(reason);
                toast(reason);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_feedback);
        // The title bar layout is passed so the immersive layout can adjust it.
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
    }
}
