/*
 * Collects a six-character code: the real text lives in a hidden EditText with zero text size, and
 * each character is mirrored into one of six bordered TextView boxes. Every edit runs
 * afterTextChanged, which reports the text, fills the boxes and fires the completion callback at
 * length six, while a delete-key listener blanks the box that just lost its character. Tapping any
 * box focuses the hidden field and toggles the soft keyboard.
 */
package com.galvolin.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvolin.utils.DensityUtil;
import com.galvolin.utils.TR;

import java.util.ArrayList;

@SuppressLint({"Recycle", "NewApi"})
public class CodeEditView extends LinearLayout implements TextWatcher, View.OnClickListener {
	public interface InputEndCallback {

		/**
		 * callback when user completed the input
		 *
		 * @param text the inputed digits
		 */
		void onInputComplete(String text);

		/**
		 * callback when input text changed
		 *
		 * @param text current input text
		 */
		void onInputChanged(String text);

	}

	private Context context;
	private EditText hiddenInput;

	private ArrayList<TextView> digitViews = new ArrayList<TextView>();

	private InputEndCallback inputEndCallback;

	// borderSize and borderMargin are dp and textSize is sp, converted in initViews; the
	// one-argument constructor keeps these initial values. inputType is applied to the boxes, not
	// to the hidden field.
	private int borderSize = 35, borderMargin = 10, textSize = 8, textColor = Color.BLACK, inputType = InputType.TYPE_CLASS_NUMBER;

	public CodeEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Must run before initViews, which fixes box size, margin, text size and colour when it
		// creates the boxes.
		readAttributes(context, attrs);

		initViews(context);
	}

	/**
	 * XML LAYOUT constructor
	 *
	 * @param context Activity context
	 * @param attrs   View attribute set obtained from XML
	 */
	public CodeEditView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// read attributes from xml
		readAttributes(context, attrs);

		// initial the childs, size params and hidden edit text
		initViews(context);
	}

	public CodeEditView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;

		initHiddenInput(context);

		LayoutParams childParams = new LayoutParams(DensityUtil.dpToPx(this.context, borderSize),
				DensityUtil.dpToPx(this.context, borderSize));
		childParams.setMargins(DensityUtil.dpToPx(this.context, borderMargin), 0, 0, 0);

		// Six matches the hidden field's LengthFilter(6), the completion check and the delete
		// handler's bound, so these must change together.
		for (int i = 0; i < 6; i++) {
			TextView child = new TextView(this.context);

			child.setBackgroundResource(TR.drawable.gg_shape_border_normal);

			child.setGravity(Gravity.CENTER);
			child.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.spToPx(this.context, textSize));

			child.getPaint().setFakeBoldText(true);

			child.setLayoutParams(childParams);
			child.setInputType(inputType);
			child.setTextColor(textColor);

			child.setOnClickListener(this);

			digitViews.add(child);
			addView(child);
		}

		hiddenInput.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The key action is not checked, so this runs on both key down and key up, and
				// returning false lets the EditText delete as usual. For "123": on down box 3 is
				// blanked (already empty), the field drops a character, and on up the length is 2,
				// so box 2 loses "3". At six characters there is no box at that index, so nothing
				// is done.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (hiddenInput.getText().length() >= digitViews.size())
						return false;

					TextView current = digitViews.get(hiddenInput.getText().length());
					current.setText("");
				}
				return false;
			}
		});
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, TR.styleable.CodeEditView);

		// Read as plain integers and later treated as dp and sp; these defaults differ from the
		// field initializers.
		borderSize = typedArray.getInteger(TR.styleable.CodeEditView_borderSize, 30);
		borderMargin = typedArray.getInteger(TR.styleable.CodeEditView_borderMargin, 9);
		textSize = typedArray.getInteger(TR.styleable.CodeEditView_textSize, 8);
		textColor = typedArray.getColor(TR.styleable.CodeEditView_textColor, Color.BLACK);
	}

	private void initHiddenInput(Context context) {
		hiddenInput = new EditText(context);

		// A transparent background and zero-size text hide the real input while it still takes
		// focus and keys; the length filter keeps afterTextChanged within the six boxes.
		hiddenInput.setBackgroundColor(Color.parseColor("#00000000"));
		hiddenInput.setMaxLines(1);
		hiddenInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		hiddenInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		hiddenInput.addTextChangedListener(this);
		hiddenInput.setTextSize(0);
		addView(hiddenInput);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Listeners see every change, deletions included, before the boxes update.
		if (inputEndCallback != null)
			inputEndCallback.onInputChanged(s.toString());

		// Lengths 0 and 1 both write into box 0, so deleting the last character blanks it.
		// Otherwise each character is set in its box, so pasted digits all show.
		if (s.length() <= 1)
			digitViews.get(0).setText(s);
		else
			for (int i = 0; i < s.length(); i++)
				digitViews.get(i).setText(s.subSequence(i, i + 1));

		// Fires on every edit that leaves six characters, so deleting and retyping the last digit
		// reports completion again.
		if (s.length() == 6) {
			if (inputEndCallback != null)
				inputEndCallback.onInputComplete(hiddenInput.getText().toString());
		}
	}

	public void setOnInputEndCallBack(InputEndCallback callback) {
		inputEndCallback = callback;
	}

	public String getText() {
		return hiddenInput.getText().toString();
	}

	@Override
	public void onClick(View v) {
		// The hidden field must hold focus to receive the keys; toggleSoftInput toggles, so a tap
		// while the keyboard is shown can hide it.
		hiddenInput.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
