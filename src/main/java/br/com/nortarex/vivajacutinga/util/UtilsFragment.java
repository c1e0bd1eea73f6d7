package br.com.nortarex.vivajacutinga.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import br.com.nortarex.vivajacutinga.R;

public class UtilsFragment {
    /**
     * Set only through fragmentStarted; every transaction method here reads it to avoid reopening
     * a screen that is already on display.
     */
    private static Fragment lastVisibleFragment;

    /**
     * Registra o último fragmento visível
     *
     * @param fragment fragmento visível
     */
    public static void fragmentStarted(Fragment fragment) {
        UtilsFragment.lastVisibleFragment = fragment;
    }

    /**
     * @return último fragmento visível
     */
    public static Fragment getLastVisibleFragment() {
        return lastVisibleFragment;
    }

    /**
     * Método para chamar um novo Fragment a partir de um existente passando-se uma tag
     * Caso o Fragment já esteja visível não serão realizadas novas transaction
     *
     * @param caller       objeto chamador
     * @param nextFragment fragment a ser chamado
     * @param tag          tag de controle para esse fragment
     * @return código número requisição
     */
    private static int callNextFragment(Fragment caller, Fragment nextFragment, final String tag, int id) {
        int transactionId = 0;
        // Skips the transaction when the last visible fragment is showing and nextFragment is an
        // instance of its class (subclasses included); the method then returns 0.
        if (UtilsFragment.lastVisibleFragment == null || !(UtilsFragment.lastVisibleFragment.getClass().isInstance(nextFragment)) || !UtilsFragment.lastVisibleFragment.isVisible()) {
            // Requires caller to be attached to an activity; nothing here catches the failure, so
            // a detached caller throws.
            FragmentManager supportFragmentManager = caller.getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);

            // Replace removes whatever fragment currently sits in container id before adding
            // nextFragment.
            fragmentTransaction.replace(id, nextFragment);

            // With a null or empty tag nothing goes on the back stack, so back will not return to
            // the replaced fragment.
            if (!TextUtils.isEmpty(tag)) {
                fragmentTransaction.addToBackStack(tag);
            }

            // commit returns the back stack entry id when addToBackStack was called, otherwise a
            // negative number.
            transactionId = fragmentTransaction.commit();
            // Runs the commit now rather than later, so the new fragment is already attached when
            // this method returns.
            supportFragmentManager.executePendingTransactions();

            LogHandler.i("FRAGMENT_CHANGE", "(REPLACE) " + caller.getClass().getSimpleName() + " by " + nextFragment.getClass().getSimpleName());
        }

        return transactionId;
    }

    private static int callNextFragment(FragmentActivity caller, Fragment nextFragment, final String tag, int id) {
        int transactionId = 0;
        if (UtilsFragment.lastVisibleFragment == null || !(UtilsFragment.lastVisibleFragment.getClass().isInstance(nextFragment)) || !UtilsFragment.lastVisibleFragment.isVisible()) {
            FragmentManager supportFragmentManager = caller.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);

            fragmentTransaction.replace(id, nextFragment);

            if (!TextUtils.isEmpty(tag)) {
                fragmentTransaction.addToBackStack(tag);
            }

            transactionId = fragmentTransaction.commit();
            supportFragmentManager.executePendingTransactions();

            LogHandler.i("FRAGMENT_CHANGE", "(REPLACE) " + caller.getClass().getSimpleName() + " by " + nextFragment.getClass().getSimpleName());
        }

        return transactionId;
    }

    /**
     * Método para chamar um novo Fragment a partir de um existente, tendo como a tag o id do próprio Fragment
     * Caso o Fragment já esteja visível não serão realizadas novas transaction
     *
     * @param caller       objeto chamador
     * @param nextFragment fragment a ser chamado
     * @return código número requisição
     */
    public static int callNextFragment(Fragment caller, Fragment nextFragment, int viewId) {
        // The tag is the decimal text of an int and is never empty, so this overload always
        // records a back stack entry.
        return UtilsFragment.callNextFragment(caller, nextFragment, String.valueOf(nextFragment.getId()), viewId);
    }

    public static int callNextFragmentWithoutBackStack(FragmentActivity caller, Fragment nextFragment) {
        // A null tag means no back stack entry; the result is negative when the replace runs and 0
        // when it is skipped.
        return UtilsFragment.callNextFragment(caller, nextFragment, null, R.id.main_container);
    }


    /**
     * Método para adicionar um novo Fragment a partir de um existente, tendo como a tag o id do próprio Fragment
     * Caso o Fragment já esteja visível não serão realizadas novas transaction
     *
     * @param caller       objeto chamador
     * @param nextFragment fragment a ser chamado
     * @return código número requisição
     */
    public static int addNextFragment(Fragment caller, Fragment nextFragment) {
        return UtilsFragment.addNextFragment(caller.getActivity(), nextFragment);
    }

    /**
     * Same visibility guard as callNextFragment, but adds over the current content of
     * main_container instead of replacing it, and always records a back stack entry.
     */
    public static int addNextFragment(FragmentActivity caller, Fragment nextFragment) {
        int transactionId = 0;
        if (UtilsFragment.lastVisibleFragment == null || !(UtilsFragment.lastVisibleFragment.getClass().isInstance(nextFragment)) || !UtilsFragment.lastVisibleFragment.isVisible()) {
            FragmentManager supportFragmentManager = caller.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);

            fragmentTransaction.add(R.id.main_container, nextFragment);
            fragmentTransaction.addToBackStack(String.valueOf(nextFragment.getId()));

            transactionId = fragmentTransaction.commit();
            supportFragmentManager.executePendingTransactions();

            LogHandler.i("FRAGMENT_CHANGE", "(ADD) " + nextFragment.getClass().getSimpleName() + " over " + caller.getClass().getSimpleName());
        }

        return transactionId;
    }

    /**
     * Voltar o último Fragment da pilha de Fragments
     *
     * @param caller objeto chamador
     */
    static void popBackStackFragment(Fragment caller) {
        // Errors, including a caller with no activity, are logged and swallowed.
        try {
            FragmentManager supportFragmentManager = caller.getActivity().getSupportFragmentManager();
            supportFragmentManager.popBackStack();
            LogHandler.i("FRAGMENT_CHANGE", "(POPBACK) " + caller.getClass().getSimpleName());
        } catch (Exception e) {
            LogHandler.e("UtilsFragment", "popBackStackFragment", e);
        }
    }

    public static void popBackHomeFragmentStackFragment(Fragment caller) {
        try {
            caller.getActivity().getSupportFragmentManager();
            LogHandler.i("FRAGMENT_CHANGE", "(POPBACK) " + caller.getClass().getSimpleName());
        } catch (Exception e) {
            LogHandler.e("UtilsFragment", "popBackStackFragment", e);
        }
    }

    /**
     * Voltar o último Fragment da pilha de Fragments passando o id da transaction
     *
     * @param caller objeto chamador
     * @param transactionId id da transaction a se chamar
     */
    public static void popBackStackFragment(Fragment caller, int transactionId) {
        try {
            FragmentManager supportFragmentManager = caller.getActivity().getSupportFragmentManager();
            // Flags 0 pops every entry above transactionId and leaves that entry on the stack;
            // pass the value returned by a commit that used the back stack.
            supportFragmentManager.popBackStack(transactionId, 0);
            LogHandler.i("FRAGMENT_CHANGE", "(POPBACK) " + caller.getClass().getSimpleName());
        } catch (Exception e) {
            LogHandler.e("UtilsFragment", "popBackStackFragment", e);
        }
    }

    /**
     * Método para capturar o fragment atualmente exibido na viewId passada
     */
    public static Fragment getCurrentDisplayedFragment(FragmentManager supportFragmentManager, Integer viewId) {
        // viewId is unboxed, so null throws; returns null when no fragment occupies that view.
        return supportFragmentManager.findFragmentById(viewId);
    }
}
