/*
 * Names the app's C2D_MESSAGE permission as a string constant for code.
 */
package br.com.nortarex.vivajacutinga;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.nortarex.vivajacutinga.permission.C2D_MESSAGE";
    }
}
