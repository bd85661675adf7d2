package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the MuPDF viewer activity (a PDF renderer, not served by any package registry).
 * It shows the path of the document it was opened with (ACTION_VIEW, data = file path) instead of
 * rendering the PDF.
 */
public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(String.valueOf(getIntent().getData()));
        setContentView(text);
    }
}
