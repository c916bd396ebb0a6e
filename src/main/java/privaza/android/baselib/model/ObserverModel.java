/*
 * Pairs one event name with one action, both plain strings. It is Serializable so that
 * IntegrationsModel's observer list serializes with it.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * An event an integration web view listens for ("on") and the action it runs then.
 */
public class ObserverModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String on;
    private String action;

    public ObserverModel() {
    }

    public String getOn() { return on; }
    public void setOn(String on) { this.on = on; }

    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
}
