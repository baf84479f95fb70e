/*
 * Keeps a Bengali text document as a string next to a grid of key views, edits it from key presses
 * and delete requests, and mirrors each result into the attached DocumentEditor. Edits split the
 * text into syllables with BanglaTextHelper, hold the count to maxCount, and store the syllable
 * before the cursor as documentEndingString. Changes go to the KeyboardListener through
 * onDocumentChanged, and resetKeys restores the key views. setObserver and setDocumentListener
 * must be called before editing, since several paths use both unconditionally.
 */
package com.talmelio.bongfloatkeyboard.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import keyboard.BengaliKeyView;
import keyboard.Keycode;

import bangla.text.BanglaTextHelper;

import reader.DocReader;
import document.KeyboardListener;

import java.util.List;

import app.crossword.ui.DocumentEditor;

public class KeyGridView extends GridView implements DocReader {

	
	private String currentDocument;
	private int maxCount;
	
	/**
	 * Last syllable of the document, or of the text before the cursor after a mid-text edit; empty
	 * when the document is empty.
	 */
	private String documentEndingString;

	private DocumentEditor observer;
	private KeyboardListener documentListener;

	
	/**
	 * A key with null text changes nothing; otherwise the text is appended and the result goes
	 * through commitText's limit check.
	 */
	private void appendKey(Keycode key){
		String txt=key.getText();
		if(txt!=null){
			commitText(txt,currentDocument+txt);			
		}
	}
	
	/**
	 * Used for reph keys: the key text goes in front of the last syllable, so syllables [A, B, C]
	 * become A B text C. On an empty document the loop adds nothing and an empty string is
	 * committed.
	 */
	private void insertKeyBeforeLast(Keycode key){
		String txt=key.getText();
		if(txt!=null){
			List<String> syllables=BanglaTextHelper.getInstance().splitSyllables(currentDocument);
			StringBuilder sb=new StringBuilder();
			for (int i=0;i<syllables.size();i++) {
				if(i==syllables.size()-1){
					sb.append(txt);
				}
				String ch=syllables.get(i);
				sb.append(ch);
			}
			String modifiedtxt=sb.toString();
			commitText(txt,modifiedtxt);	
		}	
	}
	
	/**
	 * The parameter shadows the field, which is assigned only once the limit check passes. When
	 * the syllable count is above maxCount, the commit goes ahead only if acceptsKey allows it,
	 * and the document then becomes just the syllable at index maxCount.
	 */
	private void commitText(String txt,String currentDocument){
		List<String> syllables=BanglaTextHelper.getInstance().splitSyllables(currentDocument);
		if(syllables.size()>maxCount){
			if(!documentListener.acceptsKey(txt)) return;
			currentDocument=syllables.get(maxCount);
		}
		this.currentDocument=currentDocument;
		if(observer!=null){
			observer.insertText(this.currentDocument);
		}
		updateEndingString();
		if("".equals(txt) || txt.length()==0){
			resetKeys();
		} 
		observer.setSelection(this.currentDocument.length());
		requestLayout();
	}
	
	/**
	 * An empty document clears the ending string and resets the keys without notifying the
	 * listener; a non-empty one stores its last syllable and notifies. A null document changes
	 * nothing.
	 */
	private void updateEndingString(){
		if(currentDocument!=null && currentDocument.length()==0){
			documentEndingString="";
			resetKeys();
		}
		if(currentDocument!=null && currentDocument.length()!=0){
			List<String> syllables=BanglaTextHelper.getInstance().splitSyllables(currentDocument);
			if(syllables.size()>0){
				documentEndingString=syllables.get(syllables.size()-1);
				if(documentListener!=null){
					documentListener.onDocumentChanged(currentDocument, documentEndingString);	
				}
			}
		}
	}
	
	public void deleteAtCursor(){

		if(observer.getSelectionStart()==0 && observer.getSelectionEnd()==0){
			return;
		}
		
		// With a collapsed cursor at the end, deletion is the trailing trim in deleteLastChar.
		if(observer.getSelectionEnd()==observer.getSelectionStart() && observer.getSelectionStart()==currentDocument.length()){
            deleteLastChar();
            observer.setSelection(currentDocument.length());    
		} else {
			int selectionStart=observer.getSelectionStart();

	        // A range selection is cut out; the observer's selection is not updated yet, so the
	        // collapsed-cursor block below is skipped.
	        if(observer.getSelectionStart()<observer.getSelectionEnd()){
	        	String stringtoDelete=currentDocument.substring(observer.getSelectionStart(),observer.getSelectionEnd());
	            currentDocument=currentDocument.substring(0,selectionStart)+currentDocument.substring(selectionStart+stringtoDelete.length());
	        }


	        // A collapsed cursor deletes the one char before it: for "abc" with the cursor at 2,
	        // prefix "a" and suffix "c" give "ac" and the cursor moves to 1. The ending string
	        // comes from the prefix only.
	        if(observer.getSelectionEnd()==observer.getSelectionStart()){
            	String suffixStr=currentDocument.substring(observer.getSelectionEnd());
            	String sansSuffixStr=currentDocument.substring(0,observer.getSelectionEnd()-1);
            	
            	// A leading hasanta would otherwise join the remaining text to the deleted letter
            	if(suffixStr.startsWith("\u09cd")){
            		suffixStr=suffixStr.replaceFirst("\u09cd", "");	
            	}
            	
            	currentDocument=sansSuffixStr+suffixStr;
            	selectionStart--;
        		List<String> syllables=BanglaTextHelper.getInstance().splitSyllables(sansSuffixStr);	
        		if(syllables.size()>0){
        			documentEndingString=syllables.get(syllables.size()-1);
        			if(documentListener!=null){
        				documentListener.onDocumentChanged(currentDocument, documentEndingString);	
        			}
        		}	
        	}

	        if(observer!=null){
				observer.insertText(currentDocument);
				observer.setSelection(selectionStart);
				if(currentDocument.length()==0){
					// An emptied document is refilled from the listener's initial text after the
					// empty text has already been shown.
					currentDocument=documentListener.getInitialText();
				}
				if(currentDocument.length()==0){
					documentEndingString="";
				}
				requestLayout();
        	}
	        
		}
	}

	public void deleteLastChar(){
		boolean currentAtZero=false;
		// A single char empties the document and notifies directly; longer text loses its last
		// char, then any trailing hasanta, zero-width joiner and zero-width space, each checked
		// once in that order.
		if(currentDocument.length()==1){
			currentDocument="";
			documentEndingString="";
			if(documentListener!=null){
				documentListener.onDocumentChanged(currentDocument, documentEndingString);
			}
			requestLayout();
		} else if(currentDocument!=null && currentDocument.length()!=0){
			currentDocument=currentDocument.substring(0,currentDocument.length()-1);
			// Drop a trailing hasanta and zero-width joiner/space left behind by the deleted letter
			if(currentDocument.length()!=0 && currentDocument.charAt(currentDocument.length()-1)=='\u09cd'){
				currentDocument=currentDocument.substring(0,currentDocument.length()-1);	
			}
			if(currentDocument.length()!=0 && currentDocument.charAt(currentDocument.length()-1)=='\u200d'){
				currentDocument=currentDocument.substring(0,currentDocument.length()-1);	
			}
			if(currentDocument.length()!=0 && currentDocument.charAt(currentDocument.length()-1)=='\u200b'){
				currentDocument=currentDocument.substring(0,currentDocument.length()-1);	
			}
			updateEndingString();	
		} else {
			// Set for a null or empty document, the only case in which getInitialText is called
			// below.
			currentAtZero=true;	
		}
		if(observer!=null){
			observer.insertText(currentDocument);
			if(currentDocument.length()==0 && currentAtZero){
				documentListener.getInitialText();
			}
		}
		
	}
	
	public void insertAtCursor(Keycode key){
		String txt=key.getText();
		int selectionStart=observer.getSelectionStart();

        if(observer.getSelectionEnd()==observer.getSelectionStart() && observer.getSelectionEnd()==currentDocument.length()){
        	handleKey(key);
            return;    
		}
        
        // A selected range is deleted first, and the insert then happens at the observer's new
        // cursor.
        if(observer.getSelectionStart()<observer.getSelectionEnd()){
        	deleteAtCursor();
        }

        if(txt!=null && observer.getSelectionEnd()==observer.getSelectionStart()){
        	String suffixStr=currentDocument.substring(observer.getSelectionEnd());
        	String sansSuffixStr=currentDocument.substring(0,observer.getSelectionEnd());
			sansSuffixStr+=txt;
			String mergedStr=sansSuffixStr+suffixStr;
			List<String> syllables=BanglaTextHelper.getInstance().splitSyllables(mergedStr);
			// An insert that would push the syllable count above maxCount is dropped with no
			// change.
			if(syllables.size()>maxCount){
            	return;
            }
						
        	currentDocument = mergedStr;
        	
        	selectionStart+=txt.length();
        	if(observer!=null){
        		// The ending string is the last syllable of the text up to the inserted key, so
        		// "ab|c" with "x" gives "abxc", cursor 3, and the syllable ending at x. If that
        		// prefix has no syllables, the observer and listener are not updated.
        		List<String> prefixSyllables=BanglaTextHelper.getInstance().splitSyllables(sansSuffixStr);
        		if(prefixSyllables.size()>0){
        			documentEndingString=prefixSyllables.get(prefixSyllables.size()-1);
        			observer.insertText(currentDocument);
        			observer.setSelection(selectionStart);
        			if(documentListener!=null){
        				documentListener.onDocumentChanged(currentDocument, documentEndingString);	
        			}
        		}
        	}
        	requestLayout();
        }
	}
	
	public void handleKey(Keycode mainLabelKey){ 
		if(mainLabelKey.isRephFlag()){
    		insertKeyBeforeLast(mainLabelKey);	
    	} else {
    		appendKey(mainLabelKey);	
    	}	
	}
	
    public KeyboardListener getDocumentListener() {
		return documentListener;
	}

	public DocumentEditor getObserver() {
		return observer;
	}

	public void resetKeys() {
		// Loops over the adapter's item count, but getChildAt returns null past the attached
		// children, and the instanceof check skips those. Keys other than add-ons and reph-mode
		// keys are made visible again.
		for(int i=0; i<getAdapter().getCount();i++){
			View child = getChildAt(i);
			if(child instanceof BengaliKeyView){
				BengaliKeyView bengaliKeyView=(BengaliKeyView) child;
				bengaliKeyView.resetToKeycode();
				if(!bengaliKeyView.isAddOn() && !bengaliKeyView.isRephMode()){
					bengaliKeyView.setVisibility(View.VISIBLE);	
				}
				
			}
		}
		if(documentListener!=null){
			documentListener.reset();		
		}
	}

	
	public void setDocumentText(CharSequence output){
		// Sets the document and its last syllable without notifying the listener or updating the
		// observer; empty text clears both.
		if(output!=null && output.length()==0){
			currentDocument="";
            documentEndingString="";	
			return;
		}
		currentDocument=output.toString();
		List<String> syllables=BanglaTextHelper.getInstance().splitSyllables(currentDocument);	
		if(syllables.size()>0){
			documentEndingString=syllables.get(syllables.size()-1);	
		}
	}
	public void updateDocument(CharSequence output){
		if(output!=null && output.length()==0){
			currentDocument="";
            documentEndingString="";	
			return;
		}
		try {
			// With the cursor strictly inside the text, the ending string is the last syllable
			// before the cursor; otherwise it is the last syllable of the whole text. Both paths
			// notify the listener.
			if(output.length()>0 && observer!=null && observer.getSelectionEnd()>0 && observer.getSelectionEnd()<output.length()){
				currentDocument=output.toString();
				String textBeforeCursor=currentDocument.substring(0,observer.getSelectionEnd());
				List<String> syllables=BanglaTextHelper.getInstance().splitSyllables(textBeforeCursor);
				if(syllables.size()>0){
					documentEndingString=syllables.get(syllables.size()-1);
					if(documentListener!=null){
						documentListener.onDocumentChanged(currentDocument, documentEndingString);	
					}
				}
				requestLayout();
			} else {
				currentDocument=output.toString();
				List<String> syllables=BanglaTextHelper.getInstance().splitSyllables(currentDocument);
				if(syllables.size()>0){
					documentEndingString=syllables.get(syllables.size()-1);
					if(documentListener!=null){
						documentListener.onDocumentChanged(currentDocument, documentEndingString);	
					}
				}
			}	
		} catch (Exception e) {
			// Any exception in the cursor-aware path falls back to the whole-text ending without
			// notifying the listener.
			currentDocument=output.toString();
			List<String> syllables=BanglaTextHelper.getInstance().splitSyllables(currentDocument);	
			if(syllables.size()>0){
				documentEndingString=syllables.get(syllables.size()-1);	
			}	
		}
		
	}
	
	public void setDocumentListener(KeyboardListener  documentListener) {
		this.documentListener = documentListener;
	}

	public void setObserver(DocumentEditor observer) {
		this.observer = observer;
	}

	public KeyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentDocument="";
		documentEndingString="";
		// maxCount starts at 0, so until setMaxCount is called every non-empty commit needs
		// acceptsKey and every mid-text insert is dropped.
		maxCount=0;
	}

	public String getCurrentDocument() {
		return currentDocument;
	}

	@Override
	public String getDocumentEndingString() {
		return documentEndingString;
	}

	public int getMaxCount() {
		return maxCount;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	
	
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

}
