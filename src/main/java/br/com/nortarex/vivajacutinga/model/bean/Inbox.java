/*
 * Carries an inbox and its messages between JSON and the app through Gson, mapping each @Expose
 * field to its JSON key. Only action is transient; Gson skips transient fields by default, so
 * action holds in-memory state that callers set.
 */
package br.com.nortarex.vivajacutinga.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Inbox {

    @SerializedName("ultimaMensagem")
    @Expose
    private String ultimaMensagem;

    @SerializedName("visualizada")
    @Expose
    private Boolean visualizada;

    @SerializedName("tipo")
    @Expose
    private String type;

    @SerializedName("mensagens")
    @Expose
    private List<Message> messages = null;

    @SerializedName("id")
    @Expose
    private Long id;

    @SerializedName("ultimoTimestamp")
    @Expose
    private VivaDate ultimoTimestamp;

    private transient String action;

    /**
     * No-argument constructor; Gson uses it when present, and callers can fill the fields through
     * setters.
     */
    public Inbox() {
    }

    /**
     * Sets only the id; every other field stays null.
     */
    public Inbox(Long inboxId) {
        id = inboxId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public VivaDate getUltimoTimestamp() {
        return ultimoTimestamp;
    }

    public void setUltimoTimestamp(VivaDate ultimoTimestamp) {
        this.ultimoTimestamp = ultimoTimestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public String getUltimaMensagem() {
        return ultimaMensagem;
    }

    public void setUltimaMensagem(String ultimaMensagem) {
        this.ultimaMensagem = ultimaMensagem;
    }

    public Boolean getVisualizada() {
        return visualizada;
    }

    public void setVisualizada(Boolean visualizada) {
        this.visualizada = visualizada;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
