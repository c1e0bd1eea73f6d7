/*
 * Gson-mapped record tying a User to a Local with a comentario, an Int nota and a VivaDate
 * dataCriacao; each field stays null when its key is absent.
 */
package br.com.nortarex.vivajacutinga.model.bean

import br.com.nortarex.vivajacutinga.model.User
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Evaluation {
    @SerializedName("comentario")
    @Expose
    var comentario: String? = null
    @SerializedName("dataCriacao")
    @Expose
    var dataCriacao: VivaDate? = null
    @SerializedName("local")
    @Expose
    var local: Local? = null
    @SerializedName("nota")
    @Expose
    var nota: Int? = null
    @SerializedName("usuario")
    @Expose
    var usuario: User? = null
}
