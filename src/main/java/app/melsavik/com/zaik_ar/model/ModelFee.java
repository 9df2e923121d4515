/*
 * Holds one fee record's date, amount, mode, receipt and details as Strings that are stored and
 * returned unchanged. amount is text, so totals or comparisons need the caller to parse it first,
 * and an unset field reads back as null.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelFee {

    private String date;
    private String amount;
    private String mode;
    private String receipt;
    private String details;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
