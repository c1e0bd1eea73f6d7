/*
 * Gson-mapped wrapper carrying only an id, set once from the constructor argument.
 */
package br.com.nortarex.vivajacutinga.model.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LocalType(id: Int?) {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    init {
        this.id = id
    }
}
