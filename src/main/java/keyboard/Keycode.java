package keyboard;

/**
 * Holds label text plus a reph flag. The one-argument constructor leaves the flag false.
 */
public class Keycode {

  private boolean rephFlag;
  private String text;

  public Keycode(String text) {
    this(false, text);
  }

  /**
   * rephFlag marks the key created for reph input.
   */
  public Keycode(boolean rephFlag, String text) {
    this.rephFlag = rephFlag;
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public boolean isRephFlag() {
    return rephFlag;
  }
}
