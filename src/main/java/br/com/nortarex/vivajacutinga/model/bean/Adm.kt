/*
 * Gson-mapped, Java-serializable record: each field binds to the same-named JSON key and starts
 * null, so a key missing from the payload leaves it null.
 */
package br.com.nortarex.vivajacutinga.model.bean

import br.com.nortarex.vivajacutinga.model.User
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Adm : Serializable {
    @SerializedName("cargo")
    @Expose
    var cargo: String? = null
    @SerializedName("historico")
    @Expose
    var historico: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("midia")
    @Expose
    var midia: MediaBean? = null
    @SerializedName("nome")
    @Expose
    var nome: String? = null
    @SerializedName("partido")
    @Expose
    var partido: String? = null
    @SerializedName("projetosAndamento")
    @Expose
    var projetosAndamento: String? = null
    @SerializedName("projetosAprovados")
    @Expose
    var projetosAprovados: String? = null
    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("usuario")
    @Expose
    var usuario: User? = null
    /**
     * Being transient, dataCriacao is skipped by Java serialization and by Gson's default modifier
     * exclusion, so it stays null after a read unless code sets it.
     */
    @Transient
    var dataCriacao: VivaDate? = null
}
