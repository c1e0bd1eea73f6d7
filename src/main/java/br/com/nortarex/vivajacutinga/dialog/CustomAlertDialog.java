package br.com.nortarex.vivajacutinga.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.util.UtilsDialog;
import br.com.nortarex.vivajacutinga.util.UtilsString;

/**
 * Classe que cria, inicializa e manipula componentes de um dialogo genérico
 */
public class CustomAlertDialog extends Dialog {

    /******* CallBack Interface ******************************************************************/

    /**
     * Interface que sera usada na criação de uma CallBack.
     */
    public interface DialogHandler {
        void handlerBtnYesClick(String action);
        void handlerBtnNoClick(String action);
        void handlerBtnContinueClick(String action);
        /**
         * No code in this class calls this method. The click listener only dispatches yes, no and
         * continue.
         */
        void handlerBtnCloseClick(String action);
    }

    /**
     * Interface chamada quando o usuario confirma o dialogo, implementando o metodo onOk
     */
    public interface SuccessCallBack {
        void onOk();
    }


    /******* Variaveis ***************************************************************************/

    /**
     * Enum interno para fixar a definição de todos os types de botao do dialogo
     */
    public enum Type {
        YES_NO,
        CONTINUE
    }

    /**
     * Becomes true once setCancelable is called. While false, onCreate makes the dialog
     * non-cancelable, so setting cancelable before show() is not overridden.
     */
    private boolean cancelableAlreadySet = false;
    private Context context;

    private String action;
    private Type type;
    private Spanned message;
    private Spanned title;

    private TextView lbMessage;
    private TextView lbTitle;

    private Button btnYes;
    private Button btnNo;
    private Button btnContinue;

    private String btnYesText;
    private String btnNoText;
    private String btnContinueText;

    private LinearLayout layoutBtnsYesNo;
    private LinearLayout layoutBtnContinue;

    private DialogHandler dialogHandler;

    private View.OnClickListener onClickListener;


    /******* Classe interna de class OnClickListener *********************************************/

    /**
     * Classe interna para implementar o metodo onClik de uma OnClickLister de forma clean,
     * iniciando-a com o dialogo a ser fechado e a String de acao repassada ao CallBack
     */
    private class DefaultDialogOnClickListener implements View.OnClickListener {

        private CustomAlertDialog dialog;
        private String action;

        DefaultDialogOnClickListener(CustomAlertDialog dialog, String action) {
            this.dialog = dialog;
            this.action = action;
        }

        @Override
        public final void onClick(View v) {

            // The handler is read at click time, so a handler set through setDialogHandler after
            // show() still receives the click. It is called with no null check.
            switch (v.getId()) {
                case R.id.default_dialog_btn_yes:
                    dialogHandler.handlerBtnYesClick(action);
                    break;
                case R.id.default_dialog_btn_no:
                    dialogHandler.handlerBtnNoClick(action);
                    break;
                case R.id.default_dialog_btn_continue:
                    dialogHandler.handlerBtnContinueClick(action);
                    break;
            }

            // This runs after the handler returns, and it runs for any clicked view, including ids
            // not listed above.
            UtilsDialog.dismiss(dialog);
        }

    }



    /****** Classe interna de class DialogHandler *************************************************/

    /**
     * Classe interna para implementar de forma clean a interface CallBack nula,
     * a fim de iniciarmos o objeto CallBack de forma segura quando nenhum for informado
     */
    private class EmptyDialogHandler implements DialogHandler {

        @Override
        public void handlerBtnYesClick(String action) { }

        @Override
        public void handlerBtnNoClick(String action) { }

        @Override
        public void handlerBtnContinueClick(String action) { }

        @Override
        public void handlerBtnCloseClick(String action) { }
    }



    /******* Construtores ************************************************************************/

    /**
     * Construtor do dialogo
     *
     * @param context Context da pagina que capturou a intencao de criar um dialogo
     * @param type O tipo de botao que sera usado no alerta, enum Type
     * @param message Mensagem passada por paramentro que sera apresentada no alerta
     */
    public CustomAlertDialog(Context context, Type type, Spanned message) {
        // Without an action the handler gets "", and without a title the title view is hidden.
        super(context, R.style.custom_dialog);
        this.context = context;
        this.action = "";
        this.type = type;
        this.message = message;
        this.dialogHandler = new EmptyDialogHandler();
    }

    /**
     * Construtor do dialogo.
     * Tambem permite de fixar o parametro Action que vem atrelado ao CallBack
     *
     * @param context Context da pagina que capturou a intencao de criar um dialogo
     * @param action Uma string para ser utilizada posteriormente no CallBack
     * @param type O tipo de botao que sera usado no alerta, enum Type
     * @param message Mensagem passada por paramentro que sera apresentada no alerta
     * @param title Titulo a ser exibido no dialogo
     */
    public CustomAlertDialog(Context context, String action, Type type, Spanned message, Spanned title) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.action = action;
        this.type = type;
        this.message = message;
        this.title = title;
        this.dialogHandler = new EmptyDialogHandler();
    }

    /**
     * Construtor do dialogo.
     * Tambem sao passados um DialogHandler (CallBack), a fim de implementar suas interfaces
     *
     * @param context Context da pagina que capturou a intencao de criar um dialogo
     * @param action Uma string para ser utilizada posteriormente no CallBack
     * @param type O tipo de botao que sera usado no alerta, enum Type
     * @param message Mensagem passada por paramentro que sera apresentada no alerta
     * @param dialogHandler Interface a ser utilizada para implementar CallBack
     */
    public CustomAlertDialog(Context context, String action, Type type, Spanned message, DialogHandler dialogHandler) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.action = action;
        this.type = type;
        this.message = message;
        this.dialogHandler = dialogHandler;
    }

    /**
     * Construtor do dialogo.
     * Tambem sao passados um DialogHandler (CallBack), a fim de implementar suas interfaces
     * Utilizado para popular um dialogo com titulo e acao atrelada ao CallBack
     *
     * @param context Context da pagina que capturou a intencao de criar um dialogo
     * @param action Uma string para ser utilizada posteriormente no CallBack
     * @param type O tipo de botao que sera usado no alerta, enum Type
     * @param message Mensagem passada por paramentro que sera apresentada no alerta
     * @param title Titulo a ser exibido no dialogo
     * @param dialogHandler Interface a ser utilizada para implementar CallBack
     */
    public CustomAlertDialog(Context context, String action, Type type, Spanned message, Spanned title, DialogHandler dialogHandler) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.action = action;
        this.type = type;
        this.message = message;
        this.title = title;
        this.dialogHandler = dialogHandler;
    }

    /**
     * Construtor do dialogo.
     * Este construtor adiciona a interface CallBack, com a acao vazia
     *
     * @param context Context da pagina que capturou a intencao de criar um dialogo
     * @param type O tipo de botao que sera usado no alerta, enum Type
     * @param message Mensagem passada por paramentro que sera apresentada no alerta
     * @param dialogHandler Interface a ser utilizada para implementar CallBack ao clicar, facilitando seu uso
     */
    public CustomAlertDialog(Context context, Type type, Spanned message, DialogHandler dialogHandler) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.action = "";
        this.type = type;
        this.message = message;
        this.dialogHandler = dialogHandler;
    }


    /******* Metodos Publicos - GET e SET *******************************************************/

    /**
     * Metodo que fixa o valor de texto do botão
     * Como é um botao "sim", sugere-se o valor de "Sim"
     *
     * @param value String
     */
    public void setTextBtnYes(String value) {
        // Before onCreate the button does not exist yet, so the text is stored and applied in
        // initializeComponents. After onCreate it is set directly. Both paths go through
        // getStringHtml.
        if (this.btnYes == null) {
            btnYesText = value;
        } else {
            btnYes.setText(UtilsString.getStringHtml(value));
        }
    }

    /**
     * Metodo que fixa o valor de texto do botão
     * Como é um botao "não", sugere-se o valor de "Não"
     *
     * @param value String, não precisa ser nulo
     */
    public void setTextBtnNo(String value) {
        if (this.btnNo == null) {
            btnNoText = value;
        } else {
            btnNo.setText(UtilsString.getStringHtml(value));
        }
    }

    /**
     * Metodo que fixa o valor de texto do botão
     * Como é um botao "continuar", sugere-se o valor de "Continuar"
     *
     * @param value String
     */
    public void setTextBtnContinue(String value) {
        if (this.btnContinue == null) {
            btnContinueText = value;
        } else {
            btnContinue.setText(UtilsString.getStringHtml(value));
        }
    }

    /**
     * Mostra um dialog genérico informando a mensagem e o listener do click do botão
     * */
    public static void showAlert(Context context, int messageId, final CustomAlertDialog.SuccessCallBack callBack) {
        // Type.CONTINUE shows only the Continue button. Continue and Yes both call onOk, while No
        // and Close do nothing. callBack must be non-null when the button is clicked.
        final CustomAlertDialog dialog = new CustomAlertDialog(context, "", Type.CONTINUE, UtilsString.getStringHtml(context, messageId),
                new CustomAlertDialog.DialogHandler() {

                    @Override
                    public void handlerBtnYesClick(String action) {
                        callBack.onOk();
                    }

                    @Override
                    public void handlerBtnNoClick(String action) {
                    }

                    @Override
                    public void handlerBtnContinueClick(String action) {
                        callBack.onOk();
                    }

                    @Override
                    public void handlerBtnCloseClick(String action) {
                    }
                });
        dialog.show();
    }


    /******* Metodos Super ***********************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.default_dialog);

        // windowAnimations is set on the attributes object the window already holds. MATCH_PARENT
        // width with WRAP_CONTENT height makes a full-width box centred on screen.
        if(getWindow() != null) {
            getWindow().getAttributes().windowAnimations = R.style.custom_dialog;
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER);
        }

        // The listener must exist before initializeComponents, because initFromType attaches it to
        // the buttons.
        onClickListener = new DefaultDialogOnClickListener(this, action);

        if (!cancelableAlreadySet) {
            setCancelable(false);
        }

        // Every view must be looked up before initializeComponents, which writes to all of them.
        lbMessage = (TextView) findViewById(R.id.default_dialog_text_content);
        lbTitle = (TextView) findViewById(R.id.default_dialog_text_title);

        btnYes = (Button) findViewById(R.id.default_dialog_btn_yes);
        btnNo = (Button) findViewById(R.id.default_dialog_btn_no);
        btnContinue = (Button) findViewById(R.id.default_dialog_btn_continue);

        layoutBtnsYesNo = (LinearLayout) findViewById(R.id.default_dialog_layout_btns_yes_no);
        layoutBtnContinue = (LinearLayout) findViewById(R.id.default_dialog_layout_btn_continue);

        initializeComponents();
    }

    @Override
    public void setCancelable(boolean flag) {
        cancelableAlreadySet = true;
        // Cancel by back key and cancel by touching outside always get the same value here.
        super.setCanceledOnTouchOutside(flag);
        super.setCancelable(flag);
    }


    /******* Metodos Privados - Utilidades *******************************************************/

    private void initializeComponents() {
        // Applies texts stored before the views existed. The stored fields are never cleared.
        if (btnYesText != null) {
            btnYes.setText(UtilsString.getStringHtml(btnYesText));
        }
        if (btnNoText != null) {
            btnNo.setText(UtilsString.getStringHtml(btnNoText));
        }
        if (btnContinueText != null) {
            btnContinue.setText(UtilsString.getStringHtml(btnContinueText));
        }
        initFromType();
        populate();

    }

    /**
     * Metodo que trabalha o tipo de botao passado ao criar o dialog.
     */
    private void initFromType() {
        switch (this.type) {
            case YES_NO:
                layoutBtnContinue.setVisibility(View.GONE);
                layoutBtnsYesNo.setVisibility(View.VISIBLE);
                btnYes.setOnClickListener(onClickListener);
                btnNo.setOnClickListener(onClickListener);
                break;
            case CONTINUE:
                layoutBtnsYesNo.setVisibility(View.GONE);
                layoutBtnContinue.setVisibility(View.VISIBLE);
                btnContinue.setOnClickListener(onClickListener);
                break;
        }
    }

    /**
     * The title is shown only when it is non-null and its text is non-empty. Otherwise it is
     * hidden, so no blank header space is left.
     */
    private void populate() {
        lbMessage.setText(message);

        if (title != null && !TextUtils.isEmpty(title.toString())) {
            lbTitle.setVisibility(View.VISIBLE);
            lbTitle.setText(title);
        }
        else {
            lbTitle.setVisibility(View.GONE);
        }
    }

    public void setDialogHandler(DialogHandler dialogHandler) {
        this.dialogHandler = dialogHandler;
    }

}
