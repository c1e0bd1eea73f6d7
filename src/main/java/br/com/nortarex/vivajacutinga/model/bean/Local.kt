/*
 * Gson-mapped place record with its Evaluation list, media, Filter types and a VivaDate dataFim.
 */
package br.com.nortarex.vivajacutinga.model.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Local {
    @SerializedName("avaliacoes")
    @Expose
    var avaliacoes: List<Evaluation>? = null
    /**
     * Several properties are renamed from their keys: texto reads descricao, contatos reads
     * contato, and especialidades below reads especialidade.
     */
    @SerializedName("descricao")
    @Expose
    var texto: String? = null
    @SerializedName("contato")
    @Expose
    var contatos: String? = null
    @SerializedName("descricaoHorarios")
    @Expose
    var horarios: String? = null
    @SerializedName("dataFim")
    @Expose
    var dataFim: VivaDate? = null
    @SerializedName("midias")
    @Expose
    var midias: List<MediaBean>? = null
    @SerializedName("nome")
    @Expose
    var nome: String? = null
    @SerializedName("tipos")
    @Expose
    var tipos: List<Filter>? = null
    @SerializedName("valor")
    @Expose
    var valor: Int? = null
    @SerializedName("especialidade")
    @Expose
    var especialidades: String? = null
    @SerializedName("endereco")
    @Expose
    var endereco: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null

    constructor() {}
    /**
     * Builds an instance holding only id while every other field stays null, e.g. Local(5) has id
     * 5 and nothing else.
     */
    constructor(id: Int?) {
        this.id = id
    }
}
