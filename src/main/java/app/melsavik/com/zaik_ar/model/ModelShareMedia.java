/*
 * Pairs an int image value with a string value; the int is 0 and the string null until set.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelShareMedia {

    private int image;
    private String value;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
