package privaza.android.baselib.cart

import org.json.JSONException

object JsonComparator {
    /**
     * Compares two objects key by key and returns false instead of throwing if anything fails
     * during the comparison.
     */
    fun areEqual(jsonObject1:org.json.JSONObject, jsonObject2:org.json.JSONObject):Boolean
    {
        try {
            // Check if both objects have the same number of keys
            if (jsonObject1.length() != jsonObject2.length()) {
                return false
            }

            if(!compareJsonObjects(jsonObject1,jsonObject2)){
                return false
            }



            return true



        }catch ( e:Exception){
            return false
        }
    }

    /**
     * Walks the keys of both objects, so a key present in only one side returns false. A
     * JSONException on a single key is swallowed, and that key counts as matching.
     */
    private fun compareJsonObjects(json1: org.json.JSONObject, json2: org.json.JSONObject): Boolean {

        try {
            val keys1 = json1?.keys()
            while (keys1!!.hasNext()) {
                val key = keys1.next()
                try {
                    // If any of the keys don't exist in the second object or
                    // have different values, return false
                    if (!(json2.has(key) && json1[key].equals(json2[key]))) {
                        return false
                    }
                }catch (e :JSONException){}

            }
            // Check each key-value pair in the second object
            val keys2 = json2?.keys()
            while (keys2!!.hasNext()) {
                val key = keys2.next()
                try {
                    if (!(json1.has(key) && json1.get(key).equals(json2.get(key)))) {
                        return false
                    }
                }catch (e:JSONException){

                }

            }
        }catch (e :Exception){
            return false
        }


        return true
    }

}
