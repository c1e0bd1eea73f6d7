/*
 * Outgoing counterpart of Local with the same JSON keys, MediaBeanRequest media and no
 * especialidades.
 */
package br.com.nortarex.vivajacutinga.model.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LocalRequest {
    @SerializedName("avaliacoes")
    @Expose
    var avaliacoes: List<Evaluation>? = null
    /**
     * As in Local, texto binds to descricao, contatos to contato and horarios to
     * descricaoHorarios.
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
    var midias: List<MediaBeanRequest>? = null
    @SerializedName("nome")
    @Expose
    var nome: String? = null
    @SerializedName("tipos")
    @Expose
    var tipos: List<Filter>? = null

    @SerializedName("valor")
    @Expose
    var valor: Int? = null
    @SerializedName("endereco")
    @Expose
    var endereco: String? = null
    /**
     * Left null, id is omitted from the output, since Gson skips null fields unless serializeNulls
     * is enabled.
     */
    @SerializedName("id")
    @Expose
    var id: Int? = null
}
