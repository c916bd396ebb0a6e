/*
 * A plain holder with no logic: the producer sets both strings and the screen reads them back, and
 * either one reads null until set, so a reader must allow for that.
 */
package privaza.android.baselib.model;

/**
 * An error answer handed to the screen: the message to show and the shop's error code (for
 * example "TAKEN" or "UNIDENTIFIED_CUSTOMER"), by which the screen picks its next step.
 */
public class ResponseModel {

    private String response;
    private String responseCodeString;

    public ResponseModel() {
    }

    public String getResponse() { return response; }
    public void setResponse(String response) { this.response = response; }

    public String getResponseCodeString() { return responseCodeString; }
    public void setResponseCodeString(String responseCodeString) { this.responseCodeString = responseCodeString; }
}
