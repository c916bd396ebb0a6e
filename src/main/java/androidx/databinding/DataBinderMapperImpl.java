/*
 * Puts the app's own layout mapper into the merged mapper when built, so its layouts and those of
 * its dependencies resolve together.
 */
package androidx.databinding;

/**
 * Normally generated: DataBindingUtil instantiates androidx.databinding.DataBinderMapperImpl by
 * name, and it merges the app's mapper with those of the libraries (collectDependencies).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new beltanex.android.app.DataBinderMapperImpl());
    }
}
