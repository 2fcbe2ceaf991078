/*
 * Lets the user edit the volunteer showcase text that Dart passed in the "data" extra. The save
 * button sends the result back, and the back button discards it. save builds the event with
 * JSONObject, so arbitrary text stays valid JSON, then passes it to MainActivity.sendMessage.
 */
package com.dravevel.app.snvolunteers.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dravevel.app.snvolunteers.MainActivity;
import com.dravevel.app.snvolunteers.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑志愿者橱窗: edits the text from Dart and sends it back as a "volStyle" event.
 */
public class VolStyleActivity extends Activity {

    EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vol_style);
        mEditText = findViewById(R.id.edit_style);
        // A missing extra leaves the field empty, and save then refuses it until the user types
        // something.
        mEditText.setText(getIntent().getStringExtra("data"));

        findViewById(R.id.text_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 保存: JSONObject escapes the quotes and line breaks of the text.
     */
    public void save() {
        String data = mEditText.getText().toString();
        // Empty text shows a toast and keeps the page open, so nothing is sent.
        if (data.isEmpty()) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("type", "volStyle");
            json.put("status", "1");
            json.put("data", data);
            // For text a"b the event is {"type":"volStyle","status":"1","data":"a\"b"}.
            MainActivity.sendMessage(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the attempt to send, so the page closes once the text was non-empty.
        finish();
    }
}
