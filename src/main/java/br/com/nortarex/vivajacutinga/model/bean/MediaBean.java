package br.com.nortarex.vivajacutinga.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Media (picture) received from the server. Serializable because Adm and User hold one.
 */
public class MediaBean implements Serializable {

    /**
     * What the media belongs to; code is the value sent as MediaBeanRequest type.
     */
    public enum MediaType {
        USUARIO("USUARIO"),
        EVENTO("EVENTO"),
        POST("POST"),
        FALE_BEM_FALE_MAL("FALE_BEM_FALE_MAL");

        public final String code;

        MediaType(String code) {
            this.code = code;
        }
    }

    /**
     * Kind of file; type is the value sent as MediaBeanRequest fileType.
     */
    public enum MediaFileType {
        PICTURE("FOTO");

        public final String type;

        MediaFileType(String type) {
            this.type = type;
        }
    }

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("principal")
    @Expose
    private Boolean main;

    @SerializedName("altura")
    @Expose
    private Integer altura;

    @SerializedName("largura")
    @Expose
    private Integer largura;

    public MediaBean(String url, Boolean main) {
        this.url = url;
        this.main = main;
    }

    public String getUrl() {
        return url;
    }

    public Boolean getMain() {
        return main;
    }

    public Integer getAltura() {
        return altura;
    }

    public void setAltura(Integer altura) {
        this.altura = altura;
    }

    public Integer getLargura() {
        return largura;
    }

    public void setLargura(Integer largura) {
        this.largura = largura;
    }
}
