/*
 * Bundles up to six untyped values. All six start null, so readers must check for null and cast
 * each object to the type its producer stored.
 */
package privaza.android.baselib.model;

/**
 * A general result holder passed through callbacks and Rx streams: each producer documents what
 * it puts in object1..object6.
 */
public class ConfigModel {

    public Object object1;
    public Object object2;
    public Object object3;
    public Object object4;
    public Object object5;
    public Object object6;

    public ConfigModel() {
    }
}
