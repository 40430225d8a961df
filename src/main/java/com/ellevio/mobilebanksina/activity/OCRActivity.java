package com.ellevio.mobilebanksina.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ellevio.mobilebanksina.R;

/**
 * Stand-in for reading a card number with the camera: no camera is read here. The number is typed
 * by the user and returned in the "SCAN_RESULT" extra with RESULT_OK, as the callers expect of a
 * scan.
 */
public final class OCRActivity extends SpeechInputActivity {

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);
        final EditText numberInput = (EditText) findViewById(R.id.card_number);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnNumber(numberInput.getText().toString());
            }
        });
    }

    /**
     * Spaces and dashes are dropped, as a scan gives the digits only.
     */
    private void returnNumber(String number) {
        Intent result = new Intent();
        result.putExtra("SCAN_RESULT", number.replaceAll("[\\s-]", ""));
        setResult(RESULT_OK, result);
        finish();
    }
}
