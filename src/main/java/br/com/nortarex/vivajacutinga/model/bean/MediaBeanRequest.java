/*
 * Gson body describing one picture. type and fileType take the codes of MediaBean.MediaType and
 * MediaFileType, main says whether it is the main picture, url says where it lives, and altura,
 * largura and dataCriacao are passed through as given. Every field has a getter and a setter, and
 * the object is filled step by step before it is sent.
 */
package br.com.nortarex.vivajacutinga.model.bean;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Media sent to the server. The Bitmap is the local picture waiting for upload and stays out of
 * the JSON.
 */
public class MediaBeanRequest {

    @SerializedName("tipo")
    @Expose
    private String type;

    @SerializedName("tipoArquivo")
    @Expose
    private String fileType;

    /**
     * Boxed, so an unset value stays null instead of becoming false.
     */
    @SerializedName("principal")
    @Expose
    private Boolean main;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("altura")
    @Expose
    private Integer altura;

    @SerializedName("largura")
    @Expose
    private Integer largura;

    /**
     * A Long here, while received dates arrive as VivaDate.
     */
    @SerializedName("dataCriacao")
    @Expose
    private Long dataCriacao;

    /**
     * Being transient, it is also skipped by Gson when parsing, so a request rebuilt from JSON has
     * a null bitmap until setmBitmap is called.
     */
    private transient Bitmap mBitmap;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public Boolean getMain() {
        return main;
    }

    public void setMain(Boolean main) {
        this.main = main;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public Long getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(Long dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }
}
