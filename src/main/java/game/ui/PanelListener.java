/*
 * Declares a callback that receives a single ItemData value through accept.
 */
package game.ui;

import app.text.ItemData;

public interface PanelListener {
    void accept(ItemData item);
}
