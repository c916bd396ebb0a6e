/*
 * The list starts empty rather than null and has no setter, so an answer without streams yields
 * zero rows.
 */
package privaza.android.baselib.model.livestream;

import java.util.ArrayList;

/**
 * The live stream list answer of the live shopping service.
 */
public class LiveStreamResponse {

    private ArrayList<LiveStreamInfo> liveStreamList = new ArrayList<>();

    public LiveStreamResponse() {
    }

    public ArrayList<LiveStreamInfo> getLiveStreamList() { return liveStreamList; }
}
