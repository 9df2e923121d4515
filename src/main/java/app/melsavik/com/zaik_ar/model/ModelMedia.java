/*
 * Holds a media item's id and link as Strings, each null until set.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelMedia {

    private String id;
    private String link;

    public void setId(String id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
