/*
 * Builds a chat message payload for Gson: the inbox, unit and user as id wrappers, the text, and
 * an optional media item and type. The constructor fills inbox, text and user; unit, media and
 * type are set afterwards through the setters.
 */
package br.com.nortarex.vivajacutinga.connection.request;

import br.com.nortarex.vivajacutinga.model.bean.MediaBeanRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Classe que cria o objeto mensagem para o chat
 */

public class NewMessage {

    private IdObject inbox;
    private IdObject unidade;
    private IdObject usuario;
    private String texto;

    @Expose
    @SerializedName("midia")
    private MediaBeanRequest media;

    @SerializedName("tipo")
    private String type;

    public NewMessage(Long inbox, String message, Long userId){

        // A null inbox leaves the field null, which Gson's default settings leave out of the JSON;
        // the user id, by contrast, is always wrapped, even when null.
        if (null != inbox)
            this.inbox = new IdObject(inbox);
        this.texto = message;
        this.usuario = new IdObject(userId);

    }

    /**
     * Getters and Setters
     */

    public IdObject getInbox() {
        return inbox;
    }

    public void setInbox(IdObject inbox) {
        this.inbox = inbox;
    }

    public IdObject getUnidade() {
        return unidade;
    }

    public void setUnidade(IdObject unidade) {
        this.unidade = unidade;
    }

    public IdObject getUsuario() {
        return usuario;
    }

    public void setUsuario(IdObject usuario) {
        this.usuario = usuario;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public MediaBeanRequest getMedia() {
        return media;
    }

    public void setMedia(MediaBeanRequest media) {
        this.media = media;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
