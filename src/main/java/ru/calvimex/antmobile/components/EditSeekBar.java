package ru.calvimex.antmobile.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import unnamed.NumberParser;

/**
 * A number field kept in step with a seek bar, under a label. Layout attributes: android:hint (the
 * field's label, shown above it and as its hint) and android:max (the bar's maximum; the field may
 * hold more).
 */
public class EditSeekBar extends LinearLayout {
    private final EditText edit;
    private final SeekBar seekBar;

    public EditSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // Attribute ids in ascending order, as obtainStyledAttributes needs them.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.max, android.R.attr.hint});
        TextView label = new TextView(context);
        label.setText(a.getText(1));
        edit = new EditText(context);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setHint(a.getText(1));
        seekBar = new SeekBar(context);
        seekBar.setMax(a.getInt(0, 100));
        a.recycle();
        addView(label);
        addView(edit);
        addView(seekBar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    edit.setText(Integer.toString(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                seekBar.setProgress(NumberParser.toInt(s.toString()));
            }
        });
    }

    public void setValue(int value) {
        setValue(Integer.toString(value));
    }

    public void setValue(String value) {
        edit.setText(value);
    }

    /** The field's text. */
    public String getValue() {
        return edit.getText().toString();
    }
}
