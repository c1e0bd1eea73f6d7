/*
 * Shows the end-of-survey dialog and, when a raffle number is given, the raffle's number, name,
 * date and image. onCreate either fills the raffle section or hides it, and show() tints the
 * status bar on API 21 and above before showing. The caller attaches the continue button's
 * listener through setOnClickListener.
 */
package br.com.nortarex.vivajacutinga.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.model.bean.SorteioNumero;
import br.com.nortarex.vivajacutinga.util.ImageLoader;

public class FinishedSurveyDialog extends Dialog {

    /**
     * Stays null with the one-argument constructor, which makes onCreate hide the raffle section.
     */
    private SorteioNumero mSorteioNumero = null;

    public FinishedSurveyDialog(Context context){
        super(context, R.style.DialogStyle);
    }

    public FinishedSurveyDialog(Context context, SorteioNumero sorteioNumero){
        super(context, R.style.DialogStyle);
        this.mSorteioNumero = sorteioNumero;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_finish_survey);

        if(getWindow() != null) {
            getWindow().getAttributes().windowAnimations = R.style.custom_dialog;
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setGravity(Gravity.CENTER);
        }

        if(mSorteioNumero != null) {
            bindSorteio();
        } else {
            findViewById(R.id.sorteio_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void show(){

        if(Build.VERSION.SDK_INT >= 21 && getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }

        super.show();
    }

    /**
     * The views exist only after onCreate has set the content view, so this must be called after
     * the dialog is created, for example after show().
     */
    public void setOnClickListener(View.OnClickListener listener){

        findViewById(R.id.default_dialog_btn_continue).setOnClickListener(listener);

    }

    private void bindSorteio(){

        TextView number = (TextView) findViewById(R.id.raffle_product_numbers);
        TextView nome = (TextView) findViewById(R.id.raffle_product_name);
        ImageView image = (ImageView) findViewById(R.id.raffle_product_image);
        TextView date = (TextView) findViewById(R.id.raffle_product_day);

        number.setText(mSorteioNumero.getNumero().toString());
        nome.setText(mSorteioNumero.getSorteio().getNome());
        // The month is formatted with one added, so a month value of 4 prints as 5; day and year
        // go in unchanged, in the order the format string expects.
        date.setText(String.format(getContext().getString(R.string.raffle_product_day), mSorteioNumero.getSorteio().getData().getDayOfMonth(), mSorteioNumero.getSorteio().getData().getMonth() + 1, mSorteioNumero.getSorteio().getData().getYear()));

        // Without media the image keeps the visibility the layout gives it; with media it is
        // loaded and then made visible.
        if(mSorteioNumero.getSorteio().getMidia() != null) {

            ImageLoader.loadImage(mSorteioNumero.getSorteio().getMidia().getUrl(), image);

            image.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.sorteio_container).setVisibility(View.VISIBLE);
    }

}
