/*
 * Gson-mapped filter settings for one userId: Filter lists for regioes and tipos plus a nullable
 * push flag, each null until the payload supplies it.
 */
package br.com.nortarex.vivajacutinga.model.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EventFilter {
    @SerializedName("isPushAtivado")
    @Expose
    var isPushAtivado: Boolean? = null
    @SerializedName("regioes")
    @Expose
    var regioes: List<Filter>? = null
    @SerializedName("tipos")
    @Expose
    var tipos: List<Filter>? = null
    @SerializedName("userId")
    @Expose
    var userId: Int? = null

}
