/*
 * Collects a member's gender, birth date and seven-character postcode, stores them through
 * PreferenceUtil and closes with a result for the caller. The year, month and day TextViews all
 * open the same date-picker dialog, and its OK button writes the chosen date back into them. The
 * register button then reads those texts, checks them in a fixed order and shows an error dialog
 * for the first failure. The picker and the error dialogs share the mDialog field, so onPause can
 * cancel whichever was shown last. Every exit sets RESULT_OK, and callers tell the outcomes apart
 * by the result_regist extra.
 */
package jp.co.zalvelio.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

import jp.co.zalvelio.android.app.utils.PreferenceUtil;

public class RegistMemberActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();

    private RadioGroup mRadioGroup;
    private TextView mButtonYear;
    private TextView mButtonMonth;
    private TextView mButtonDay;
    private EditText mEditPostcode;
    private Button mButtonRegist;
    private Button mButtonCancel;

    /**
     * Opens a DatePicker preset from the current field texts, or 1980-01-01 when they are empty,
     * limits it to the current time, and on OK copies the picked date back into the three fields.
     */
    private View.OnClickListener mBirthDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RegistMemberActivity.this);
            final DatePicker datePicker = new DatePicker(RegistMemberActivity.this);
            builder.setView(datePicker);
            builder.setTitle(getString(jp.co.zalvelio.android.app.R.string.regist_birth_title));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mButtonYear.setText(String.valueOf(datePicker.getYear()));
                    // DatePicker months are zero-based, so one is added for display; picking March
                    // gives getMonth() 2 and shows 3.
                    mButtonMonth.setText(String.valueOf(datePicker.getMonth()+1));
                    mButtonDay.setText(String.valueOf(datePicker.getDayOfMonth()));
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            // Reverses the display conversion: a shown month of 3 becomes 2 for init, and an empty
            // month defaults to 0, which is January. Each field falls back on its own, so a filled
            // year with an empty day still starts on day 1.
            datePicker.init(
                    !TextUtils.isEmpty(mButtonYear.getText()) ? Integer.valueOf(mButtonYear.getText().toString()) : 1980,
                    !TextUtils.isEmpty(mButtonMonth.getText()) ? Integer.valueOf(mButtonMonth.getText().toString()) - 1 : 0,
                    !TextUtils.isEmpty(mButtonDay.getText()) ? Integer.valueOf(mButtonDay.getText().toString()) : 1, null);
            datePicker.setCalendarViewShown(false);
            datePicker.setMaxDate(new Date().getTime());
            // Stored in the same field as the error dialogs so that onPause can dismiss it.
            mDialog = builder.create();
            mDialog.show();
        }
    };

    /**
     * Checks year, month, day, postcode presence, then postcode length. Any missing date part
     * gives the same non-birth message, and nothing is saved unless every check passes.
     */
    private View.OnClickListener mRegistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(mButtonYear.getText())) {
                int year = Integer.valueOf(mButtonYear.getText().toString());
                if (!TextUtils.isEmpty(mButtonMonth.getText())) {
                    int month = Integer.valueOf(mButtonMonth.getText().toString());
                    if (!TextUtils.isEmpty(mButtonDay.getText())) {
                        int day = Integer.valueOf(mButtonDay.getText().toString());
                        String postcode = mEditPostcode.getText().toString();
                        if (!TextUtils.isEmpty(postcode)) {
                            // Only the length is checked and it must be exactly seven, so a
                            // hyphenated form such as 123-4567 (eight characters) is rejected.
                            if (postcode.length() == 7) {
                                // Any checked id other than radioMale, including no selection
                                // (-1), is saved as female.
                                String gender = mRadioGroup.getCheckedRadioButtonId() == jp.co.zalvelio.android.app.R.id.radioMale ?
                                        getString(jp.co.zalvelio.android.app.R.string.regist_radio_male) :
                                        getString(jp.co.zalvelio.android.app.R.string.regist_radio_female);
                                PreferenceUtil.setSettingGender(RegistMemberActivity.this, gender);
                                // The month passed here is the one-based value shown in the field,
                                // not the DatePicker value.
                                PreferenceUtil.setSettingBirth(RegistMemberActivity.this, String.format(getString(jp.co.zalvelio.android.app.R.string.regist_birth_save_format), year, month, day));

                                PreferenceUtil.setSettingPostcode(RegistMemberActivity.this, postcode);
                                finishOkRegist();
                            } else {
                                showErrorDialog(getString(jp.co.zalvelio.android.app.R.string.dialog_regist_error_title),
                                        getString(jp.co.zalvelio.android.app.R.string.dialog_regist_error_postcodeshort_message));
                            }
                        } else {
                            showErrorDialog(getString(jp.co.zalvelio.android.app.R.string.dialog_regist_error_title),
                                    getString(jp.co.zalvelio.android.app.R.string.dialog_regist_error_nonpostcode_message));
                        }
                    } else {
                        showErrorDialog(getString(jp.co.zalvelio.android.app.R.string.dialog_regist_error_title),
                                getString(jp.co.zalvelio.android.app.R.string.dialog_regist_error_nonbirth_message));
                    }
                } else {
                    showErrorDialog(getString(jp.co.zalvelio.android.app.R.string.dialog_regist_error_title),
                            getString(jp.co.zalvelio.android.app.R.string.dialog_regist_error_nonbirth_message));
                }
            } else {
                showErrorDialog(getString(jp.co.zalvelio.android.app.R.string.dialog_regist_error_title),
                        getString(jp.co.zalvelio.android.app.R.string.dialog_regist_error_nonbirth_message));
            }
        }
    };

    private void finishOkRegist() {
        // The registered flag is set only on this path; finishCancelRegist leaves it untouched.
        PreferenceUtil.setRegisteredMember(RegistMemberActivity.this, true);
        Intent retData = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result_regist", "regist_ok");
        retData.putExtras(bundle);
        setResult(RESULT_OK, retData);
        finish();
    }

    private void finishCancelRegist() {
        Intent retData = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result_regist", "regist_cancel");
        retData.putExtras(bundle);
        // Uses RESULT_OK like the success path, so only the regist_cancel value marks a cancel.
        setResult(RESULT_OK, retData);
        finish();
    }

    private AlertDialog mDialog;
    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegistMemberActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        mDialog = builder.create();
        mDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(jp.co.zalvelio.android.app.R.layout.activity_regist_member);

        mRadioGroup = (RadioGroup) findViewById(jp.co.zalvelio.android.app.R.id.radioGroupGender);
        mButtonYear = (TextView) findViewById(jp.co.zalvelio.android.app.R.id.buttonYear);
        mButtonMonth = (TextView) findViewById(jp.co.zalvelio.android.app.R.id.buttonMonth);
        mButtonDay = (TextView) findViewById(jp.co.zalvelio.android.app.R.id.buttonDay);

        mEditPostcode = (EditText) findViewById(jp.co.zalvelio.android.app.R.id.editPostcode);

        mButtonRegist = (Button) findViewById(jp.co.zalvelio.android.app.R.id.buttonRegist);
        mButtonCancel = (Button) findViewById(jp.co.zalvelio.android.app.R.id.buttonCancel);
        mButtonYear.setOnClickListener(mBirthDayClickListener);
        mButtonMonth.setOnClickListener(mBirthDayClickListener);
        mButtonDay.setOnClickListener(mBirthDayClickListener);
        mButtonRegist.setOnClickListener(mRegistClickListener);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishOkRegist();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key ends with the cancel result, and the event is still passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishCancelRegist();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mDialog is null until a dialog has been created and afterwards holds the most recent
        // one, which is cancelled so it does not stay open over a paused activity.
        if (mDialog != null) {
            mDialog.cancel();
        }
    }
}
