/*
 * Serializable value object for one stored clip, so it can travel as an Intent extra or Bundle
 * argument to another screen. It holds the text, a favorite flag, the row id and two times as long
 * values. toString gives the text, or an empty string when the text is null.
 */
package jp.sn.alonesoft.simpleclipboard.dataclass;

import java.io.Serializable;

public class MyClipData implements Serializable {

    private String clipText;
    /**
     * Set to MySQLiteOpenHelper.FAVORITE_ON (1) or FAVORITE_OFF (0) by the list fragments.
     */
    private int favoriteFlg;
    private int id;
    private long saveDate;
    private long useDate;

    public int getFavoriteFlg() {
        return favoriteFlg;
    }

    public void setFavoriteFlg(int favoriteFlg) {
        this.favoriteFlg = favoriteFlg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClipText() {
        return clipText;
    }

    public void setClipText(String clipText) {
        this.clipText = clipText;
    }

    public long getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(long saveDate) {
        this.saveDate = saveDate;
    }

    public long getUseDate() {
        return useDate;
    }

    public void setUseDate(long useDate) {
        this.useDate = useDate;
    }

    @Override
    public String toString() {
        return (clipText != null) ? clipText : "";
    }
}
