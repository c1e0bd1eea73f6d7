/*
 * Gson-mapped event record with VivaDate dates, MediaBean and Filter lists and following Users;
 * EventoRequest carries the same data without id, followers or isFollowed.
 */
package br.com.nortarex.vivajacutinga.model.bean

import br.com.nortarex.vivajacutinga.model.User
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Evento {
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("dataFim")
    @Expose
    var dataFim: VivaDate? = null
    @SerializedName("dataInicio")
    @Expose
    var dataInicio: VivaDate? = null
    @SerializedName("endereco")
    @Expose
    var endereco: String? = null
    /**
     * Kotlin names differ from the JSON keys here: horarios binds to descricaoHorarios, and texto
     * below binds to descricao.
     */
    @SerializedName("descricaoHorarios")
    @Expose
    var horarios: String? = null
    @SerializedName("local")
    @Expose
    var local: String? = null
    @SerializedName("midias")
    @Expose
    var midias: List<MediaBean>? = null
    @SerializedName("nome")
    @Expose
    var nome: String? = null
    @SerializedName("descricao")
    @Expose
    var texto: String? = null
    @SerializedName("tipos")
    @Expose
    var tipos: List<Filter>? = null
    @SerializedName("regioes")
    @Expose
    var regioes: List<Filter>? = null
    @SerializedName("valor")
    @Expose
    var valor: Double? = null
    @Expose(serialize = false, deserialize = false)
    var isFollowed: Boolean? = null

    @SerializedName("usuariosSeguindo")
    @Expose
    var usuariosSeguindo: List<User>? = null
}
