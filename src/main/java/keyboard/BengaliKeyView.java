/*
 * Draws one Bengali keyboard key and shows a live preview of how the key would join the text
 * already typed. The two-argument constructor sets the key's colors and flags once, based on the
 * character's category. When a DocReader is attached and yukta mode is off, each onDraw passes the
 * document's ending string to setPreviewModeOn. That method either builds a joined preview through
 * setPreviewText or restores the plain key. Yukta keys instead use updatePreview, which shows keys
 * whose base starts with the typed prefix and hides the others. While a preview holds a sign in
 * previewPunch, getKeycode returns that sign instead of the key's own code.
 */
package keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.brabelia.FontProvider;

import bangla.text.BanglaTextHelper;

import reader.DocReader;

public class BengaliKeyView extends AppCompatTextView {

  private Keycode keycode;

  private float textSize;
  private float textSizeSmall;

  /**
   * Holds the key text minus its last two chars and is set only by setYuktaKey; while it is null,
   * updatePreview hides the key for any non-null string.
   */
  private String yuktaBase = null;
  /**
   * A normal preview stores the sign it appends after the typed text here; a reph preview stores
   * the part it places before the text in previewPunchBefore.
   */
  private String previewPunch;
  private String previewPunchBefore;

  private boolean forcedPreview = false;
  private boolean previewActive = false;
  private boolean addOn = false;
  private boolean staticText;
  private boolean rephMode = false;

  private int normalColor = 0xFFBF360C;
  private int previewColor = 0xFFFFA97A;
  private int specialColor = 0xfff5f5f5;

  private boolean yuktaMode = false;

  private DocReader docReader = null;

  public BengaliKeyView(Context context) {
    super(context);
  }

  public BengaliKeyView(Context context, String ch) {
    super(context);
    setKeycode(new Keycode(ch));

    BanglaTextHelper banglaTextHelper = BanglaTextHelper.getInstance();

    if (banglaTextHelper.isBaseWord(context, ch)) {
      setTextColor(0xFF18FFFF);
      normalColor = 0xFF18FFFF;
      previewColor = 0xFF64FFDA;
    } else if (banglaTextHelper.isExtraWord(context, ch)) {
      setTextColor(0xFFF9BB63);
      normalColor = 0xFFF9BB63;
      previewColor = 0xFFF9BB63;
      addOn = true;
    } else if ("্য".equals(ch)) {
      setTextColor(0xFF9E9E9E);
      normalColor = 0xFF9E9E9E;
      previewColor = 0xFFB2FF59;
      addOn = true;
    } else if ("rর্".equals(ch)) {
      // The Latin r is only a marker, so "rর্" becomes a reph-flagged Keycode whose text is "র্".
      keycode = new Keycode(true, ch.replaceAll("r", ""));

      setTextColor(0xFF9E9E9E);
      normalColor = 0xFF9E9E9E;
      previewColor = 0xFFB2FF59;

      rephMode = true;
    } else if (ch.startsWith("০")) {
      // Removes every ০ from the label, so "০৫" would display "৫"; these keys are static and never
      // preview.
      keycode = new Keycode(ch.replaceAll("০", ""));
      setTextColor(0xFFFFF3E0);
      normalColor = 0xFFFFF3E0;
      staticText = true;
    } else if (banglaTextHelper.isVelarConsonant(ch)) {
      setTextColor(0xFF69F0AE);
      normalColor = 0xFF69F0AE;
      staticText = true;
      // Each consonant group gets its own color, is static, and is reported as conjunct through
      // isConjunct.
      conjunct = true;
    } else if (banglaTextHelper.isPalatalConsonant(ch)) {
      setTextColor(0xFF62E5A5);
      normalColor = 0xFF62E5A5;
      staticText = true;
      conjunct = true;
    } else if (banglaTextHelper.isRetroflexConsonant(ch)) {
      setTextColor(0xFF5BD89B);
      normalColor = 0xFF5BD89B;
      staticText = true;
      conjunct = true;
    } else if (banglaTextHelper.isDentalConsonant(ch)) {
      setTextColor(0xFF55D194);
      normalColor = 0xFF55D194;
      staticText = true;
      conjunct = true;
    } else if (banglaTextHelper.isLabialConsonant(ch)) {
      setTextColor(0xFF4FC189);
      normalColor = 0xFF4FC189;
      staticText = true;
      conjunct = true;
    } else {
      setTextColor(0xFFFFEB3B);
      normalColor = 0xFFFFEB3B;
      staticText = true;
    }
    // The label is read from keycode rather than ch because the reph and ০ branches replace
    // keycode with stripped text.
    setText(keycode.getText());
    setGravity(Gravity.CENTER);
    setTypeface(FontProvider
        .getInstance().getRegularTypeface(context));
  }

  public void setBaseTextSize(int unit, float size) {
    super.setTextSize(unit, size);
    // Saves the size so resetToKeycode and short previews can restore it; both reapply it in dip
    // units.
    textSize = size;
  }

  public Keycode getKeycode() {
    // A non-reph preview places the joinable sign in previewPunch, so the key then emits that sign
    // instead of its base code.
    if (previewActive && previewPunch != null) {
      return new Keycode(previewPunch);
    }
    return keycode;
  }

  public void setKeycode(Keycode keycode) {
    this.keycode = keycode;
  }

  public boolean isAddOn() {
    return addOn;
  }

  public boolean isStaticText() {
    return staticText;
  }


  public void setAddOn(boolean addOn) {
    this.addOn = addOn;
  }

  public void setDocReader(DocReader docReader) {
    this.docReader = docReader;
  }

  public DocReader getDocReader() {
    return docReader;
  }

  public void resetToKeycode() {
    setText(keycode.getText());
    previewActive = false;
    setTextColor(normalColor);
    previewPunch = null;
    previewPunchBefore = null;
    setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
  }

  public void clearPreview() {
    previewPunch = null;
    previewPunchBefore = null;
    previewActive = false;
    setTextColor(normalColor);
  }

  public String getPreviewPunch() {
    return previewPunch;
  }

  public String getPreviewPunchBefore() {
    return previewPunchBefore;
  }

  public void setPreviewPunch(String previewPunch) {
    this.previewPunch = previewPunch;
  }

  public void setTextSizeSmall(float textSizeSmall) {
    this.textSizeSmall = textSizeSmall;
  }

  public float getTextSizeSmall() {
    return textSizeSmall;
  }

  private void setPreviewText(String punch, String vowelSignJoin) {
    if (rephMode) {
      // Reph keys put the joined part first, for example "র্" followed by the typed text, and
      // leave previewPunch unchanged.
      setText(vowelSignJoin + punch);
      previewPunchBefore = vowelSignJoin;
    } else {
      setText(punch + vowelSignJoin);
      previewPunch = vowelSignJoin;
    }
    previewActive = true;
    setTextColor(previewColor);
    // The "অ" key uses specialColor instead of previewColor while previewing.
    if ("অ".equals(keycode.getText())) {
      setTextColor(specialColor);
    }

    // Adjust text size based on content
    if (getText().toString().contains("জ্জ্")) {
      // With textSizeSmall at 20, this branch gives 18 dip; the length test below counts UTF-16
      // chars, including signs.
      setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeSmall * 0.9f);
    } else if (getText().toString().length() > 5) {
      setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeSmall);
    } else {
      setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }
  }

  private void setPreviewModeOn(String punch) {
    BanglaTextHelper banglaTextHelper = BanglaTextHelper.getInstance();
    setVisibility(VISIBLE);
    // Static keys only become visible and keep their own label and color.
    if (staticText) return;

    String vowelSignJoin;
    if (rephMode && banglaTextHelper.isRaCompound(punch)) {
      vowelSignJoin = "র্";
    } else {
      // Requires non-empty key text; charAt(0) throws on an empty string.
      final char k = keycode.getText().charAt(0);
      if (banglaTextHelper.isJoinable(punch, keycode.getText()) && (banglaTextHelper.isIndependentVowel(k) || banglaTextHelper.isSignMark(k))) {
        vowelSignJoin = banglaTextHelper.vowelSignFor(keycode.getText());
      } else if (banglaTextHelper.isJoinable(punch, keycode.getText())) {
        vowelSignJoin = banglaTextHelper.vowelSignFor(keycode.getText());
      } else {
        // If the typed text cannot join this key, the key falls back to its plain label, color and
        // base size.
        resetToKeycode();
        return;
      }
    }
    setPreviewText(punch, vowelSignJoin);
  }

  private void setSimplePreviewOn(String punch) {
    if (keycode.getText().indexOf('্') != -1) {
      // The remainder after the typed prefix becomes the sign, so key text "ক্ষ" with prefix "ক"
      // gives "্ষ".
      previewPunch = keycode.getText().substring(punch.length());
      previewActive = true;
      setTextColor(previewColor);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (docReader != null && !yuktaMode) {
      // Recomputes the preview on every draw from the document's current ending, so it follows
      // each edit without separate notification.
      setPreviewModeOn(docReader.getDocumentEndingString());
    }
    super.onDraw(canvas);
  }

  public boolean isRephMode() {
    return rephMode;
  }

  public void setYuktaKey(boolean yuktaMode) {
    this.normalColor = 0xFFB3E5FC;
    setTextColor(0xFFB3E5FC);
    this.yuktaMode = yuktaMode;
    // The key text must have at least two chars or substring throws; "ক্ষ" yields base "ক". The
    // color changes whatever yuktaMode is passed.
    yuktaBase = keycode.getText().substring(0, keycode.getText().length() - 2);
  }

  public void updatePreview(String keycodeStr) {
    clearPreview();
    setVisibility(VISIBLE);
    if (keycodeStr != null || !TextUtils.isEmpty(keycodeStr)) {
      // Only keys whose base extends the typed prefix stay visible with a preview; the others are
      // removed from layout with GONE.
      if (yuktaBase != null && yuktaBase.startsWith(keycodeStr)) {
        setSimplePreviewOn(keycodeStr);
      } else {
        setVisibility(GONE);
      }
    }
  }

  public boolean isYuktaMode() {
    return yuktaMode;
  }

  public boolean isConjunct() {
    return conjunct;
  }

  private boolean conjunct;

}
