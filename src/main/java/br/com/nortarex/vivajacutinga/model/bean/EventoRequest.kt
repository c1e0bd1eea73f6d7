/*
 * Request-side twin of Evento using the same JSON keys, but dates are plain Long values instead of
 * VivaDate and media are MediaBeanRequest objects.
 */
package br.com.nortarex.vivajacutinga.model.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EventoRequest {
    /**
     * Whatever Long is put here is written as-is; no conversion from VivaDate happens in this
     * class.
     */
    @SerializedName("dataFim")
    @Expose
    var dataFim: Long? = null
    @SerializedName("dataInicio")
    @Expose
    var dataInicio: Long? = null
    @SerializedName("endereco")
    @Expose
    var endereco: String? = null
    /**
     * As in Evento, horarios maps to descricaoHorarios and texto maps to descricao.
     */
    @SerializedName("descricaoHorarios")
    @Expose
    var horarios: String? = null
    @SerializedName("local")
    @Expose
    var local: String? = null
    @SerializedName("midias")
    @Expose
    var midias: List<MediaBeanRequest>? = null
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
}
