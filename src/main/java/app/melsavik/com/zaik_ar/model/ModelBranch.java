/*
 * Holds a branch's id, name and mobile as unchecked Strings, each null until set.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelBranch {

    private String id;
    private String name;
    private String mobile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns mobile as the exact text that was set, with no format check.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
