/*
 * A TextView that acts as a DocumentEditor: insertText replaces the whole displayed text with the
 * string it is given, setSelection does nothing, and the two size values are only stored for
 * callers to read back.
 */
package com.talmelio.bongfloatkeyboard.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.crossword.ui.DocumentEditor;

public class AnsKeyTextView extends TextView implements DocumentEditor {

	private int viewId;
	private float defaultSize;
	private float textSizeSmall;
	private boolean active;

	private void clearSelection(){
		setSelected(false);
	}
	
	@Override
	public void setId(int id) {
		// The id is kept in a field as well as passed to the view, and getId returns that field.
		this.viewId=id;
		super.setId(id);
	}

	@Override
	public int getId() {
		return viewId;
	}

	public float getDefaultSize() {
		return defaultSize;
	}

	public void setDefaultSize(float defaultSize) {
		this.defaultSize = defaultSize;
	}

	@Override
	public void insertText(String letters) {
		// Replaces all the text rather than inserting at the cursor, so callers pass the complete
		// document.
		setText(letters);
	}

	@Override
	public int getSelectionStart() {
		return super.getSelectionStart();
	}

	@Override
	public int getSelectionEnd() {
		return super.getSelectionEnd();
	}

	@Override
	public void setSelection(int index) {
		// Selection is not tracked by this view.
	}

	public AnsKeyTextView(Context context) {
		super(context);
		active=false;
	}

	public AnsKeyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getTextSizeSmall() {
		return textSizeSmall;
	}

	public void setTextSizeSmall(float textSizeSmall) {
		this.textSizeSmall = textSizeSmall;
	}

	public void setActive(boolean active) {
		this.active=active;
		clearSelection();
	}
	
	
}
