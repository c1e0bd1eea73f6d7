/*
 * Gson-mapped container holding a Survey list under pesquisas and a Sorteio list under sorteios.
 */
package br.com.nortarex.vivajacutinga.model.bean

import com.google.gson.annotations.SerializedName

class SurveyList {
    @SerializedName("pesquisas")
    var pesquisas: List<Survey>? = null
    @SerializedName("sorteios")
    var sorteios: List<Sorteio>? = null
}
