package privaza.android.baselib.model;

/**
 * An error answer handed to the screen: the message to show.
 */
public class ResponseModel {

    private String response;

    public ResponseModel() {
    }

    public String getResponse() { return response; }
    public void setResponse(String response) { this.response = response; }
}
