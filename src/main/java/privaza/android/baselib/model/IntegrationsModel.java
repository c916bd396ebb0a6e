/*
 * Holds one configured integration and the data it works with. It implements Serializable only;
 * serializing it writes every field, including detailsObject and the observer list.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One integration configured for the shop (search, filters, web views, checkout fields ...): its
 * type and id, the value or URL it works with, and for checkout fields the label, required flag
 * and error text. detailsObject holds whatever the integration needs at run time.
 */
public class IntegrationsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String integration_id;
    private String type;
    private String value;
    private String label;
    /**
     * position and version are strings, not numbers, and nothing here parses them.
     */
    private String position;
    private String version;
    private String url;
    private String siteId;
    private String error_message;
    private String extra_details;
    private boolean required;
    private boolean filterEnabled;
    /**
     * Typed as Object, so its runtime class decides serialization: it must be null or
     * Serializable, otherwise writing the model throws NotSerializableException. Readers must cast
     * it to the type the integration stored.
     */
    private Object detailsObject;
    /**
     * ObserverModel is Serializable, so this list serializes with the model. The field is null
     * when no observers were set.
     */
    private ArrayList<ObserverModel> observerModelArrayList;

    public IntegrationsModel() {
    }

    public String getIntegration_id() { return integration_id; }
    public void setIntegration_id(String integration_id) { this.integration_id = integration_id; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getSiteId() { return siteId; }
    public void setSiteId(String siteId) { this.siteId = siteId; }

    /**
     * error_message and required have getters only, so they keep whatever values the object was
     * built with. The no-argument constructor leaves them null and false.
     */
    public String getError_message() { return error_message; }

    public String getExtra_details() { return extra_details; }
    public void setExtra_details(String extra_details) { this.extra_details = extra_details; }

    public boolean isRequired() { return required; }

    public boolean isFilterEnabled() { return filterEnabled; }
    public void setFilterEnabled(boolean filterEnabled) { this.filterEnabled = filterEnabled; }

    public Object getDetailsObject() { return detailsObject; }
    public void setDetailsObject(Object detailsObject) { this.detailsObject = detailsObject; }

    public ArrayList<ObserverModel> getObserverModelArrayList() { return observerModelArrayList; }
    public void setObserverModelArrayList(ArrayList<ObserverModel> observerModelArrayList) { this.observerModelArrayList = observerModelArrayList; }
}
