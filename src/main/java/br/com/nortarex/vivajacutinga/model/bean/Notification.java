/*
 * Represents a notification as parsed by Gson: text, action string, creation date, viewed flag,
 * badge and several optional related ids. NotificationAction lists the known action strings, and
 * each constant's code equals its own name. Callers can therefore match acao against either code
 * or name().
 */
package br.com.nortarex.vivajacutinga.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification {

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("texto")
    private String texto;

    /**
     * Raw action string. Compare it with NotificationAction.code; Enum.valueOf would throw
     * IllegalArgumentException on a value outside the enum.
     */
    @Expose
    @SerializedName("acao")
    private String acao;

    @Expose
    @SerializedName("dataCriacao")
    private VivaDate dataCriacao;

    @SerializedName("visualizada")
    @Expose
    private Boolean visualizada;

    /**
     * This and the other id fields are boxed Long, so a missing key leaves them null, and callers
     * must null-check before unboxing.
     */
    @Expose
    @SerializedName("inboxId")
    private Long inboxId;

    @Expose
    @SerializedName("pesquisaId")
    private Long pesquisaId;

    @Expose
    @SerializedName("sorteioId")
    private Long sorteioId;

    @Expose
    @SerializedName("eventoId")
    private Long eventoId;

    @Expose
    @SerializedName("postId")
    private Long postId;

    @Expose
    @SerializedName("campanhaId")
    private Long campanhaId;

    /**
     * Boxed Integer; it is null when the JSON has no "badge" key.
     */
    @Expose
    @SerializedName("badge")
    private Integer badge;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getAcao() {
        return acao;
    }

    public void setAcao(String acao) {
        this.acao = acao;
    }

    public Boolean getVisualizada() {
        return visualizada;
    }

    public void setVisualizada(Boolean visualizada) {
        this.visualizada = visualizada;
    }

    public VivaDate getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(VivaDate dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public Long getInboxId() {
        return inboxId;
    }

    public void setInboxId(Long inboxId) {
        this.inboxId = inboxId;
    }

    public Long getPesquisaId() {
        return pesquisaId;
    }

    public void setPesquisaId(Long pesquisaId) {
        this.pesquisaId = pesquisaId;
    }

    public Long getSorteioId() {
        return sorteioId;
    }

    public void setSorteioId(Long sorteioId) {
        this.sorteioId = sorteioId;
    }

    public Integer getBadge() {
        return badge;
    }

    public void setBadge(Integer badge) {
        this.badge = badge;
    }

    public Long getEventoId() {
        return eventoId;
    }

    public void setEventoId(Long eventoId) {
        this.eventoId = eventoId;
    }

    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public Long getCampanhaId() {
        return campanhaId;
    }

    public void setCampanhaId(Long campanhaId) {
        this.campanhaId = campanhaId;
    }

    /**
     * Known values of acao; a string outside this set has no matching constant.
     */
    public enum NotificationAction {
        FALE_MAL("FALE_MAL"),
        FALE_BEM("FALE_BEM"),
        NOVA_PESQUISA("NOVA_PESQUISA"),
        LEMBRETE_PESQUISA("LEMBRETE_PESQUISA"),
        LEMBRETE_PESQUISA_HOJE("LEMBRETE_PESQUISA_HOJE"),
        GANHADOR_SORTEIO("GANHADOR_SORTEIO"),
        INFORMAR_SORTEIO("INFORMAR_SORTEIO"),
        INFORMATIVO("INFORMATIVO"),
        LIKE("LIKE"),
        COMENTARIO("COMENTARIO"),
        NOVO_POST("NOVO_POST"),
        NOVA_CAMPANHA("NOVA_CAMPANHA"),
        NOVO_EVENTO("NOVO_EVENTO"),
        LEMBRETE_EVENTO("LEMBRETE_EVENTO"),
        LEMBRETE_EVENTO_HOJE("LEMBRETE_EVENTO_HOJE");

        /**
         * Holds the same text as the constant's name; for example, LIKE.code is "LIKE".
         */
        public final String code;

        NotificationAction(String code) {
            this.code = code;
        }
    }

}
