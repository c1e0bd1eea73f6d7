package br.com.nortarex.vivajacutinga.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One alternative of a survey question; the order is the answer sent for it.
 */
public class AlternativeQuestion {

    @SerializedName("id")
    @Expose
    private Long id;

    @SerializedName("alternativa")
    @Expose
    private String alternative;

    @SerializedName("ordem")
    @Expose
    private Integer order;

    /**
     * Local radio state of the answer screen, never serialized.
     */
    public transient boolean isSelected;

    public String getAlternative() {
        return alternative;
    }

    public Integer getOrder() {
        return order;
    }
}
