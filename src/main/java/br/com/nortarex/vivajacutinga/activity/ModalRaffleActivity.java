/*
 * Shows one raffle (Sorteio): its name, date, winner, the user's coupon numbers and an image. The
 * raffle arrives either as Gson JSON in the SORTEIO_TAG extra and is shown at once, or as an id in
 * SORTEIO_ID_TAG. The id is fetched through RaffleController with the logged user's id and shown
 * when onResultService receives a Sorteio. bindViews runs before any data arrives, because
 * setRaffleViews writes to the views it finds. Failed fetches change nothing on screen.
 */
package br.com.nortarex.vivajacutinga.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.nortarex.vivajacutinga.App;
import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.connection.controller.CacheController;
import br.com.nortarex.vivajacutinga.connection.controller.RaffleController;
import br.com.nortarex.vivajacutinga.model.bean.Sorteio;
import br.com.nortarex.vivajacutinga.util.ImageLoader;

import com.google.gson.Gson;
import com.jakewharton.rxbinding.view.RxView;

import java.util.List;
import java.util.Locale;

import rx.functions.Action1;

public class ModalRaffleActivity extends AppCompatActivity implements CacheController.ShowServiceResultListener {

    public static final String SORTEIO_TAG = "sorteioJSONString";
    /**
     * Read with getLong, so senders must put a long under this key despite its name.
     */
    public static final String SORTEIO_ID_TAG = "sorteioIdJSONString";

    private ImageView mImage;
    private TextView mName, mDay, mWinner, mYours, mNumbers;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modal_raffle);
        Intent intent = getIntent();
        bindViews();
        // The JSON extra takes precedence over the id. With neither extra present, or only the id
        // while no logged user is stored (getCurrentLoggedUser then opens the login screen), the
        // views stay unfilled.
        if(intent != null && intent.getExtras() != null){
            Bundle extras = intent.getExtras();
            // The JSON key decides the branch whenever it is present. An empty JSON string
            // therefore fills nothing and never falls back to the id.
            if(extras.getString(SORTEIO_TAG) != null){
                String sorteioJSONString = extras.getString(SORTEIO_TAG);
                if(sorteioJSONString != null && sorteioJSONString.length() > 0){
                    Sorteio sorteio = new Gson().fromJson(sorteioJSONString, Sorteio.class);
                    setRaffleViews(sorteio);
                }
            } else if (extras.get(SORTEIO_ID_TAG) != null && App.getCurrentLoggedUser(this) != null){
                RaffleController mRaffleController = new RaffleController(this, this);
                mRaffleController.fetchRaffle(extras.getLong(SORTEIO_ID_TAG), App.getCurrentLoggedUser(this).getId());
            }
        }
    }

    public void bindViews() {
        mName = (TextView) findViewById(R.id.raffle_product_name);
        mDay = (TextView) findViewById(R.id.raffle_product_day);
        mWinner = (TextView) findViewById(R.id.raffle_product_winner);
        mYours = (TextView) findViewById(R.id.raffle_product_your_numbers);
        mNumbers = (TextView) findViewById(R.id.raffle_product_numbers);
        mImage = (ImageView) findViewById(R.id.raffle_product_image);
        RxView.clicks(findViewById(R.id.btn_close)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                finish();
            }
        });
    }

    public void setRaffleViews(Sorteio sorteio) {
        mName.setText(sorteio.getNome());
        // One is added to the month before formatting, so getMonth is taken as zero-based: a date
        // whose getMonth is 0 is shown as month 1. Day, month and year fill raffle_product_day in
        // that order.
        mDay.setText(String.format(getString(R.string.raffle_product_day), sorteio.getData().getDayOfMonth(), sorteio.getData().getMonth()+1, sorteio.getData().getYear()));
        // Without a winner name the winner line is hidden rather than left blank.
        if(sorteio.getNomeUsuarioSorteado() != null){
            mWinner.setText(String.format(getString(R.string.raffle_product_winner), sorteio.getNomeUsuarioSorteado()));
        } else {
            mWinner.setVisibility(View.GONE);
        }
        // A null list hides both number views, and an empty list shows the "none" text. One number
        // gets the singular label. More numbers get the plural label, one number per line: [7, 12,
        // 30] is shown as "7\n12\n30". Numbers are formatted in the default locale.
        List<Integer> numerosCupons = sorteio.getNumerosCupons();
        if(numerosCupons != null) {
            if (numerosCupons.isEmpty()) {
                mYours.setText(getString(R.string.raffle_yours_numbers_none));
            } else if (numerosCupons.size() == 1) {
                mYours.setText(getString(R.string.raffle_your_numbers_just_one));
                mNumbers.setText(String.format(Locale.getDefault(), "%d", sorteio.getNumerosCupons().get(0)));
            } else {
                mYours.setText(getString(R.string.raffle_your_numbers_more_than_one));
                mNumbers.setText(String.format(Locale.getDefault(), "%d", sorteio.getNumerosCupons().get(0)));
                for (int i = 1; i < numerosCupons.size(); i++) {
                    mNumbers.append(String.format(Locale.getDefault(), "\n%d", sorteio.getNumerosCupons().get(i)));
                }
            }
        } else {
            mYours.setVisibility(View.GONE);
            mNumbers.setVisibility(View.GONE);
        }

        // The image is loaded only for a non-empty URL; otherwise the view is hidden.
        if(!TextUtils.isEmpty(sorteio.getPhotoUrl())){
            ImageLoader.loadImage(sorteio.getPhotoUrl(), mImage);
        }else{
            mImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResultService(Object defaultResponse) {
        // The instanceof test alone already rejects null; other response types are ignored.
        if(defaultResponse != null && defaultResponse instanceof Sorteio){
            Sorteio sorteio = (Sorteio) defaultResponse;
            setRaffleViews(sorteio);
        }
    }

    @Override
    public boolean onServiceFailure(String action, String response, CacheController.CacheType cache) {
        // Failures show nothing and leave the views as laid out; false is returned in every case.
        return false;
    }
}
