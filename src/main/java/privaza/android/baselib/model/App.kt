/*
 * Maps the "app" key's nested "dependency_json" object, null by default.
 */
package privaza.android.baselib.model

import com.google.gson.annotations.SerializedName

data class App(
        @SerializedName("dependency_json") val dependencyJSON: DependencyJSON? = null
)
