package app.melsavik.com.zaik_ar.model;

public class EventResult {

    private String result;
    private String pickerCode;
    // no producer sets a message type; "" keeps TagFragment's equals("file") check safe
    private String messageType = "";

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setPickerCode(String pickerCode) {
        this.pickerCode = pickerCode;
    }

    public String getMessageType() {
        return messageType;
    }
}
