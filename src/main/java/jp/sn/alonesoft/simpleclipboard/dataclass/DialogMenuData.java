package jp.sn.alonesoft.simpleclipboard.dataclass;

/**
 * One row of a dialog menu. A row built from a title alone has no summary and no icon (-1).
 */
public class DialogMenuData {

    private final String menuTitle;
    private String summary;
    private int iconResId = -1;

    public DialogMenuData(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public String getSummary() {
        return summary;
    }

    public int getIconResId() {
        return iconResId;
    }
}
