/*
 * Maps a chat message to and from JSON through Gson, including its text, two users, creation date,
 * media item and a mobile-user flag. The transient localTimestamp, when set, also rebuilds
 * dataCriacao from it. isMensagemDoUsuarioMobile() combines the stored flag with whether usuario
 * is present.
 */
package br.com.nortarex.vivajacutinga.model.bean;

import br.com.nortarex.vivajacutinga.model.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Message {

    @SerializedName("texto")
    @Expose
    private String texto;

    @SerializedName("usuario")
    @Expose
    private User usuario;

    @SerializedName("usuarioWeb")
    @Expose
    private User usuarioWeb;

    @SerializedName("dataCriacao")
    @Expose
    private VivaDate dataCriacao;

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("visualizada")
    @Expose
    private Boolean visualizada;

    /**
     * Defaults to false, and is only one of two ways isMensagemDoUsuarioMobile() can return true.
     */
    @SerializedName("isMensagemDoUsuarioMobile")
    @Expose
    private boolean isMensagemDoUsuarioMobile = false;

    @SerializedName("midia")
    @Expose
    private MediaBean midia;

    /**
     * Transient, so Gson neither reads nor writes it.
     */
    private transient Long localTimestamp;

    public Long getLocalTimestamp() {
        return localTimestamp;
    }

    /**
     * Replaces dataCriacao with a new VivaDate parsed from the given value, so getDataCriacao
     * reflects it afterwards; a later setDataCriacao overrides it again.
     */
    public void setLocalTimestamp(Long localTimestamp) {
        this.localTimestamp = localTimestamp;
        dataCriacao = new VivaDate();
        dataCriacao.parseDate(localTimestamp);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public VivaDate getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(VivaDate dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public Boolean getVisualizada() {
        return visualizada;
    }

    public void setVisualizada(Boolean visualizada) {
        this.visualizada = visualizada;
    }

    /**
     * True when usuario is set or the flag is true. For example, a message with usuario present
     * and the flag false still returns true, so setMensagemDoUsuarioMobile(false) cannot make this
     * false while usuario is non-null.
     */
    public boolean isMensagemDoUsuarioMobile() {
        return usuario != null || isMensagemDoUsuarioMobile;
    }

    public void setMensagemDoUsuarioMobile(boolean mensagemDoUsuarioMobile) {
        isMensagemDoUsuarioMobile = mensagemDoUsuarioMobile;
    }

    public MediaBean getMidia() {
        return midia;
    }

    public void setMidia(MediaBean midias) {
        this.midia = midias;
    }

    public User getUsuario() {
        return usuario;
    }

    public void setUsuario(User usuario) {
        this.usuario = usuario;
    }

    public User getUsuarioWeb() {
        return usuarioWeb;
    }

    public void setUsuarioWeb(User usuarioWeb) {
        this.usuarioWeb = usuarioWeb;
    }

}
