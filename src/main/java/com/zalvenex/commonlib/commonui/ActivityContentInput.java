/*
 * General text input screen driven by a string array extra: slot 0 picks the mode, 1 is the title,
 * 2 the starting text and 3 a mode value. Price mode shows a unit choice with a decimal keyboard,
 * and comment mode shows a numeric keyboard with the slot 3 text. Any other mode takes an optional
 * input type and length limit from two int extras. On confirm the same array is filled in and
 * returned.
 */
package com.zalvenex.commonlib.commonui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

// 通用输入页：content_input = {模式, 标题, 内容, 标记/单位/说明}
public class ActivityContentInput extends BenbenBaseActivity {

    /**
     * The caller's array, reused as the result; price and comment modes read slot 3, so those
     * callers must send four entries.
     */
    String[] mArray;
    EditText mEdit;
    RadioGroup mUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_input);
        findViewById(R.id.backbtn).setOnClickListener(this);
        findViewById(R.id.confirmbtn).setOnClickListener(this);

        mArray = getIntent().getStringArrayExtra(Globalconfig.CONTENT_INPUT);
        ((TextView) findViewById(R.id.titlename)).setText(mArray[1]);
        mEdit = (EditText) findViewById(R.id.content_edit);
        mEdit.setText(Globalhelp.checkNull(mArray[2]));
        mUnit = (RadioGroup) findViewById(R.id.content_unit);

        if (mArray[0].equalsIgnoreCase(Globalconfig.CONTENT_INPUT_PRICE)) {
            mEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mUnit.setVisibility(View.VISIBLE);
            // A slot 3 of 1 checks the tonne button; any other value checks kilograms.
            mUnit.check(Globalhelp.String2Int(mArray[3]) == 1 ? R.id.unit_ton : R.id.unit_kg);
        } else if (mArray[0].equalsIgnoreCase(Globalconfig.CONTENT_INPUT_COMMENT)) {
            mEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            TextView comment = (TextView) findViewById(R.id.content_comment);
            comment.setVisibility(View.VISIBLE);
            comment.setText(mArray[3]);
        } else {
            // Zero, the default when the extra is absent, keeps the input type from the layout.
            int type = getIntent().getIntExtra(Globalconfig.CONTENT_INPUT_NORMAL_TYPE, 0);
            if (type != 0) {
                mEdit.setRawInputType(type);
            }
            // A limit of zero or less, including an absent extra, adds no length filter.
            int limit = getIntent().getIntExtra(Globalconfig.CONTENT_INPUT_NORMAL_TEXTLIMIT, 0);
            if (limit > 0) {
                mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.confirmbtn) {
            String text = mEdit.getText().toString();
            // Price mode moves the values, e.g. {mode, title, "35", "1"} with 40 typed and
            // kilograms picked returns {mode, "40", "2", "1"}; the title is replaced and slot 3
            // keeps the incoming unit.
            if (mArray[0].equalsIgnoreCase(Globalconfig.CONTENT_INPUT_PRICE)) {
                // 报价模式返回 [1]价格 [2]单位(1 元/吨, 2 元/千克)
                mArray[1] = text;
                mArray[2] = mUnit.getCheckedRadioButtonId() == R.id.unit_ton ? "1" : "2";
            } else {
                // Other modes return the text in slot 2, the same slot it was read from.
                mArray[2] = text;
            }
            Intent intent = new Intent();
            // Returned under the same CONTENT_INPUT key the array came in with.
            intent.putExtra(Globalconfig.CONTENT_INPUT, mArray);
            activityOut(intent);
        }
    }
}
