/*
 * Gson-mapped selectable entry ordered by id alone.
 */
package br.com.nortarex.vivajacutinga.model.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Filter : Comparable<Filter> {
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("descricao")
    @Expose
    var descricao: String? = null
    @SerializedName("isChecked")
    @Expose
    var isChecked: Boolean? = null

    /**
     * Orders by id only, e.g. id 3 against 7 gives -1 and equal ids give 0 whatever descricao
     * says; both ids must be non-null, since !! throws NullPointerException otherwise.
     */
    override fun compareTo(other: Filter): Int {
        return when {
            id!! < other.id!! -> {
                -1
            }
            id!! > other.id!! -> {
                1
            }
            else -> {
                0
            }
        }
    }
}
