/*
 * Key view that adds an integer local index, which stays -1 until setLocalIndex assigns one.
 */
package keyboard;

import android.content.Context;

public class LocalIndexKeyView extends BengaliKeyView {

  private int localIndex = -1;

  public LocalIndexKeyView(Context context) {
    super(context);
  }

  public int getLocalIndex() {
    return localIndex;
  }

  public void setLocalIndex(int localIndex) {
    this.localIndex = localIndex;
  }
}
