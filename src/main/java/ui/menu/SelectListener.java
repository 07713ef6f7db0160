/*
 * Receives the label Menu reports when an entry or option is chosen.
 */
package ui.menu;

public interface SelectListener {
    void onItemSelected(String label);    // 菜单项被选中
}
