/*
 * Mostly read-only: only status and viewType have setters, so a list can relabel or regroup
 * entries while the other fields are filled by code writing fields directly.
 */
package privaza.android.baselib.model.livestream;

import java.util.ArrayList;

/**
 * One live stream of the shop: id, name, status (for example "in_progress" or "ended"), start
 * time, hosts and last change. viewType tells the list a stream row (1) from a status header (0).
 */
public class LiveStreamInfo {

    private String id;
    private String name;
    private String status;
    private long startTime;
    private int lastModified;
    private ArrayList<InfluencerInfo> influencers;
    /**
     * Defaults to 1, so every stream read into this class is a row, and only an entry set to 0
     * becomes a header.
     */
    private int viewType = 1;

    public LiveStreamInfo() {
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public long getStartTime() { return startTime; }

    public int getLastModified() { return lastModified; }

    public ArrayList<InfluencerInfo> getInfluencers() { return influencers; }

    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }
}
